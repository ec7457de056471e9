/*
 * Shows the next level of subcategories for a category id in the same four-column grid layouts,
 * and opens the product list for any tapped tile. onCreateView reads the language and user id from
 * the "Bargain" preferences and the name and id from the arguments. On the first call only, it
 * inflates the English or Arabic layout, wires the views and posts the id as "subcatid" to the
 * sub-subcategories endpoint. The success callback appends the parsed entries to
 * category_arraylist, sets the adapter and attaches a listener that replaces the content frame
 * with ProductsListFragment carrying the tapped entry's id. A loading dialog brackets the request,
 * and each message is chosen in English or Arabic by the stored language.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.Category_2_Adapter;
import com.fenvedex.bargain.parser.Category_2_Details;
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

public class Category_2_Fragment extends Fragment implements View.OnClickListener{
    Context context;
    View rootView;
    Bundle savedInstanceState;
    Button backBtn;
    RecyclerView category_recyclerView;
    TextView lblCategoryTitle;
    String user_Id,language,category_Id, category_Name;

    Category_2_Adapter categoryAdapter;
    Category_2_Details categoryDetails;
    /**
     * Filled by the success callback and read by position in the item click listener.
     */
    ArrayList<Category_2_Details> category_arraylist = new ArrayList<>();

    /**
     * Created lazily by showLoading and reused on later calls.
     */
    Dialog dlgLoading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SharedPreferences pref = getActivity().getSharedPreferences(
                "Bargain", Context.MODE_PRIVATE);
        user_Id = pref.getString("UserId", "0");
        // Only the exact value "English" selects English; any other value selects Arabic.
        language = pref.getString("Language", "English");

        // Both the name and the id are read only when a name is present; an id passed without a
        // name is not read.
        if (getArguments().getString("CategoryName")!= null) {
            category_Name = getArguments().getString("CategoryName");
            category_Id = getArguments().getString("CategoryId");

            Log.v("Category_Name", category_Name);
        }

        // A kept rootView is returned as-is, so a return from the back stack neither re-inflates
        // nor re-requests.
        if (rootView == null) {
            if(language.equals("English")) {
                // Reuses the first-level layouts, so backBtn, lblCategoryTitle and
                // category_recyclerView must exist in both.
                rootView = inflater.inflate(R.layout.category_1_fragment, container, false);
            }
            else
            {
                rootView = inflater.inflate(R.layout.category_1_fragment_ar, container, false);
            }
            // idMappings must run before the listeners and the request, because both use the views
            // it finds.
            idMappings();
            setOnClickListeners();
            loadSubCategoriesData();
        }


        return rootView;
    }

    private void idMappings()
    {
        backBtn = (Button)rootView.findViewById(R.id.backBtn);

        lblCategoryTitle = (TextView) rootView.findViewById(R.id.lblCategoryTitle);
        lblCategoryTitle.setText(category_Name);

        category_recyclerView = (RecyclerView) rootView.findViewById(R.id.category_recyclerView);

        category_recyclerView = (RecyclerView) rootView.findViewById(R.id.category_recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(context,4);
        category_recyclerView.setLayoutManager(layoutManager);
        // The span count passed here must match the 4 columns above for the spacing arithmetic to
        // line up.
        category_recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(10), true));
        category_recyclerView.setItemAnimator(new DefaultItemAnimator());
        category_recyclerView.setNestedScrollingEnabled(false);
    }

    private void setOnClickListeners()
    {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Without a connection, only the no-internet message is shown; otherwise the id is sent as
     * form field "subcatid".
     */
    private void loadSubCategoriesData() {
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("subcatid", category_Id);

            client.post(BargainUtil.SUB_SUB_CATEGORIES_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headerArray, byte[] response) {
                    // Dismissing before the isAdded check closes the dialog even after detach; the
                    // check prevents resource access on a detached fragment.
                    hideLoading();
                    if (!isAdded()) return;
                    String strResp = new String(response);
                    Log.d("onSuccess", strResp);
                    try {
                        JSONObject json = new JSONObject(strResp);
                        // Any value other than 1 shows the generic error; a missing key or bad
                        // JSON goes to the catch.
                        int success = json.getInt("success");
                        if (success == 1) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // "" + value stringifies numbers and strings alike; a missing key
                                // throws and stops the loop with earlier items kept.
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String parentCategory = "" + jsonArray.getJSONObject(i).get("parent_category");
                                String subCategoryName = "" + jsonArray.getJSONObject(i).get("subcatname");
                                String subCategoryNameEN = "" + jsonArray.getJSONObject(i).get("caption");
                                String subCategoryNameAr = "" + jsonArray.getJSONObject(i).get("subcatnamear");
                                String subCategoryNameArAR = "" + jsonArray.getJSONObject(i).get("captionar");
                                String catImage = "" + jsonArray.getJSONObject(i).get("image");
                                String isSubCategory = "" + jsonArray.getJSONObject(i).get("subcat");

                                // The constructor takes the image before the Arabic names, not in
                                // read order.
                                categoryDetails = new Category_2_Details(id, parentCategory, subCategoryName, subCategoryNameEN,catImage,subCategoryNameAr,subCategoryNameArAR,isSubCategory);
                                category_arraylist.add(categoryDetails);
                            }

                            categoryAdapter = new Category_2_Adapter(getActivity(), category_arraylist);
                            category_recyclerView.setAdapter(categoryAdapter);

                            categoryAdapter.setOnClickListener(new Category_2_Adapter.ClickListener() {
                                @Override
                                public void OnItemClick(int pos, View v) {

                                        // At this level there is no subcat check: every tile opens
                                        // ProductsListFragment with only its id.
                                        Fragment fragment = new ProductsListFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("CategoryId", category_arraylist.get(pos).getId().toString());
                                        // The transaction joins the back stack, so Back returns to
                                        // this grid.
                                        fragment.setArguments(bundle);
                                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                }
                            });
                        }
                        else {
                            // A non-1 success value shows the localized generic error.
                            if(language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        // Shown for parse failures, including a missing field in one item.
                        if(language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int status, Header[] headerArray, byte[] errorResponse, Throwable e) {
                    // On failure the dialog is closed first, then the error is shown only while
                    // attached.
                    hideLoading();
                    if (!isAdded()) return;
                    if(language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            // No request and no loading dialog in this branch.
            if(language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call creates the dialog; later calls re-show the same one.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    /**
     * Depends on showLoading having run, which the request flow guarantees.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * Scales dp by display density and rounds, e.g. 10 dp at density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Gives every column the same total inset so cells stay equal width while the gaps stay even.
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
            // The adapter position sets the column via modulo, e.g. position 5 of 4 columns is
            // column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // For spacing 10 and 4 columns, integer division gives left/right 10/2, 8/5, 5/7,
                // 3/10; touching pairs sum to 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // The first row takes the top gap and every item a bottom gap, giving spacing
                // between rows and at both ends.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Outer edges get 0 here, e.g. column 0 is 0/8 and column 3 is 7/0 for spacing 10.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
