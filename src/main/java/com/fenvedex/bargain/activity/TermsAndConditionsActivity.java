/*
 * Fetches the terms and conditions text from the server and shows it in English or Arabic,
 * depending on the stored preferences. onCreate reads the user id and language from the "Bargain"
 * preferences, picks the matching layout, wires the back button and calls loadData. loadData
 * checks connectivity, shows a loading dialog and issues a GET. On success it parses an "output"
 * object and renders its HTML content into the label; every failure path shows a localized error
 * dialog instead. showLoading, hideLoading and onDestroy share one dialog field, so a single
 * dialog instance is reused across calls.
 */
package com.fenvedex.bargain.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.fenvedex.bargain.utils.GlobalFunctions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsAndConditionsActivity extends AppCompatActivity {

    /**
     * Stays null until the first showLoading creates it; later calls reuse the same instance.
     */
    Dialog dlgLoading = null;
    Button backBtn;
    TextView lblTermsAndConditions;

    /**
     * Both are read from preferences in onCreate. language picks the layout, the HTML field and
     * the message strings, and any value other than "English" is treated as Arabic.
     */
    String user_Id, language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalFunctions.setLanguage(this);

        SharedPreferences sharedPreferences = getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        // Defaults to "0" when no user id is stored; the language below defaults to "English".
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language", "English");

        // This is an exact, case-sensitive match, so "english" or any other value selects the
        // Arabic layout.
        if (language.equals("English")){
            setContentView(R.layout.terms_conditions_layout);
        } else {
            setContentView(R.layout.terms_conditions_layout_ar);
        }
        // Both ids must exist in both layouts, or the listener and text calls below have no view
        // to act on.
        backBtn = findViewById(R.id.backBtn);
        lblTermsAndConditions = findViewById(R.id.lblTermsAndConditions);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request may still complete after this; its handlers return early once the
                // activity is finishing.
                finish();
            }
        });

        // This runs on every onCreate, so each new instance of the screen fetches the text again.
        loadData();

    }

    /**
     * The GET sends no parameters. Without a connection it shows the no-internet message and makes
     * no request, so the label keeps whatever the layout gave it.
     */
    private void loadData()
    {
        if( General.hasConnection(TermsAndConditionsActivity.this) )
        {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams para = new RequestParams();

            // The callbacks run later, and onSuccess and onFailure are the only places the loading
            // dialog is hidden again.
            client.get(BargainUtil.TERMS_AND_CONDITIONS_URL, para, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                    // The dialog is hidden before the lifecycle check so it is dismissed even when
                    // the screen is already closing.
                    hideLoading();
                    // Once the activity is finishing or destroyed, no view is updated and no
                    // dialog is opened.
                    if (isFinishing() || isDestroyed()) return;
                    // The body is decoded with the platform default charset.
                    String data = new String(bytes);
                    Log.d("onSuccess", data);

                    String title = "", title_Arabic = "", content = "", content_Arabic = "", id = "";
                    try {
                        // The reply is expected as {"output": ..., } where output holds an object
                        // with success and data; getString coerces a nested object to its text, so
                        // either a string or an object parses here.
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject jsonOutput = new JSONObject(jsonObject.getString("output"));
                        // Any success value other than 1 shows the generic error, and a missing
                        // key throws into the catch block below.
                        if(jsonOutput.getInt("success") == 1 )
                        {
                            JSONArray jsonArray = jsonOutput.getJSONArray("data");
                            // Each element overwrites the label, so with several elements only the
                            // last one stays visible; an empty array leaves the label unchanged.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                // Prefixing "" turns each value into a string, so a JSON null
                                // becomes the text "null"; a missing key throws JSONException.
                                id = "" + jsonArray.getJSONObject(i).get("id");
                                title = "" + jsonArray.getJSONObject(i).get("title");
                                title_Arabic = "" + jsonArray.getJSONObject(i).get("titlear");
                                content = "" + jsonArray.getJSONObject(i).get("content");
                                content_Arabic = "" + jsonArray.getJSONObject(i).get("contentar");

                                if(language.equals("English")){
                                    // From API 24 (N) the overload with a flag is used; older
                                    // versions only have the single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // FROM_HTML_MODE_COMPACT separates block elements with a
                                        // single line break instead of a blank line.
                                        lblTermsAndConditions.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        lblTermsAndConditions.setText(Html.fromHtml(content));
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        lblTermsAndConditions.setText(Html.fromHtml(content_Arabic, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        lblTermsAndConditions.setText(Html.fromHtml(content_Arabic));
                                    }

                                }

                            }
                        } else {
                            // Show error

                            if(language.equals("English"))
                            {
                                General.showErrorDialog(TermsAndConditionsActivity.this, getString(R.string.msg_error));
                            }
                            else
                            {
                                General.showErrorDialog(TermsAndConditionsActivity.this, getString(R.string.msg_error_ar));
                            }
                        }

                    } catch (JSONException e) {

                        // Malformed JSON, or a missing key in any element, lands here, possibly
                        // after earlier elements have already set the label.
                        if(language.equals("English"))
                        {
                            General.showErrorDialog(TermsAndConditionsActivity.this, getString(R.string.msg_error));
                        }
                        else
                        {
                            General.showErrorDialog(TermsAndConditionsActivity.this, getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    hideLoading();
                    // This is the same guard as in onSuccess, so no error dialog opens over a
                    // closing screen.
                    if (isFinishing() || isDestroyed()) return;

                    if(language.equals("English"))
                    {
                        General.showErrorDialog(TermsAndConditionsActivity.this, getString(R.string.msg_error));
                    }
                    else
                    {
                        General.showErrorDialog(TermsAndConditionsActivity.this, getString(R.string.msg_error_ar));
                    }

                }
            });
        }
        else
        {
            if(language.equals("English"))
            {
                General.showErrorDialog(TermsAndConditionsActivity.this,getString(R.string.msg_no_internet));
            }
            else
            {
                General.showErrorDialog(TermsAndConditionsActivity.this,getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * Because the first dialog is reused, repeated loads do not stack dialogs.
     */
    private void showLoading() {
        if(dlgLoading==null)
        {
            dlgLoading=General.showLoading(TermsAndConditionsActivity.this);
        }
        else
        {
            dlgLoading.show();
        }
    }

    private void hideLoading(){
        // This is reached only from the request callbacks, which run after showLoading has set the
        // field.
        dlgLoading.dismiss();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A request still in flight must not leave its dialog on a screen that is gone.
        if(dlgLoading!=null)
        {
            dlgLoading.dismiss();
        }
    }


}
