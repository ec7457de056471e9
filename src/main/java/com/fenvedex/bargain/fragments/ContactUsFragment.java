/*
 * Builds a contact form with name, email and comment fields, checks the input, then posts it to
 * the contact endpoint. The layout variant and every message string depend on the saved language,
 * where anything other than English selects the Arabic resources. onClick handles back and submit.
 * Submit runs the checks in order and calls contactUsTask only when all of them pass. The request
 * callback reports the result in a dialog, clears the form on success, and tracks the loading
 * dialog through showLoading and hideLoading.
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

public class ContactUsFragment extends Fragment implements View.OnClickListener {


    EditText nameEdit,emailEdit,aboutUsEdit;
    String user_Id,language;
    View rootView;
    /**
     * Created by the first showLoading and reused afterwards; hideLoading needs it to exist
     * already.
     */
    Dialog dlgLoading = null;
    Bundle savedInstanceState;
    Context context;

    Button backBtn,btnSubmit;

    public ContactUsFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences settings = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        // Missing preferences default to user id "0" and English.
        user_Id = settings.getString("UserId", "0");
        language = settings.getString("Language", "English");

        // Inflation and view lookup happen once per fragment instance. The language is checked
        // only at that point, so a later language change does not swap the layout of the cached
        // view.
        if (rootView == null) {

            // The Arabic layout must declare the same view ids, because idMappings looks them up
            // the same way for both layouts.
            if(language.equals("English"))
            {
                rootView = inflater.inflate(R.layout.contact_us_fragment, container, false);
            }else
            {
                rootView = inflater.inflate(R.layout.contact_us_fragment_ar, container, false);
            }
            idMappings();
            setOnClickListeners();
        }
        return rootView;
    }

    private void idMappings() {

        nameEdit = (EditText)rootView.findViewById(R.id.nameEdit);
        emailEdit = (EditText)rootView.findViewById(R.id.emailEdit);
        aboutUsEdit = (EditText)rootView.findViewById(R.id.aboutUsEdit);

        backBtn = (Button)rootView.findViewById(R.id.backBtn);
        btnSubmit = (Button)rootView.findViewById(R.id.btnSubmit);
    }

    private void setOnClickListeners() {

        backBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.backBtn:
            {
                getActivity().onBackPressed();
            }
            break;

            case R.id.btnSubmit:
            {
                // Checks run in this order and stop at the first failure, so only one message
                // shows at a time. Text is not trimmed, so a value of only spaces passes the empty
                // checks.
                if(nameEdit.getText().toString().equals(""))
                {
                    if(language.equals("English"))
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_your_name));
                    }else
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_your_name_ar));
                    }

                }else if(emailEdit.getText().toString().equals(""))
                {
                    if(language.equals("English"))
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_your_email));
                    }else
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_your_email_ar));
                    }

                }else if(!emailEdit.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"))
                {
                    if(language.equals("English"))
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_a_valid_email_id));
                    }else
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_a_valid_email_id_ar));
                    }

                }else if(aboutUsEdit.getText().toString().equals(""))
                {
                    if(language.equals("English"))
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_the_text_about_us));
                    }else
                    {
                        General.showErrorDialog(getActivity(),getResources().getString(R.string.please_enter_the_text_about_us_ar));
                    }

                } else
                {
                    contactUsTask();
                }
            }
            break;
        }

    }

    /**
     * Sends name, email and comments as one POST when a connection is available, otherwise shows
     * the no-internet message. The result arrives on the callback after this method returns.
     */
    private void contactUsTask() {

        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("name",nameEdit.getText().toString());
            params.put("email",emailEdit.getText().toString());
            params.put("comments",aboutUsEdit.getText().toString());

            client.post(BargainUtil.CONTACT_US_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is dismissed before the isAdded check, so it closes even if the
                    // fragment is detached.
                    hideLoading();
                    // Once detached, getActivity and getString cannot be used, so the callback
                    // stops here.
                    if (!isAdded()) return;

                    String response = new String(responseBody);
                    Log.d("onSuccess", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");

                        if (success == 1) {

                            // The success message reuses the error-dialog helper, only with a
                            // different string.
                            if(language.equals("English"))
                            {
                                General.showErrorDialog(getActivity(), getString(R.string.sent_successfully));
                            }else
                            {
                                General.showErrorDialog(getActivity(), getString(R.string.sent_successfully_ar));
                            }

                            // Fields are cleared only on success, so after any failure the user
                            // can retry without retyping.
                            nameEdit.setText("");
                            emailEdit.setText("");
                            aboutUsEdit.setText("");

                        } else {

                            // Any "success" value other than 1, or a body that is not JSON with
                            // that key, ends in the generic error message.
                            if(language.equals("English"))
                            {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }else
                            {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }

                    } catch (JSONException e) {

                        if(language.equals("English"))
                        {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }else
                        {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    if (!isAdded()) return;

                    if(language.equals("English"))
                    {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }else
                    {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }

                }
            });
        } else {

            if(language.equals("English"))
            {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }else
            {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call obtains the dialog from General.showLoading; later calls show the same dialog
     * again.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        }else{
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        dlgLoading.dismiss();
    }
}
