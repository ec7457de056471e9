/*
 * Shows a list of dealers fetched from the server for the country and governorate stored in the
 * "Bargain" preferences, and opens a dealer's products when a row is tapped. onCreateView reads
 * the preferences, inflates the English or Arabic layout, wires the views and starts loadData
 * once. It keeps rootView, so a return from the back stack reuses the built list without a new
 * request. loadData sends a GET, parses the "output" envelope into FindDealersDetails records
 * appended to dealers_arraylist, and binds a FindDealersAdapter whose item clicks index that same
 * list. A loading dialog is shown before the request and dismissed in both callbacks.
 */
package com.fenvedex.bargain.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.FindDealersAdapter;
import com.fenvedex.bargain.parser.FindDealersDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back button is the only view this fragment listens to directly; row taps arrive through the
 * adapter's own ClickListener.
 */
public class FindDealersFragment extends Fragment implements View.OnClickListener {

    Context context;
    View rootView;
    Bundle savedInstanceState;
    Button backBtn;

    RecyclerView dealers_recyclerView;
    /**
     * Parsed dealers in response order. The adapter displays this list and the row click handler
     * reads the tapped record from it by position, so both must see the same instance.
     */
    ArrayList<FindDealersDetails> dealers_arraylist = new ArrayList<FindDealersDetails>();
    FindDealersAdapter dealersAdapter;
    FindDealersDetails dealersDetails;

    /**
     * Read from preferences on every onCreateView. country_Id defaults to "1" and governrate_Id to
     * an empty string, which is sent unchanged as the governorate parameter.
     */
    String user_Id="0",language,country_Id,governrate_Id;

    /**
     * Created by the first showLoading and reused afterwards; hideLoading assumes it is already
     * set.
     */
    Dialog dlgLoading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefs = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
        country_Id= prefs.getString("CountryId", "1");
        governrate_Id     = prefs.getString("GovernrateId", "");

