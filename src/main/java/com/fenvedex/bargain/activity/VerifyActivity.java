/*
 * Checks the code sent to the user's phone; when the server accepts it, stores the returned
 * profile and moves to the verification success screen. onCreate reads the language and the stored
 * code from preferences, takes the phone code, number and email from the launching intent, and
 * attaches watchers that move focus from box to box. The last watcher builds the code into the otp
 * field and calls OtpTask. ResendOtpTask asks for a new code. Both requests share one lazily
 * created loading dialog and show localized error dialogs on every failure path.
 */
package com.fenvedex.bargain.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Four-box code entry. A change in the fourth box joins the boxes and, when all four hold a digit,
 * posts the code with the phone number and country code; "Resend" requests a new code.
 */
public class VerifyActivity extends AppCompatActivity implements View.OnClickListener {

    EditText otpEdit1, otpEdit2, otpEdit3, otpEdit4;
    TextView lblChangeEmail, lblResend;
    /**
     * Created by the first showLoading and reused by both requests; onDestroy dismisses it.
     */
    Dialog dlgLoading = null;

    /**
     * Points to this activity and serves as the context for connectivity checks and dialogs.
     */
    Activity act;
    /**
     * otp starts as the code stored in preferences and is overwritten with the typed code on each
     * change to box 4.
     */
    String phone_Code, phone_Number, email, user_Id, language, otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = getSharedPreferences("Bargain", MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language", "English");
        // Defaults to "0" when no code has been stored.
        otp = sharedPreferences.getString("OTP", "0");

        if (language.equals("English")){
            setContentView(R.layout.activity_verify);
        } else {
            setContentView(R.layout.activity_verify_ar);
        }
        act = VerifyActivity.this;

        // The launching intent must carry extras with PhoneCode, PhoneNumber and Email; a missing
        // key gives null, which is then put into the request parameters as is.
        Bundle bundle = getIntent().getExtras();
        phone_Code = bundle.getString("PhoneCode");
        phone_Number = bundle.getString("PhoneNumber");
        email = bundle.getString("Email");

        otp.toUpperCase().toCharArray();

        // The views must be looked up before the watchers below refer to them.
        idMappings();
        setOnClickListeners();

        otpEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Any non-empty content moves focus forward; deleting a digit does not move focus
                // back.
                if (s.length() > 0) {
                    otpEdit1.clearFocus();
                    otpEdit2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    otpEdit2.clearFocus();
                    otpEdit3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s.length() > 0) {
                    otpEdit3.clearFocus();
                    otpEdit4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        otpEdit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String one = otpEdit1.getText().toString();
                String two = otpEdit2.getText().toString();
                String three = otpEdit3.getText().toString();
                String four = otpEdit4.getText().toString();
                // The boxes are joined in order, so 1, 2, 3, 4 gives "1234", which replaces the
                // stored code read in onCreate.
                otp = one + two + three + four;
                // Runs on every change to box 4, but sends only a full code: clearing box 4, or
                // filling it while an earlier box is empty, sends nothing.
                if (otp.length() == 4) {
                    OtpTask();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void idMappings() {
        otpEdit1 = findViewById(R.id.otpEdit1);
        otpEdit2 = findViewById(R.id.otpEdit2);
        otpEdit3 = findViewById(R.id.otpEdit3);
        otpEdit4 = findViewById(R.id.otpEdit4);

        lblChangeEmail = findViewById(R.id.lblChangeEmail);
        lblResend = findViewById(R.id.lblResend);
    }

    private void setOnClickListeners() {
        lblChangeEmail.setOnClickListener(this);
        lblResend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only closes this screen; no request is made.
            case R.id.lblChangeEmail:
                finish();
                break;

            case R.id.lblResend:
                // The resend reply is parsed, but it updates no preferences or views; only errors
                // become visible.
                ResendOtpTask();
                break;

        }
    }

    /**
     * Sends mobile, otp and countrycode as a POST, and the reply's success field decides the
     * outcome. A value of 1 stores the profile and moves on, 0 shows the incorrect-code message,
     * and any other value shows the generic error.
     */
    private void OtpTask() {
        if (General.hasConnection(act)) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams parameters = new RequestParams();
            parameters.put("mobile", phone_Number);
            parameters.put("otp", otp);
            parameters.put("countrycode", phone_Code);

            client.post(BargainUtil.OTP_URL, parameters, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // The dialog is dismissed before parsing, so the spinner is gone on every
                    // outcome, including a parse failure.
                    hideLoading();
                    String data = new String(responseBody);

                    // This local email hides the field of the same name, so the Email extra passed
                    // on below carries the server's value, not the one this screen received.
                    String id = "", name = "", countrycode = "",countryid = "",mobile = "",auth = "",email = "",image = "",date = "",packg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Unlike the terms screen, success sits at the top level of the reply
                        // here, not inside an "output" object.
                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Storing and navigation run inside the loop for each element; with an
                            // empty array nothing is stored and no screen opens, and no message is
                            // shown.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                id = "" + jsonArray.getJSONObject(i).get("id");
                                name = "" + jsonArray.getJSONObject(i).get("name");
                                countrycode = "" + jsonArray.getJSONObject(i).get("countrycode");
                                countryid = "" + jsonArray.getJSONObject(i).get("countryid");
                                mobile = "" + jsonArray.getJSONObject(i).get("mobile");
                                auth = "" + jsonArray.getJSONObject(i).get("auth");
                                email = "" + jsonArray.getJSONObject(i).get("email");
                                image = "" + jsonArray.getJSONObject(i).get("image");
                                date = "" + jsonArray.getJSONObject(i).get("date");
                                packg = "" + jsonArray.getJSONObject(i).get("package");

                                SharedPreferences sharedPreferences = getSharedPreferences("Bargain", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("UserId", id);
                                editor.putString("Name", name);
                                editor.putString("MobileNo", mobile);
                                editor.putString("EmailId", email);
                                // The returned auth value replaces the stored "OTP" key, which
                                // onCreate reads on the next visit.
                                editor.putString("OTP", auth);
                                // commit() writes synchronously, so the success screen already
                                // sees the new Name and EmailId when it routes. GovernrateId is
                                // not written here, so its earlier stored value still decides that
                                // route.
                                editor.commit();

                                // These extras are attached, but the success screen as shown reads
                                // only preferences.
                                Intent intent = new Intent(VerifyActivity.this, VerificationSuccessActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("PhoneCode", phone_Code);
                                bundle.putString("PhoneNumber", phone_Number);
                                bundle.putString("Email", email);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        }
                        else if (jsonObject.getInt("success") == 0){
                            // Show error
                            if (language.equals("English")) {
                                General.showErrorDialog(act, getResources().getString(R.string.please_enter_proper_otp));
                            } else {
                                General.showErrorDialog(act, getResources().getString(R.string.please_enter_proper_otp_ar));
                            }
                        } else {
                            // Show error
                            if (language.equals("English")) {
                                General.showErrorDialog(act, getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(act, getString(R.string.msg_error_ar));
                            }
                        }

                    } catch (JSONException e) {

                        // This also catches a missing field in any data element, which may come
                        // after earlier elements were already stored.
                        if (language.equals("English")) {
                            General.showErrorDialog(act, getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(act, getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

                    // Network errors and replies with a non-2xx status both end here with the
                    // generic message.
                    hideLoading();

                    if (language.equals("English")) {
                        General.showErrorDialog(act, getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(act, getString(R.string.msg_error_ar));
                    }

                }
            });
        } else {
            if (language.equals("English")) {
                General.showErrorDialog(act, getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(act, getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * Posts mobile, email and countrycode to ask for a new code. The reply's fields are read only
     * into locals, so a successful reply changes nothing on screen or in preferences.
     */
    private void ResendOtpTask() {
        if (General.hasConnection(act)) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams parameters = new RequestParams();
            parameters.put("mobile", phone_Number);
            parameters.put("email", email);
            parameters.put("countrycode", phone_Code);

            client.post(BargainUtil.RESEND_OTP_URL, parameters, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    hideLoading();
                    String data = new String(responseBody);

                    String id = "", name = "", countrycode = "",countryid = "",mobile = "",auth = "",email = "",image = "",date = "",packg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                id = "" + jsonArray.getJSONObject(i).get("id");
                                name = "" + jsonArray.getJSONObject(i).get("name");
                                countrycode = "" + jsonArray.getJSONObject(i).get("countrycode");
                                countryid = "" + jsonArray.getJSONObject(i).get("countryid");
                                mobile = "" + jsonArray.getJSONObject(i).get("mobile");
                                auth = "" + jsonArray.getJSONObject(i).get("auth");
                                email = "" + jsonArray.getJSONObject(i).get("email");
                                image = "" + jsonArray.getJSONObject(i).get("image");
                                date = "" + jsonArray.getJSONObject(i).get("date");
                                packg = "" + jsonArray.getJSONObject(i).get("package");

                            }

                        }
                         else if (jsonObject.getInt("success") == 0){
                            // A zero result shows no error here
                        } else {
                            // Show error
                            if (language.equals("English")) {
                                General.showErrorDialog(act, getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(act, getString(R.string.msg_error_ar));
                            }
                        }

                    } catch (JSONException e) {

                        if (language.equals("English")) {
                            General.showErrorDialog(act, getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(act, getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {

                    hideLoading();

                    if (language.equals("English")) {
                        General.showErrorDialog(act, getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(act, getString(R.string.msg_error_ar));
                    }

                }
            });
        } else {
            if (language.equals("English")) {
                General.showErrorDialog(act, getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(act, getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * Both requests go through here, so starting one while another is running reuses the same
     * dialog.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(act);
        } else {
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        // This is called only from the request callbacks, after showLoading has created the
        // dialog.
        dlgLoading.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still in flight must not leave its dialog on a screen that is gone.
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }
}
