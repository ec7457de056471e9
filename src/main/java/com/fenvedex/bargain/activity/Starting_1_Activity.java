/*
 * Shows a startup screen with an English or Arabic layout, a banner image fetched from the server,
 * and an enter button that routes the user onward. onCreate reads the saved user, language,
 * country and area from the "Bargain" preferences into fields, which the click handler and the
 * network callbacks read later. The banner request shows a loading dialog that both callbacks hide
 * before they touch the screen. A failed request, a success flag other than 1 or malformed JSON
 * shows an error dialog in the saved language.
 */
package com.fenvedex.bargain.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.fenvedex.bargain.utils.GlobalFunctions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Starting_1_Activity extends AppCompatActivity implements View.OnClickListener {
    // View
    Button btnEnter;
    ImageView signInImg, img;
    /**
     * Stays null until showLoading first runs, so hideLoading must only follow a showLoading call.
     */
    Dialog dlgLoading = null;
    String user_Id, language, country_Id, governrate_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("Bargain", MODE_PRIVATE);
        // "0" is the default meaning no signed-in user, and an empty GovernrateId means no area
        // has been chosen yet; onClick routes on both.
        user_Id = preferences.getString("UserId", "0");
        language = preferences.getString("Language", "English");
        country_Id = preferences.getString("CountryId", "1");
        governrate_Id = preferences.getString("GovernrateId", "");

        // Set Layout
        if (language.equals("English")) {
            setContentView(R.layout.starting_1_activity);
        } else {
            setContentView(R.layout.starting_1_activity_ar);
        }

        // Views must be mapped before listeners are set and before the banner request, whose
        // callback loads into img.
        idMappings();
        setOnClickListeners();

        advertisementBannerData();
    }

    private void idMappings() {
        btnEnter = (Button) findViewById(R.id.btnEnter);
        img = (ImageView) findViewById(R.id.img);
    }

    private void setOnClickListeners() {
        btnEnter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnEnter) {
            // A user of "0" goes to Starting_2_Activity, a user with no area goes to area
            // selection, and any other user goes to MainActivity. finish() keeps this screen off
            // the back stack in each case.
            if (user_Id.equals("0")) {
                startActivity(new Intent(this, Starting_2_Activity.class));
                finish();
            } else {
                if (governrate_Id.equals("")) {
                    startActivity(new Intent(this, Area_Selection_Activity.class));
                    finish();
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        }
    }

    private void advertisementBannerData() {

        // Without a connection no request is made and no loading dialog is shown, so hideLoading
        // is never reached here.
        if (General.hasConnection(Starting_1_Activity.this)) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            client.get(BargainUtil.ADVERTISEMENT_BANNER_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is hidden before the finishing check, so it closes even when the
                    // screen is going away.
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);

                    try {
                        JSONObject json = new JSONObject(response);
                        // The top-level object carries its payload as a string under "output",
                        // which must be parsed again to reach "success" and "data".
                        json = new JSONObject(json.getString("output"));
                        int success = json.getInt("success");

                        if (success == 1) {
                            JSONArray data = json.getJSONArray("data");
                            String id = null, image = null;
                            // Only the last entry's id and image remain after the loop. If "data"
                            // is empty, image stays null and the layout's own image stays.
                            for (int i = 0; i < data.length(); i++) {
                                // Concatenating with "" turns a value of any JSON type, such as a
                                // number id, into a string.
                                id = "" + data.getJSONObject(i).get("id");
                                image = "" + data.getJSONObject(i).get("image");
                            }
                            if (image != null) {
                                // The image value is a path appended to IMAGE_URL; for example,
                                // "a.jpg" loads IMAGE_URL + "a.jpg".
                                Picasso.with(Starting_1_Activity.this).load(BargainUtil.IMAGE_URL + image).into(img);
                            }
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    if (language.equals("English")) {
                        General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            if (language.equals("English")) {
                General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(Starting_1_Activity.this, getString(R.string.msg_no_internet_ar));
            }
        }
    }

    private void showLoading() {
        if (dlgLoading == null) {
            //When initializing at first time.
            dlgLoading = GlobalFunctions.showLoading(Starting_1_Activity.this);
        } else {
            //Else called 2nd time or later.
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        // Relies on showLoading having set dlgLoading; the callbacks only run after
        // advertisementBannerData has called it.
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
