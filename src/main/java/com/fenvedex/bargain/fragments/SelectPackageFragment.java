/*
 * Shows a single-column list of packages fetched from a remote endpoint, with a Cancel button that
 * leaves the screen. On the first onCreateView the layout is inflated, the views are bound, the
 * Cancel listener is set and one POST request starts. The response is parsed into Package_Details
 * objects, which feed a SelectPackageAdapter attached to the RecyclerView. The language string
 * read from shared preferences picks English or Arabic package names and error messages
 * throughout. One loading dialog is kept in a field; it is shown before the request and dismissed
 * in both the success and failure callbacks.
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
import com.fenvedex.bargain.adapters.SelectPackageAdapter;
import com.fenvedex.bargain.parser.Package_Details;
import com.fenvedex.bargain.parser.SelectPackageDetails;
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
 * Acts as its own click listener so onClick can dispatch on the view id; only btnCancel is
 * registered with it.
 */
public class SelectPackageFragment extends Fragment implements View.OnClickListener {

    Context context;
    String user_Id;
    /**
     * Compared against exactly "English"; any other stored value, including a differently cased
     * one, selects the Arabic branch everywhere it is checked.
     */
    String language;
    android.os.Bundle savedInstanceState;

    RecyclerView select_post_recyclerView;

    Button btnCancel;

    /**
     * Cached inflated view that survives across onCreateView calls, so inflating, binding and the
     * network load run only once per fragment instance.
     */
    View rootView;

    SelectPackageAdapter selectPackageAdapter;
    /**
     * Created by showLoading on first use and reused on later calls.
     */
    Dialog dlgLoading = null;

    SelectPackageDetails selectPackageDetails;
    ArrayList<SelectPackageDetails> select_packages_arraylist = new ArrayList<SelectPackageDetails>();

    Package_Details package_details;
    /**
     * Filled row by row in the success callback and then handed to the adapter.
     */
    ArrayList<Package_Details> package_arraylist = new ArrayList<Package_Details>();

    String package_Id, country_Id, governrate_Id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are re-read on every onCreateView, with defaults of "0" and "English" when
        // the keys are absent. A changed language therefore affects later error messages even when
        // the cached view is reused, but rows already parsed keep the names chosen at parse time.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId","0");
        language = sharedPreferences.getString("Language","English");

        // Only the first call builds the view. The order matters: setOnClickListeners needs
        // btnCancel from idMappings, and the load callback sets the adapter on the RecyclerView
        // that idMappings configures.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.select_package_fragment, container, false);

            idMappings();

            setOnClickListeners();

            loadPackagesData();
        }

        return rootView;
    }

    private void idMappings() {
        btnCancel = rootView.findViewById(R.id.btnCancel);

        select_post_recyclerView = (RecyclerView) rootView.findViewById(R.id.select_post_recyclerView);
        // A GridLayoutManager with one span lays items out as a single vertical column. The
        // decoration below gets the same span count of 1, so its column arithmetic matches.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        select_post_recyclerView.setLayoutManager(mLayoutManager);
        // 20 dp is converted to pixels for the screen density, for example 40 px at density 2.0.
        // With includeEdge true, each item gets that inset on the left, right and bottom, and the
        // first item also gets it on top.
        select_post_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(20), true));
        select_post_recyclerView.setItemAnimator(new DefaultItemAnimator());
        select_post_recyclerView.setNestedScrollingEnabled(false);
    }

    private void setOnClickListeners() {
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnCancel) {
            // Cancel hands off to the host activity's back handling rather than removing the
            // fragment itself.
            getActivity().onBackPressed();
        }
    }

    private void loadPackagesData() {
        // Without a connection no request is sent and no loading dialog appears; only the
        // localized no-internet dialog is shown.
        if (General.hasConnection(getActivity())) {
            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            // The params are empty, so the POST carries no fields and the request does not vary
            // with the stored user.
            RequestParams params = new RequestParams();

            client.post(BargainUtil.PACKAGES_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is dismissed before the isAdded check, so it closes even when the
                    // fragment has been detached. After that check, getActivity and getString run
                    // only while the fragment is attached.
                    hideLoading();
                    if (!isAdded()) return;

                    // Bytes are decoded with the platform default charset before JSON parsing.
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);

                    try {
                        JSONObject json = new JSONObject(response);

                        // Rows are built only when success equals 1, and any other value shows the
                        // generic error. A missing key or a malformed body throws JSONException,
                        // which the catch below handles the same way.
                        if (json.getInt("success") == 1) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Concatenating with an empty string turns whatever JSON value is
                                // stored into its text form, so a number 5 becomes "5". A missing
                                // key makes get throw, which sends control to the catch block.
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String cost = "" + jsonArray.getJSONObject(i).get("cost");
                                String noofadsperpkg = "" + jsonArray.getJSONObject(i).get("noofadsperpkg");
                                String packagename;

                                // English reads packagename; any other language reads
                                // packagenamear from the same row.
                                if (language.equals("English")) {
                                    packagename = "" + jsonArray.getJSONObject(i).get("packagename");
                                } else {
                                    packagename = "" + jsonArray.getJSONObject(i).get("packagenamear");
                                }

                                package_details = new Package_Details(id, packagename, cost, noofadsperpkg);
                                package_arraylist.add(package_details);
                            }

                            // The adapter is created only after the whole array is parsed, so the
                            // RecyclerView stays empty until a successful response arrives.
                            selectPackageAdapter = new SelectPackageAdapter(getActivity(), package_arraylist);
                            selectPackageAdapter.setOnClickListener(new SelectPackageAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                }
                            });
                            select_post_recyclerView.setAdapter(selectPackageAdapter);
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures show the same localized generic error as a success value
                        // other than 1.
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP errors also dismiss the dialog first, then show the generic
                    // error only if the fragment is still attached.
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
     * The first call creates the dialog through General.showLoading; later calls show that same
     * instance again instead of creating another.
     */
    private void showLoading() {
        if (dlgLoading == null)
            dlgLoading = General.showLoading(getActivity());
        else
            dlgLoading.show();
    }

    /**
     * Dismisses the stored dialog, so showLoading must have run first. In loadPackagesData, both
     * callbacks are reached only after showLoading.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * Applies the density-independent-pixel rule px = dp × density and rounds to the nearest int,
     * so 20 dp at density 1.5 gives 30 px.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Sets per-item insets so that items in a grid of spanCount columns get equal gaps; here it is
     * used with a single column.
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
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only items in the first row get a top inset; later rows are separated by the
                // bottom inset of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get 0 and only the inner gaps are split. With
                // spanCount 3 and spacing 30, columns get left/right insets of 0/20, 10/10 and
                // 20/0, and rows after the first get spacing on top.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
