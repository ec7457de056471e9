/*
 * Shows the signed-in user's profile and is the entry point to that user's posts, favourites,
 * chats, profile editing and logout. onCreateView reads the session from the "Bargain"
 * preferences, then inflates the English or Arabic layout once and caches it in rootView.
 * idMappings must run before setOnClickListeners, because the listeners are attached to the views
 * it finds. Each onResume calls userProfile, which posts the stored user id to the profile
 * endpoint and fills the name, email, phone and circular avatar from the JSON reply, or shows a
 * language-specific error. Logout overwrites the stored session values and restarts at
 * Starting_1_Activity.
 */
package com.fenvedex.bargain.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.activity.Starting_1_Activity;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached so that a later onCreateView on the same instance returns the existing view. The
     * layout language and the view lookups are therefore fixed at the first inflation.
     */
    View rootView;
    String language, user_Id, user_Name, email_Id;

    Context context;

    /**
     * Created lazily by showLoading and then reused for every later request.
     */
    Dialog dlgLoading = null;

    Bundle savedInstanceState;

    TextView lblUserName, lblUserEmail, lblPhoneNo;
    Button backBtn, btnEditProfile;
    RelativeLayout allMyPostLayout, myFavoriteLayout;
    ImageView profileImage, chatImg;
    LinearLayout logoutLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Session values come from the private "Bargain" preferences. "UserId" falls
        // back to "0", which is also the value logout writes back.
        SharedPreferences sp = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);

        user_Id = sp.getString("UserId", "0");
        language = sp.getString("Language", "English");
        user_Name = sp.getString("Name", "");
        email_Id = sp.getString("EmailId", "");

        // Views are mapped and listeners attached only when a new view is inflated, so a reused
        // rootView keeps its earlier wiring.
        if (rootView == null) {
            // Any stored language other than exactly "English" selects the Arabic layout.
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.profile_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.profile_fragment_ar, container, false);
            }
            idMappings();
            setOnClickListeners();
        }
        return rootView;
    }

    private void idMappings() {

        backBtn = (Button) rootView.findViewById(R.id.backBtn);
        btnEditProfile = (Button) rootView.findViewById(R.id.btnEditProfile);
        chatImg = (ImageView) rootView.findViewById(R.id.chatImg);
        lblUserName = (TextView) rootView.findViewById(R.id.lblUserName);
        lblUserEmail = (TextView) rootView.findViewById(R.id.lblUserEmail);
        lblPhoneNo = (TextView) rootView.findViewById(R.id.lblPhoneNo);
        profileImage = (ImageView) rootView.findViewById(R.id.profileImage);
        logoutLayout = (LinearLayout) rootView.findViewById(R.id.logoutLayout);
        allMyPostLayout = (RelativeLayout) rootView.findViewById(R.id.allMyPostLayout);
        myFavoriteLayout = (RelativeLayout) rootView.findViewById(R.id.myFavoriteLayout);
    }

    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
        chatImg.setOnClickListener(this);
        btnEditProfile.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        allMyPostLayout.setOnClickListener(this);
        myFavoriteLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each navigation case replaces content_frame in the host and adds the transaction to the
        // back stack, so Back returns to this profile. The cast requires the host activity to be
        // MainActivity.
        switch (v.getId()) {
            case R.id.allMyPostLayout:
                MyPostFragment myPostFragment = new MyPostFragment();
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myPostFragment).addToBackStack(null).commit();
                break;
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;
            case R.id.btnEditProfile:
                EditProfileFragment editProfileFragment = new EditProfileFragment();
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, editProfileFragment).addToBackStack(null).commit();
                break;
            case R.id.chatImg:
                ChatListFragment chatListFragment = new ChatListFragment();
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, chatListFragment).addToBackStack(null).commit();
                break;
            case R.id.logoutLayout:
                logOutAlertDialog();
                break;
            case R.id.myFavoriteLayout:
                MyFavouritesFragment myFavouritesFragment = new MyFavouritesFragment();
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myFavouritesFragment).addToBackStack(null).commit();
                break;
        }
    }

    /**
     * Does nothing but show a dialog when General.hasConnection reports no network. Otherwise it
     * shows the loading dialog and sends the request asynchronously, and the views are filled
     * later in the callback.
     */
    private void userProfile() {
        if (General.hasConnection(getActivity())) {
            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rp = new RequestParams();
            rp.put("userid", user_Id);

            client.post(BargainUtil.USER_PROFILE_URL, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    // The loading dialog is dismissed before this check so it closes even when the
                    // fragment is detached. The early return keeps getActivity() and getString()
                    // from running on a fragment that is no longer attached.
                    if (!isAdded()) return;
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);
                    JSONObject jObjResponse;
                    try {
                        jObjResponse = new JSONObject(response);
                        // A success value of either 1 or 0 goes on to read "data", while any other
                        // value shows the generic error. A missing "success" or "data" key throws
                        // JSONException and lands in the catch below.
                        if (jObjResponse.getInt("success") == 1 || jObjResponse.getInt("success") == 0) {
                            JSONArray jsonArray = jObjResponse.getJSONArray("data");

                            // Every element overwrites the same labels, so with several entries
                            // the last one is shown. An empty array leaves the labels as they
                            // were. Of the fields read, only name, email, mobile and image reach
                            // the screen.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Concatenating with "" turns any JSON value into text, so a JSON
                                // null shows as "null" and a number such as 42 becomes "42". A
                                // missing key throws JSONException.
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String name = "" + jsonArray.getJSONObject(i).get("name");
                                String countrycode = "" + jsonArray.getJSONObject(i).get("countrycode");
                                String countryid = "" + jsonArray.getJSONObject(i).get("countryid");
                                String mobile = "" + jsonArray.getJSONObject(i).get("mobile");
                                String auth = "" + jsonArray.getJSONObject(i).get("auth");
                                String email = "" + jsonArray.getJSONObject(i).get("email");
                                String image = "" + jsonArray.getJSONObject(i).get("image");
                                String date = "" + jsonArray.getJSONObject(i).get("date");
                                String aPackage = "" + jsonArray.getJSONObject(i).get("package");

                                lblUserName.setText(name);
                                lblUserEmail.setText(email);
                                lblPhoneNo.setText(mobile);
                                // The avatar URL is IMAGE_URL followed directly by the image
                                // field. user_icon is shown until the load finishes, and
                                // CircleTransform crops the result to a circle.
                                Picasso.with(getActivity()).load(BargainUtil.IMAGE_URL + image)
                                        .placeholder(getActivity().getResources().getDrawable(R.drawable.user_icon))
                                        .transform(new CircleTransform())
                                        .into(profileImage);

                            }
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that cannot be parsed gets the same generic message as a
                        // non-success reply.
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });

        } else {
            // Without a connection no request is sent and the loading dialog is never shown.
            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call builds the dialog through General.showLoading, and later calls show that same
     * instance again.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    /**
     * Relies on showLoading having run first; both response callbacks call it only after a request
     * that was started by showLoading.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * Builds a title-less custom dialog sized to its content with a transparent window background,
     * so only the layout's own drawing shows. Being cancelable, Back dismisses it without logging
     * out.
     */
    public void logOutAlertDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_out_dialog_box);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView alertMessage = (TextView) dialog.findViewById(R.id.alertMessage);
        TextView okText = (TextView) dialog.findViewById(R.id.okText);
        TextView cancelText = (TextView) dialog.findViewById(R.id.cancelText);

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity is finished, so its window is not
                // left attached to a finishing activity.
                dialog.dismiss();

                SharedPreferences sp = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);

                SharedPreferences.Editor mEdit = sp.edit();
                // "0" matches the default that onCreateView reads, so a logged-out session looks
                // the same as a fresh install. "CountryId" goes back to "1" rather than empty.
                // "Language" is not touched, so the language choice survives logout.
                mEdit.putString("UserId", "0");
                mEdit.putString("Name", "");
                mEdit.putString("MobileNo", "");
                mEdit.putString("EmailId", "");
                mEdit.putString("OTP", "");
                mEdit.putString("CountryId", "1");
                mEdit.putString("GovernrateId", "");
                // commit writes synchronously, so the next activity already reads the cleared
                // values.
                mEdit.commit();

                startActivity(new Intent(getActivity(), Starting_1_Activity.class));
                // Finishing the current activity removes it from the task, so Back from the start
                // screen cannot return to the logged-in screens.
                getActivity().finish();

            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reloading on every resume refreshes the labels after returning through the back stack, for
     * example from EditProfileFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        userProfile();
    }
}
