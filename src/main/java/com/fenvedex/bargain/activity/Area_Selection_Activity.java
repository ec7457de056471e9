/*
 * Lets the user pick an area within the stored country, saves the pick, and then opens the main
 * screen. onCreate reads the user's settings from the "Bargain" preferences, sets up a one-column
 * list with spacing, and calls loadAreaData. That method posts the country id to the area
 * endpoint, parses the JSON reply into AreaDetails objects, and binds them through AreaAdapter. A
 * tap saves the area's id and starts MainActivity. One reused loading dialog covers the request.
 * Every error message comes in English or Arabic, depending on the stored language.
 */
package com.fenvedex.bargain.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.adapters.AreaAdapter;
import com.fenvedex.bargain.parser.AreaDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.fenvedex.bargain.utils.GlobalFunctions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area_Selection_Activity extends AppCompatActivity {

    VideoView view;
    RecyclerView places_recyclerView;
    AreaDetails areaDetails;
    Dialog dlgLoading = null;
    /**
     * These are read in onCreate with defaults: country_Id "1" and language "English". Any
     * language value other than exactly "English" selects the Arabic strings below.
     */
    String language, user_Id, user_Name, email_Id, governrate_Id = "", country_Id;
    /**
     * This list backs the adapter, and the click listener looks positions up in this same list, so
     * the list must not change while the adapter shows it.
     */
    ArrayList<AreaDetails> area_arraylist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalFunctions.setLanguage(this);
        setContentView(R.layout.area_dialog);

        // Settings are read before loadAreaData because the request sends country_Id and the
        // handlers branch on language.
        SharedPreferences prefs = getSharedPreferences("Bargain", MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
        user_Name = prefs.getString("Name", "");
        email_Id = prefs.getString("EmailId", "");
        country_Id = prefs.getString("CountryId", "1");

        places_recyclerView = (RecyclerView) findViewById(R.id.places_recyclerView);
        // This is a one-column grid, so GridSpacingItemDecoration gets spanCount 1 and every item
        // falls in column 0.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        places_recyclerView.setLayoutManager(gridLayoutManager);
        // Example: at density 2.0, dpToPx(5) is 10. Each item then gets 10px on the left, right
        // and bottom, and the first item also gets 10px on top.
        places_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        places_recyclerView.setItemAnimator(new DefaultItemAnimator());
        places_recyclerView.setNestedScrollingEnabled(false);

        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout while offering no cancel
        // action.
        cancelBtn.setVisibility(View.INVISIBLE);

        loadAreaData();
    }

    private void loadAreaData() {
        // Without a connection, no request is made and only the no-internet message is shown.
        if (General.hasConnection(Area_Selection_Activity.this)) {
            // The list is cleared first so that a repeated load does not append a second copy of
            // the areas.
            area_arraylist.clear();
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("countryid", country_Id);
            client.post(BargainUtil.AREA_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // The dialog is dismissed before the lifecycle check, so it closes even when
                    // the activity is finishing or destroyed.
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    // The bytes are decoded with the platform default charset.
                    String result = new String(response);
                    Log.d("onSuccess", result);
                    JSONObject Jobject = null;
                    try {
                        Jobject = new JSONObject(result);
                        // getInt throws JSONException when "success" is missing or not a number,
                        // and the catch then shows the generic error.
                        int success_code = Jobject.getInt("success");
                        if (success_code == 1) {
                            JSONArray Jarray = Jobject.getJSONArray("data");
                            for (int i = 0; i < Jarray.length(); i++) {
                                // Prefixing with "" turns any JSON value into text, so a JSON null
                                // becomes the string "null". A missing key throws, which aborts
                                // the loop before an adapter is set.
                                String id = "" + Jarray.getJSONObject(i).get("id");
                                String countryid = "" + Jarray.getJSONObject(i).get("countryid");
                                String areacode = "" + Jarray.getJSONObject(i).get("areacode");
                                String area = "" + Jarray.getJSONObject(i).get("area");
                                String area_arabic = "";
                                // The display name comes from "areafullname" when the language is
                                // English and from "area_arabic" otherwise. Both go into the same
                                // AreaDetails argument.
                                if (language.equals("English")) {
                                    area_arabic = "" + Jarray.getJSONObject(i).get("areafullname");
                                } else {
                                    area_arabic = "" + Jarray.getJSONObject(i).get("area_arabic");
                                }
                                String gov_code = "" + Jarray.getJSONObject(i).get("gov_code");
                                areaDetails = new AreaDetails(id, countryid, areacode, area, area_arabic, gov_code);

                                area_arraylist.add(areaDetails);
                            }
                            // The adapter is created only after the whole array is parsed, so a
                            // parse error partway leaves nothing bound.
                            AreaAdapter adapter = new AreaAdapter(Area_Selection_Activity.this, area_arraylist);
                            places_recyclerView.setAdapter(adapter);
                            adapter.setOnClickListener(new AreaAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    SharedPreferences prefs = getSharedPreferences("Bargain", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The tapped area's id is stored under the key "GovernrateId"
                                    // in the "Bargain" file.
                                    editor.putString("GovernrateId", area_arraylist.get(position).getId());
                                    // commit() writes synchronously, so the value is saved before
                                    // MainActivity starts.
                                    editor.commit();
                                    Intent intent = new Intent(Area_Selection_Activity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing drops this screen, so pressing back in
                                    // MainActivity does not return here.
                                    finish();
                                }
                            });
                        } else if (success_code == 0) {
                            General.showErrorDialog(Area_Selection_Activity.this, "No places found");
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    if (language.equals("English")) {
                        General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            if (language.equals("English")) {
                General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(Area_Selection_Activity.this, getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call creates the dialog through General.showLoading; later calls reshow that same
     * instance, so the activity holds one dialog at most.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(Area_Selection_Activity.this);
        } else {
            dlgLoading.show();
        }
    }

    /**
     * This may only run after showLoading, because dlgLoading is assigned nowhere else.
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

    /**
     * applyDimension multiplies dp by the screen density, and the result is rounded. For example,
     * 5dp at density 1.5 gives 7.5, which rounds to 8px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits the spacing across columns so that every item ends up with equal gaps. With
     * includeEdge set, the outer edges get the full spacing too.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: column 1 gets left 30 - 30/3 = 20 and
                // right 60/3 = 20. The multiplication happens before the integer division.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, only items past the first row get a top gap, so space appears
                // between rows but not above the first.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
