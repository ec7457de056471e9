/*
 * Collects a name, mobile number, email and free-text suggestion, checks them in a fixed order,
 * then posts them as form parameters to the suggestion endpoint. onCreateView reads the stored
 * language from the "Bargain" preferences and inflates the English layout or the alternative one,
 * keeping the root view so later calls reuse the same views and their typed text. That same
 * language string picks which message resource each dialog shows. A submit tap runs the checks in
 * onClick, and only if all pass does makeASuggestionTask show the loading dialog, send the request
 * asynchronously and let its callbacks hide the dialog and report the result.
 */
package com.fenvedex.bargain.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeSuggestionFragment extends Fragment implements View.OnClickListener {

    EditText nameEdit, mobileNoEdit, emailEdit, helpUsEdit;
    View rootView;
    Bundle savedInstanceState;
    /**
     * Created on the first showLoading call and reused after that; hideLoading expects showLoading
     * to have run first.
     */
    Dialog dlgLoading = null;
    Context context;
    Button backBtn, btnSubmit;
    /**
     * Any language value other than exactly "English" selects the _ar layout and the _ar strings.
     */
    String user_Id, language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences settings = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = settings.getString("UserId", "0");
        language = settings.getString("Language", "English");
        // The root view outlives onCreateView calls, so when the fragment comes back from the back
        // stack the views, their text and their listeners are reused rather than built again. The
        // language read above only affects the layout on this first inflate.
        if (rootView == null) {
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.make_suggestion_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.make_suggestion_fragment_ar, container, false);
            }
            idMappings();
            setOnClickListeners();
        }
        return rootView;
    }

    //================Initialize all the Views===============//
    private void idMappings() {
        nameEdit = (EditText) rootView.findViewById(R.id.nameEdit);
        mobileNoEdit = (EditText) rootView.findViewById(R.id.mobileNoEdit);
        emailEdit = (EditText) rootView.findViewById(R.id.emailEdit);
        helpUsEdit = (EditText) rootView.findViewById(R.id.helpUsEdit);
        backBtn = (Button) rootView.findViewById(R.id.backBtn);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
    }

    //================Set On Click Listeners on all Views===============//
    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    //================Handle the On Click Lisener of controls===============//
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.btnSubmit: {
                // The checks run top to bottom and stop at the first failure, so only one dialog
                // appears per tap. The emptiness checks compare against "" only, so a field
                // holding just spaces passes.
                if (nameEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_your_name));
                    } else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_your_name_ar));
                    }
                } else if (mobileNoEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_your_valid_mobile_number));
                    } else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_your_valid_mobile_number_ar));
                    }
                } else if (emailEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_your_email));
                    } else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_your_email_ar));
                    }
                } else if (!emailEdit.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_a_valid_email_id));
                    } else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_a_valid_email_id_ar));
                    }
                } else if (helpUsEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_the_text_help_us));
                    } else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_the_text_help_us_ar));
                    }
                } else {

                    makeASuggestionTask();

                }
            }
            break;
        }
    }

    //================Call Make a Suggest API===============//
    private void makeASuggestionTask() {
        // With no connection only a message is shown: no request is sent and no loading dialog
        // appears.
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("name", nameEdit.getText().toString());
            params.put("email", emailEdit.getText().toString());
            params.put("mobile", mobileNoEdit.getText().toString());
            params.put("comments", helpUsEdit.getText().toString());
            client.post(BargainUtil.MAKE_A_SUGGEST_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is hidden before the isAdded check, so it is dismissed even if
                    // the user has already left this screen.
                    hideLoading();
                    if (!isAdded()) return;
                    String text = new String(responseBody); //Get the response from the server
                    Log.d("onSuccess", text);
                    try {
                        JSONObject jsonObject = new JSONObject(text);
                        // getInt throws JSONException if "success" is missing or not numeric,
                        // which lands in the catch and shows the generic error.
                        int success = jsonObject.getInt("success");

                        // Only the value 1 counts as sent; any other value, such as 0, shows the
                        // error message.
                        if (success == 1) {
                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.sent_successfully));
                            } else {
                                General.showErrorDialog(getActivity(), getString(R.string.sent_successfully_ar));
                            }
                            // The fields are cleared only after a confirmed send, so a failed
                            // attempt keeps the typed text for another try.
                            nameEdit.setText("");
                            emailEdit.setText("");
                            mobileNoEdit.setText("");
                            helpUsEdit.setText("");
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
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
            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call builds the dialog through General.showLoading; later calls show that same
     * instance again.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        dlgLoading.dismiss();
    }

}
