/*
 * Shows one server-provided text page, chosen by the "Title" argument, in English or Arabic
 * according to the stored language. On first creation only, onCreateView inflates the matching
 * layout, clears and wires the labels, maps the title to a URL from BargainUtil and calls
 * loadData. loadData posts an empty form to that URL and parses the "output" envelope. It then
 * renders the title and content of the returned records as HTML into the two labels. A loading
 * dialog is shown for the request and dismissed in both callbacks.
 */
package com.fenvedex.bargain.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

public class InformationFragment extends Fragment implements View.OnClickListener {

    Context context;
    View rootView;
    Bundle savedInstanceState;

    /**
     * language is reread from preferences on each onCreateView; any value other than "English"
     * selects the Arabic layout, fields and messages.
     */
    String user_Id="0",language;
    Button backBtn;
    TextView lblInfoTitle,lblInfo;

    /**
     * url stays null unless the title matches one of the two known pages.
     */
    String title,url;

    Dialog dlgLoading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefs = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");

        if (rootView == null) {

            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.information_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.information_fragment_ar, container, false);
            }

            idMappings();
            setOnClickListeners();

            // The title from the arguments is shown at once and is replaced by the server's title
            // when the response arrives.
            if (getArguments() != null) {

                title = getArguments().getString("Title");
                lblInfoTitle.setText(title);

                // Exact, case-sensitive match on the English titles; any other title, or no
                // arguments, leaves url null when loadData runs.
                if (title.equals("Privacy Policy")) {

                    url = BargainUtil.PRIVACY_POLICY_URL;
                }
                else if (title.equals("Legal Information")) {

                    url = BargainUtil.LEGAL_INFORMATION_URL;
                }
            }
            // Runs once per instance, together with the inflation.
            loadData();
        }

        return rootView;
    }


    private void idMappings() {

        lblInfoTitle = (TextView) rootView.findViewById(R.id.lblInfoTitle);
        lblInfo        = (TextView) rootView.findViewById(R.id.lblInfo);
        backBtn         = (Button) rootView.findViewById(R.id.backBtn);

        // Clears the layout's text so none of it shows before the response.
        lblInfoTitle.setText("");
        lblInfo.setText("");

        // Lets lblInfo scroll its own text when the content is longer than the view.
        lblInfo.setMovementMethod(new ScrollingMovementMethod());

    }

    private void setOnClickListeners() {

        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.backBtn) {
            getActivity().onBackPressed();
        }
    }

    private void loadData() {

        if (General.hasConnection(getActivity())) {

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            // No parameters are sent; the URL alone selects the page.
            RequestParams params = new RequestParams();

            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    hideLoading();
                    // Dismissal comes before the isAdded check so the dialog closes even if the
                    // fragment was detached. After the check, getActivity and getString are
                    // usable.
                    if (!isAdded()) return;

                    String str = new String(response);
                    Log.d("onSuccess", str);

                    try {

                        JSONObject jsonObj = new JSONObject(str);
                        // getString coerces "output" to text before a second parse, so both a
                        // nested object and a JSON-encoded string are accepted.
                        JSONObject jobjOutput = new JSONObject(jsonObj.getString("output"));

                        int success = jobjOutput.getInt("success");

                        // Any value other than 1 is reported as a generic error.
                        if (success == 1) {

                            JSONArray jArray = jobjOutput.getJSONArray("data");

                            // Each record overwrites both labels, so with several records the last
                            // one is shown. An empty array leaves the title from the arguments and
                            // an empty body.
                            for (int i = 0; i < jArray.length(); i++) {

                                // A missing key throws JSONException, which leads to the error
                                // dialog; a JSON null becomes the text "null".
                                String strId        = "" + jArray.getJSONObject(i).get("id");
                                String strTitle     = "" + jArray.getJSONObject(i).get("title");
                                String strTitleAr   = "" + jArray.getJSONObject(i).get("titlear");
                                String strContent   = "" + jArray.getJSONObject(i).get("content");
                                String strContentAr = "" + jArray.getJSONObject(i).get("contentar");

                                if (language.equals("English")) {

                                    // Android N and later use the fromHtml overload that takes
                                    // compact mode; older versions use the one-argument form.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        lblInfoTitle.setText(Html.fromHtml(strTitle, Html.FROM_HTML_MODE_COMPACT));
                                        lblInfo.setText(Html.fromHtml(strContent, Html.FROM_HTML_MODE_COMPACT));

                                    } else {

                                        lblInfoTitle.setText(Html.fromHtml(strTitle));
                                        lblInfo.setText(Html.fromHtml(strContent));
                                    }

                                } else {

                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        lblInfoTitle.setText(Html.fromHtml(strTitleAr, Html.FROM_HTML_MODE_COMPACT));
                                        lblInfo.setText(Html.fromHtml(strContentAr, Html.FROM_HTML_MODE_COMPACT));

                                    } else {

                                        lblInfoTitle.setText(Html.fromHtml(strTitleAr));
                                        lblInfo.setText(Html.fromHtml(strContentAr));
                                    }
                                }

                            }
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
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // Same dismiss-then-check order as onSuccess before the generic error is
                    // reported.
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

            // Offline, no request is made, so the labels keep the title from the arguments and an
            // empty body.
            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    private void showLoading() {

        // The dialog is created once by General.showLoading and reshown on later loads.
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        // Only reached from the callbacks of a request that showLoading preceded, so dlgLoading is
        // set.
        dlgLoading.dismiss();
    }
}
