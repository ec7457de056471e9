/*
 * Sends a free-text report about one ad, identified by the "AddId" fragment argument, to
 * REPORT_US_URL together with the stored user id. onCreateView reads the session and the argument,
 * then inflates the English or Arabic layout once and caches it. Submitting with an empty text box
 * shows an error; otherwise reportUsTask posts the report and clears the box on success. Back and
 * Cancel both just pop back.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ReportFragment extends Fragment implements View.OnClickListener {

    /**
     * Reused across onCreateView calls on the same instance, so views are looked up and wired only
     * once.
     */
    View rootView;
    String language, user_Id, add_Id;

    Context context;

    Dialog dlgLoading = null;

    Bundle savedInstanceState;

    Button backBtn, btnSubmit, btnCancel;
    EditText aboutUsEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SharedPreferences sp = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);

        user_Id = sp.getString("UserId", "0");
        language = sp.getString("Language", "English");

        // getArguments() must not be null, so the fragment has to be created with a Bundle. If
        // "AddId" is absent, add_Id keeps its earlier value, which is null on a new instance.
        if (this.getArguments().getString("AddId") != null) {
            add_Id = this.getArguments().getString("AddId");
        }

        if (rootView == null) {
            // Any language value other than "English" selects the Arabic layout.
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.report_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.report_fragment_ar, container, false);
            }
            idMappings();
            setOnClickListeners();
        }
        return rootView;

    }

    private void idMappings() {
        aboutUsEdit = rootView.findViewById(R.id.aboutUsEdit);
        backBtn = rootView.findViewById(R.id.backBtn);
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnCancel = rootView.findViewById(R.id.btnCancel);
    }

    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;
            case R.id.btnCancel:
                getActivity().onBackPressed();
                break;
            case R.id.btnSubmit:
                // Only a completely empty box is rejected; whitespace-only text is sent. This
                // message is English whatever the language.
                if (aboutUsEdit.getText().toString().equals("")) {
                    General.showErrorDialog(getActivity(), "Please enter the text about us");
                } else {
                    reportUsTask();
                }
                break;
        }
    }

    /**
     * With no connection it shows an error and sends nothing. Otherwise it posts "adid", "userid"
     * and "comments" asynchronously and handles the result in the callbacks below.
     */
    private void reportUsTask() {
        if (General.hasConnection(getActivity())) {
            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams rp = new RequestParams();
            rp.put("adid", add_Id);
            rp.put("userid", user_Id);
            rp.put("comments", aboutUsEdit.getText().toString());

            client.post(BargainUtil.REPORT_US_URL, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    // The dialog is dismissed first, then the callback stops if the fragment is
                    // detached, so no activity or resources are used after that.
                    if (!isAdded()) return;
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);
                    JSONObject jObjResponse;
                    try {
                        jObjResponse = new JSONObject(response);
                        // Only a success value of exactly 1 counts; 0 or any other value shows the
                        // generic error. A missing key or an unparsable body goes to the catch.
                        if (jObjResponse.getInt("success") == 1) {

                            General.showErrorDialog(getActivity(), "Sent Successfully");
                            // Clearing the text means pressing Submit again hits the empty-text
                            // check instead of sending the same report twice.
                            aboutUsEdit.setText("");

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
            // The no-connection message is chosen by language like the other errors.
            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call creates the dialog through General.showLoading, and later calls re-show the
     * same instance.
     */
    private void showLoading() {
        if (dlgLoading == null)
            dlgLoading = General.showLoading(getActivity());
        else
            dlgLoading.show();
    }

    /**
     * Called only from the response callbacks, after showLoading has set dlgLoading.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }
}
