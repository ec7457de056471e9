/*
 * Keeps a running list of the terms entered in the search box and opens a Search_Result_Fragment
 * for each one. When the keyboard's search action fires, the typed text is appended to
 * search_arraylist and the list is rebound to the recycler view through a fresh SearchAdapter. A
 * result fragment that receives the text under "SearchedName" then replaces R.id.content_frame and
 * is added to the back stack, and tapping an earlier term opens the same kind of fragment for that
 * term. The inflated view is cached in rootView, so views, decoration and listeners are set up
 * once per fragment instance, while the preferences are re-read on every onCreateView.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.SearchAdapter;
import com.fenvedex.bargain.parser.SearchDetails;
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

/**
 * Clicks on this fragment's own views come through onClick; only the back button is registered.
 */
public class Search_Fragment extends Fragment implements View.OnClickListener {

    View rootView;
    Context context;
    Bundle savedInstanceState;
    Button backBtn;
    EditText searchEdit;
    RecyclerView search_item_recyclerView;
    SearchAdapter searchAdapter;
    Dialog dlgLoading = null;
    SearchDetails searchDetails;
    /**
     * History of searched terms in entry order. It is a field of the fragment, so it outlives the
     * view while the fragment sits on the back stack, and its size decides the id of the next
     * entry.
     */
    ArrayList<SearchDetails> search_arraylist = new ArrayList<>();
    String user_Id, language;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //User data from prefs
        SharedPreferences prefs = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        // Missing keys fall back to "0" and "English"; both values are read again each time the
        // view is requested.
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");

        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflation and all setup below run only the first time. When the fragment comes back
            // from the back stack, the cached view is returned as it is, so the listener and the
            // decoration are not attached twice.
            rootView = inflater.inflate(R.layout.search_fragment, container, false);

            //Id mappings
            idMappings();

            //OnClick listeners
            setOnClickListeners();

            //Search action: hide keyboard, store the search item and open the results
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is handled; any other action returns false, so the
                    // editor's default handling still applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        new GlobalFunctions(getActivity()).hideKeyBoard(v);

                        // Only a completely empty box is rejected; text made only of spaces passes
                        // and is searched as typed.
                        if (searchEdit.getText().toString().equals("")) {
                            General.showErrorDialog(getActivity(), "Please enter search item");
                        } else {
                            //Add search item
                            Integer add_Id = search_arraylist.size() + 1;
                            // Ids count from one by list size: with two earlier terms the new
                            // entry gets "3". The third value, "All", is the same for every entry.
                            searchDetails = new SearchDetails("" + add_Id, searchEdit.getText().toString(), "All");
                            search_arraylist.add(searchDetails);
                            // A new adapter is built over the same list on every search, so the
                            // item click listener further down has to be attached again each time,
                            // to the adapter that was just bound.
                            searchAdapter = new SearchAdapter(getActivity(), search_arraylist);
                            search_item_recyclerView.setAdapter(searchAdapter);

                            //Search Result Fragment
                            Fragment search_result_fragment = new Search_Result_Fragment();
                            Bundle searchBundle = new Bundle();
                            searchBundle.putString("SearchedName", searchEdit.getText().toString());
                            search_result_fragment.setArguments(searchBundle);
                            ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.content_frame, search_result_fragment).addToBackStack(null).commit();

                            //OnItem Click for Recycler View
                            searchAdapter.setOnClickListener(new SearchAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    Fragment clicked_fragment = new Search_Result_Fragment();
                                    Bundle bundle = new Bundle();
                                    // The position indexes straight into search_arraylist, which
                                    // matches the adapter's rows because the adapter was built
                                    // from this same list.
                                    bundle.putString("SearchedName", search_arraylist.get(position).getSearch_name().toString());
                                    clicked_fragment.setArguments(bundle);
                                    ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.content_frame, clicked_fragment).addToBackStack(null).commit();
                                }
                            });
                            // Cleared only after both reads of the text above; clearing any
                            // earlier would store and send an empty term.
                            searchEdit.setText("");
                        }
                        // Returning true consumes the search action whether or not the text was
                        // accepted.
                        return true;
                    }
                    return false;
                }
            });
        }
        return rootView;
    }

    //Id mappings
    private void idMappings() {

        // Every lookup goes through rootView, so this must run after inflation; the one-column
        // GridLayoutManager lays the terms out as a single vertical list.
        backBtn = rootView.findViewById(R.id.backBtn);
        searchEdit = rootView.findViewById(R.id.searchEdit);
        search_item_recyclerView = rootView.findViewById(R.id.search_item_recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        search_item_recyclerView.setLayoutManager(layoutManager);
        // Twenty dp of spacing with edges included: each row gets that gap below it and on both
        // sides, and the first row also gets it above.
        search_item_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(20), true));
        search_item_recyclerView.setItemAnimator(new DefaultItemAnimator());
        search_item_recyclerView.setNestedScrollingEnabled(false);
    }

    //OnClick listeners
    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Delegates to the host activity's back handling instead of popping the fragment
                // stack here.
                getActivity().onBackPressed();
                break;
        }
    }

    private void loadData() {
        //Network check
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            client.get(BargainUtil.DEALERS_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;
                    String result = new String(responseBody);
                    Log.d("onSuccess", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject output_json_object = new JSONObject(jsonObject.getString("output"));
                        int status = output_json_object.getInt("success");
                        if (status == 1) {
                            JSONArray data_json_array = output_json_object.getJSONArray("data");
                            for (int i = 0; i < data_json_array.length(); i++) {

                                String id = data_json_array.getJSONObject(i).get("id") + "";
                                String title = data_json_array.getJSONObject(i).get("title") + "";
                                String titlear = data_json_array.getJSONObject(i).get("titlear") + "";
                                String content = data_json_array.getJSONObject(i).get("content") + "";
                                String contentar = data_json_array.getJSONObject(i).get("contentar") + "";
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
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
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
            //No internet connection
            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    //Show loading
    private void showLoading() {
        // The dialog is obtained once and kept; later calls reuse the same instance through
        // show().
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    //Hide loading
    private void hideLoading() {
        // Depends on showLoading having run first, because dlgLoading is only set there.
        dlgLoading.dismiss();
    }

    //Dp to Px
    private int dpToPx(int dp) {
        // Converts with the device's display metrics and rounds to the nearest pixel: 20 dp at
        // density 2.0 gives 40 px, and at density 1.5 gives 30 px.
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds even gaps around grid cells by splitting the spacing between neighbouring columns, so
     * each column keeps the same width.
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
            // Offsets follow the item's adapter position, not its index among the children
            // currently on screen.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, left plus right is spacing + spacing/spanCount. For spanCount 3 and
                // spacing 30 the columns get 30/10, 20/20 and 10/30, so the outer sides and each
                // inner gap (10+20) are all 30; the integer division truncates.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap. Every other row is separated by the bottom
                // gap of the row above, so vertical gaps are not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {

                // Without edges the outer sides get nothing: for spanCount 3 and spacing 30 the
                // columns get 0/20, 10/10 and 20/0, and each inner gap still totals 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Here every row after the first owns the gap above it, and no bottom gap is set.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
