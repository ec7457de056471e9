/*
 * Takes the user's name, shows the stored email, registers the user with the server, and opens the
 * main screen on success. onCreate reads the stored settings, picks the English or Arabic layout,
 * maps the views, and attaches the submit listener. onClick validates in order (name present,
 * email present, email format) and shows the first failing message. Only when every check passes
 * does it call userRegistration. That method posts the user id, name and email. A success code of
 * 1 starts MainActivity; every other outcome shows a localized error dialog.
 */
package com.fenvedex.bargain.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This holds this activity for the dialog calls and is set in onCreate before any click can
     * reach onClick.
     */
    Activity act;
    Dialog dlgLoading = null;
    ImageView signInImg;
    EditText nameEdit, emailEdit;
    TextView btnSubmit;
    Button btnSignIn, btnRegister;
    /**
     * These are read from the "Bargain" preferences. user_Id defaults to "0", and email_Id
     * defaults to an empty string.
     */
    String language, user_Id, user_Name, email_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("Bargain", MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
        user_Name = prefs.getString("Name", "");
        email_Id = prefs.getString("EmailId", "");
        // Both layouts must define the ids that idMappings looks up, because the same code runs
        // against either one.
        if (language.equals("English")) {
            setContentView(R.layout.login_activity);
        } else {
            setContentView(R.layout.login_activity_ar);
        }
        act = this;
        idMappings();
        setOnClickListeners();
    }

    private void idMappings() {
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        // The email comes from preferences and cannot be focused or clicked, so the user cannot
        // edit it here.
        emailEdit.setText(email_Id);
        emailEdit.setFocusable(false);
        emailEdit.setClickable(false);
    }

    private void setOnClickListeners() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btnSubmit is registered with this listener, so it is the only case handled.
        switch (v.getId()) {
            case R.id.btnSubmit:
                // The checks run in order and stop at the first failure, so an empty name is
                // reported even when the email is also bad.
                if (nameEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_name));
                    } else {
                        General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_name_ar));
                    }
                } else if (emailEdit.getText().toString().equals("")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_email));
                    } else {
                        General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_email_ar));
                    }
                } else if (!emailEdit.getText().toString().matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
                    if (language.equals("English")) {
                        General.showErrorDialog(act, getResources().getString(R.string.please_enter_a_valid_email_id));
                    } else {
                        General.showErrorDialog(act, getResources().getString(R.string.please_enter_a_valid_email_id_ar));
                    }
                } else {
                    userRegistration();
                }

        }
    }

    private void userRegistration() {
        // Without a connection, nothing is sent and only the no-internet message is shown.
        if (General.hasConnection(act)) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // This sends "0" when no user id is stored.
            params.put("userid", user_Id);
            params.put("name", nameEdit.getText().toString());
            params.put("email", emailEdit.getText().toString());
            client.post(BargainUtil.USER_REGISTRATION_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // The dialog is dismissed before the lifecycle check, so it closes even if the
                    // activity is going away.
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    String result = new String(response);
                    Log.d("onSuccess", result);
                    JSONObject Jobject = null;
                    try {
                        Jobject = new JSONObject(result);
                        int success_code = Jobject.getInt("success");
                        // Only a code of 1 counts as success. Any other value, or a reply without
                        // "success", ends in the generic error.
                        if (success_code == 1) {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back from
                            // MainActivity does not return to it.
                            finish();
                        } else {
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
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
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
     * The first call creates the dialog through General.showLoading, and later calls reshow that
     * same instance.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(act);
        } else {
            dlgLoading.show();
        }
    }

    /**
     * This must follow showLoading, since dlgLoading is assigned only there.
     */
    private void hideLoading() {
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