        // Only the first creation inflates and loads. Later calls, such as after
        // DealerProductsFragment is popped off the back stack, return the cached view with its
        // list intact.
        if (rootView == null) {

            // Any language value other than "English" picks the Arabic layout; the same test
            // chooses the message strings throughout.
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.find_dealers_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.find_dealers_fragment_ar, container, false);
            }

            idMappings();
            setOnClickListeners();

            loadData();
        }

        return rootView;
    }


    private void idMappings() {

        backBtn = (Button) rootView.findViewById(R.id.backBtn);

        dealers_recyclerView = (RecyclerView) rootView.findViewById(R.id.dealers_recyclerView);
        // One span makes the grid a single column, so each dealer row takes the full width.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        dealers_recyclerView.setLayoutManager(layoutManager);
        // 20 dp is converted to pixels for the screen density. With one span every row gets the
        // full spacing on the left, right and bottom, and the first row also gets it on top.
        dealers_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(20), true));
        dealers_recyclerView.setItemAnimator(new DefaultItemAnimator());
        dealers_recyclerView.setNestedScrollingEnabled(false);
    }


    private void setOnClickListeners() {

        backBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.backBtn) {
            // The back button behaves like the system back key.
            getActivity().onBackPressed();
        }
    }

    private void loadData() {

        // Without a connection no request is made and only the no-internet message is shown.
        if (General.hasConnection(getActivity())) {

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("country", country_Id);
            params.put("governorate", governrate_Id);

            client.get(BargainUtil.DEALERS_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // The dialog is dismissed before the isAdded check so it does not stay up if
                    // the fragment was detached during the request. Past that check, getActivity
                    // and getString are usable; getString throws on a detached fragment.
                    hideLoading();
                    if (!isAdded()) return;

                    String str = new String(response);
                    Log.d("onSuccess", str);

                    try {

                        JSONObject jsonObj = new JSONObject(str);
                        // getString coerces the "output" value to text and the result is parsed
                        // again, so "output" is accepted either as a nested object or as a
                        // JSON-encoded string. A missing key throws and lands in the catch.
                        JSONObject jobjOutput = new JSONObject(jsonObj.getString("output"));

                        // 1 means data follows, 0 means no dealers, and any other value is a
                        // generic error.
                        int success = jobjOutput.getInt("success");

                        if (success == 1) {

                            JSONArray jArray = jobjOutput.getJSONArray("data");

                            for (int i = 0; i < jArray.length(); i++) {

                                // Concatenating with "" turns numbers and strings alike into text,
                                // and a JSON null becomes "null". A missing key throws
                                // JSONException, which stops the loop; records added before it
                                // stay in the list.
                                String strId = "" + jArray.getJSONObject(i).get("id");
                                String strAdminId = "" + jArray.getJSONObject(i).get("adminid");
                                String strDealerName= "" + jArray.getJSONObject(i).get("dealername");
                                String strDealerArea = "" + jArray.getJSONObject(i).get("dealerarea");
                                String strDealerGovernorate = "" + jArray.getJSONObject(i).get("governorate");
                                String strDealerCountry = "" + jArray.getJSONObject(i).get("country");
                                String strUsername = "" + jArray.getJSONObject(i).get("username");
                                String strEmail = "" + jArray.getJSONObject(i).get("email");
                                String strDealerCategory = "" + jArray.getJSONObject(i).get("dealercategory");
                                String strProfile_Pic = "" + jArray.getJSONObject(i).get("profilepic");


                                // The picture is passed seventh, ahead of username, email and
                                // category, so this argument order differs from the order in which
                                // the fields are read above.
                                dealersDetails = new FindDealersDetails(strId,
                                        strAdminId,
                                        strDealerName,
                                        strDealerArea,
                                        strDealerGovernorate,
                                        strDealerCountry,
                                        strProfile_Pic,
                                        strUsername,
                                        strEmail,
                                        strDealerCategory);

                                dealers_arraylist.add(dealersDetails);

                                // A fresh adapter over the shared list is built and attached on
                                // every pass, so after the loop the view shows all parsed records.
                                // An empty data array attaches no adapter here.
                                dealersAdapter = new FindDealersAdapter(getActivity(), dealers_arraylist);

                                dealersAdapter.setOnClickListener(new FindDealersAdapter.ClickListener() {

                                    @Override
                                    public void OnItemClick(int position, View v) {

                                        Fragment fragment = new DealerProductsFragment();

                                        Bundle args = new Bundle();
                                        // The next screen identifies the dealer by its admin id,
                                        // not its record id.
                                        args.putString("DealerId", dealers_arraylist.get(position).getAdminId());
                                        args.putString("DealerName", dealers_arraylist.get(position).getDealerName().toString());
                                        // Replacing content_frame with a back-stack entry lets
                                        // back return here, where the cached rootView avoids a
                                        // reload.
                                        fragment.setArguments(args);

                                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                    }
                                });

                                dealers_recyclerView.setAdapter(dealersAdapter);
                            }
                        } else {

                            if (success == 0) {

                                General.showErrorDialog(getActivity(), "No dealers found");

                                // An adapter is still bound, showing whatever dealers_arraylist
                                // already holds.
                                dealersAdapter = new FindDealersAdapter(getActivity(), dealers_arraylist);
                                dealers_recyclerView.setAdapter(dealersAdapter);

                            } else {

                                if (language.equals("English")) {
                                    General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                                } else {
                                    General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                                }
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

                    // On a network or HTTP error, the same dismiss-then-isAdded order applies
                    // before the generic error message is shown.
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

    private void showLoading() {

        // The first call obtains the dialog from General.showLoading; later calls reshow that same
        // instance, so one dialog serves every load.
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    private void hideLoading() {
        // Requires showLoading to have run first; loadData always calls it before sending the
        // request.
        dlgLoading.dismiss();
    }


    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; each position is mapped to a column by position modulo this count.
         */
        private int spanCount;
        /**
         * Gap in pixels, split between the right offset of one item and the left offset of its
         * neighbour.
         */
        private int spacing;
        /**
         * When true, the outer edges also get the full spacing; when false, only the gaps between
         * items do.
         */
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
                // The left and right shares of neighbouring items add up to spacing. With 3 spans
                // and 30 px the columns get left/right 30/10, 20/20 and 10/30, so each inner gap
                // is 10+20=30 and both outer edges are 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset while every row gets a bottom one, so
                // vertical gaps equal spacing without being doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // The outer edges get zero. With 3 spans and 30 px the columns get left/right
                // 0/20, 10/10 and 20/0, giving inner gaps of 20+10=30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Every row but the first gets a top offset, leaving no space above the first row
                // or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density: 20 dp at density 2.0 gives 40.0,
        // which rounds to 40 px. The fragment must be attached, since this reads getActivity.
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
