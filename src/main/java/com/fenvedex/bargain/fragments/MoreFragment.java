/*
 * Drives the settings menu: each row opens another screen inside MainActivity's content_frame on
 * the back stack, starts a share chooser, opens a rating dialog or shows a bottom sheet for
 * picking a language. Picking a language writes "Language" into the shared "Bargain" preferences,
 * which every fragment here reads in onCreateView, and then restarts the host activity so all
 * layouts are inflated again in that language. The root view and the bottom sheet are built once
 * and then kept, as in the suggestion screen. All menu rows and sheet entries share the one
 * onClick switch.
 */
package com.fenvedex.bargain.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MoreFragment extends Fragment implements View.OnClickListener {

    RelativeLayout myProfileLayout, changeLanguageLayout, privacyPolicyLayout, shareApplicationLayout, legalInformationLayout, contactUsLayout, rateOurAppLayout, makeSuggestionLayout;
    View rootView;
    Bundle savedInstanceState;
    Context context;
    /**
     * Built once in idMappings and then shown or dismissed each time, so its view and listeners
     * are not rebuilt.
     */
    BottomSheetDialog mBottomSheetDialog;
    ImageView facebookImage, twitterImage, instagramImage;
    TextView txtEnglish, txtArabic, txtCancel;
    String user_Id, language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences settings = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = settings.getString("UserId", "0");
        language = settings.getString("Language", "English");
        if (rootView == null) {
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.more_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.more_fragment_ar, container, false);
            }
            idMappings();
            setOnClickListeners();
        }
        return rootView;
    }

    //================Initialize all the Views===============//
    private void idMappings() {
        myProfileLayout = rootView.findViewById(R.id.myProfileLayout);
        changeLanguageLayout = rootView.findViewById(R.id.changeLanguageLayout);
        privacyPolicyLayout = rootView.findViewById(R.id.privacyPolicyLayout);
        shareApplicationLayout = rootView.findViewById(R.id.shareApplicationLayout);
        legalInformationLayout = rootView.findViewById(R.id.legalInformationLayout);
        contactUsLayout = rootView.findViewById(R.id.contactUsLayout);
        rateOurAppLayout = rootView.findViewById(R.id.rateOurAppLayout);
        makeSuggestionLayout = rootView.findViewById(R.id.makeSuggestionLayout);
        facebookImage = rootView.findViewById(R.id.facebookImage);
        instagramImage = rootView.findViewById(R.id.instagramImage);
        twitterImage = rootView.findViewById(R.id.twitterImage);

        // The sheet's text views are wired to this fragment's onClick, so the same switch handles
        // the menu rows and the language choices.
        mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.MediaCustomDialog);
        View sheetView = getLayoutInflater().inflate(R.layout.language_layout, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        txtEnglish = sheetView.findViewById(R.id.txtEnglish);
        txtArabic = sheetView.findViewById(R.id.txtArabic);
        txtCancel = sheetView.findViewById(R.id.txtCancel);
    }

    //================Set On Click Listeners on all Views===============//
    private void setOnClickListeners() {
        myProfileLayout.setOnClickListener(this);
        changeLanguageLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        shareApplicationLayout.setOnClickListener(this);
        legalInformationLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        rateOurAppLayout.setOnClickListener(this);
        makeSuggestionLayout.setOnClickListener(this);
        facebookImage.setOnClickListener(this);
        instagramImage.setOnClickListener(this);
        twitterImage.setOnClickListener(this);
        txtEnglish.setOnClickListener(this);
        txtArabic.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
    }

    //================Handle the On Click Lisener of controls===============//
    @Override
    public void onClick(View view) {
        // Ids without a case here fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.myProfileLayout: {
                // The cast needs the host to be MainActivity and throws ClassCastException
                // otherwise; addToBackStack lets Back return to this menu, whose cached root view
                // is reused.
                Fragment fragment = new ProfileFragment();
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            break;
            case R.id.changeLanguageLayout: {
                mBottomSheetDialog.show();
            }
            break;
            case R.id.privacyPolicyLayout: {
                // The same InformationFragment class serves both privacy and legal pages, told
                // apart only by this "Title" string.
                Fragment fragment = new InformationFragment();
                Bundle args = new Bundle();
                args.putString("Title", "Privacy Policy");
                fragment.setArguments(args);
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            break;
            case R.id.shareApplicationLayout: {
                // The shared text is built as a heading, a blank line, an Android store line,
                // another blank line and an iOS store line, with each line made of a label
                // followed by a link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "Download Application\n\n";
                String stringLink = shareBody;
                String link1 = "";
                link1 += "Android : https://play.google.com/store/apps/details?id=com.fenvedex.bargain";
                stringLink += link1;
                stringLink += "\n\n";
                String link2 = "IOS : ";
                link2 += "https://apps.apple.com/us/app/the-bargain/id1537378175";
                stringLink += link2;
                String shareSub = "Bargain";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringLink);
                // createChooser asks for the target app on every share instead of reusing a
                // default.
                startActivity(Intent.createChooser(sendIntent, "Share via"));

            }
            break;
            case R.id.legalInformationLayout: {
                Fragment fragment = new InformationFragment();
                Bundle args = new Bundle();
                args.putString("Title", "Legal Information");
                fragment.setArguments(args);
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            break;
            case R.id.contactUsLayout: {
                Fragment fragment = new ContactUsFragment();
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            break;
            case R.id.rateOurAppLayout: {
                rateOurAppDialog();
            }
            break;
            case R.id.makeSuggestionLayout: {
                Fragment fragment = new MakeSuggestionFragment();
                Bundle args = new Bundle();
                args.putString("Title", "Legal Information");
                fragment.setArguments(args);
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
            break;
            case R.id.txtEnglish: {
                mBottomSheetDialog.dismiss();
                // commit writes synchronously, so the new value is stored before the activity
                // restarts and its fragments read it.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit();
                editor.putString("Language", "English");
                editor.commit();
                // Reuses the activity's own launch intent, so the new instance gets the same
                // extras plus "flag" set to 1.
                Intent intent = getActivity().getIntent();
                // Zero enter and exit animations plus FLAG_ACTIVITY_NO_ANIMATION make the restart
                // look like an in-place redraw.
                getActivity().overridePendingTransition(0, 0);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("flag", 1);
                // The current activity finishes and a fresh one is started, which rebuilds every
                // fragment along with its cached root view in the new language.
                getActivity().finish();

                getActivity().overridePendingTransition(0, 0);
                startActivity(intent);
            }
            break;
            case R.id.txtArabic: {
                // Same restart path as the English choice, but it stores "Arabic", which sends
                // every screen to its _ar layout and strings.
                mBottomSheetDialog.dismiss();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit();
                editor.putString("Language", "Arabic");
                editor.commit();
                Intent intent = getActivity().getIntent();
                getActivity().overridePendingTransition(0, 0);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("flag", 1);
                getActivity().finish();

                getActivity().overridePendingTransition(0, 0);
                startActivity(intent);
            }
            break;
            case R.id.txtCancel: {
                // Cancel only closes the sheet and leaves the stored language as it was.
                mBottomSheetDialog.dismiss();
            }
            break;
        }
    }

    //============Rate Our App Dialog====================//
    public void rateOurAppDialog() {
        // Back presses and outside taps do not close this dialog. Only its two buttons can:
        // "Rate Us" opens the app's store page first, "Cancel" simply cancels it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_our_app_dialog);

        // Width MATCH_PARENT makes the dialog span the screen width, while WRAP_CONTENT sizes its
        // height to the layout.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        // A transparent ColorDrawable means only the layout's own background shows,
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnRateUs = dialog.findViewById(R.id.btnRateUs);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page through ACTION_VIEW, so whichever app handles that link
                // takes over.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenvedex.bargain")));
                // The dialog is cancelled right after the store page is launched, so it is already
                // closed when the user returns.
                dialog.cancel();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
