/*
 * Shows one level of subcategories for a category in a four-column grid, and opens the next screen
 * when a tile is tapped. onCreateView reads the language and user id from the "Bargain"
 * preferences and the category id and name from the arguments. On the first call only, it inflates
 * the English or Arabic layout, wires the views and back button, and posts the category id to the
 * subcategories endpoint. The success callback fills category_arraylist, sets the adapter and
 * attaches a click listener that replaces the content frame with Category_2_Fragment when the
 * item's subcat value is "1", or with ProductsListFragment otherwise. A loading dialog is shown
 * before the request and dismissed in both callbacks, and each message is picked in English or
 * Arabic by the same language value.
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
import com.fenvedex.bargain.adapters.Category_1_Adapter;
import com.fenvedex.bargain.parser.Category_1_Details;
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
 * The fragment is its own click listener, so the back button is routed through onClick.
 */
public class Category_1_Fragment extends Fragment implements View.OnClickListener{
    Context context;
    View rootView;
    Bundle savedInstanceState;
    Button backBtn;
    RecyclerView category_recyclerView;
    TextView lblCategoryTitle;
    /**
     * language is compared only against the exact string "English"; any other stored value selects
     * the Arabic layout and Arabic messages.
     */
    String user_Id,language,category_Id, category_Name;

    Category_1_Adapter categoryAdapter;
    Category_1_Details categoryDetails;
    /**
     * Kept as a field so the item click listener can read the tapped entry by adapter position;
     * each successful response appends to it.
     */
    ArrayList<Category_1_Details> category_arraylist = new ArrayList<>();

    /**
     * Created on the first showLoading call and reused afterwards.
     */
    Dialog dlgLoading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If a key is absent, the user id defaults to "0" and the language to "English".
        SharedPreferences pref = getActivity().getSharedPreferences(
                "Bargain", Context.MODE_PRIVATE);
        user_Id = pref.getString("UserId", "0");
        language = pref.getString("Language", "English");

        // Requires arguments to be set; each key is copied only when present, so a missing key
        // leaves the field as it was (null on first creation).
        if (getArguments().getString("CategoryId")!= null) {
            category_Id = getArguments().getString("CategoryId");
            Log.v("CategoryId", category_Id);
        }

        if (getArguments().getString("CategoryName")!= null) {
            category_Name = getArguments().getString("CategoryName");
            Log.v("CategoryName", category_Name);
        }

        // rootView survives across onCreateView calls, so returning from the back stack reuses the
        // built view without inflating again or repeating the request.
        if (rootView == null) {
            if(language.equals("English")) {
                rootView = inflater.inflate(R.layout.category_1_fragment, container, false);
            }
            else
            {
                rootView = inflater.inflate(R.layout.category_1_fragment_ar, container, false);
            }
            // Order matters: idMappings must run first because setOnClickListeners needs backBtn
            // and the request callback sets the adapter on category_recyclerView.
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
        // Relies on category_Name having been read from the arguments before idMappings runs.
        lblCategoryTitle.setText(category_Name);

        category_recyclerView = (RecyclerView) rootView.findViewById(R.id.category_recyclerView);

        // Four columns; the decoration below gets the same span count, so its column arithmetic
        // matches the grid.
        GridLayoutManager layoutManager = new GridLayoutManager(context,4);
        category_recyclerView.setLayoutManager(layoutManager);
        // dpToPx(10) gives the gap in pixels for the screen density, e.g. 30 px at density 3.0.
        category_recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(10), true));
        category_recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps the grid out of nested scrolling with any scrolling parent.
        category_recyclerView.setNestedScrollingEnabled(false);
    }

    private void setOnClickListeners()
    {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered here, matched by id.
        if (v.getId() == R.id.backBtn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * When General.hasConnection is false, no request is sent and only the no-internet message is
     * shown; otherwise the id is posted as form field "catid".
     */
    private void loadSubCategoriesData() {
        if (General.hasConnection(getActivity())) {
            // Shown before the post; both callbacks dismiss it.
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("catid", category_Id);

            client.post(BargainUtil.SUB_CATEGORIES_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headerArray, byte[] response) {
                    // The dialog is dismissed before the isAdded check so it closes even if the
                    // fragment has been detached; the check then stops getString and getActivity
                    // use after detach.
                    hideLoading();
                    if (!isAdded()) return;
                    String strResp = new String(response);
                    Log.d("onSuccess", strResp);
                    try {
                        JSONObject json = new JSONObject(strResp);
                        // Only a "success" value of 1 leads to parsing; any other value shows the
                        // generic error, and a missing key or non-JSON body throws into the catch
                        // below.
                        int success = json.getInt("success");
                        if (success == 1) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Prefixing "" turns any JSON value into a string, e.g. the number
                                // 12 becomes "12"; a missing key makes get throw JSONException,
                                // which ends the loop while items already added stay in the list.
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String parentCategory = "" + jsonArray.getJSONObject(i).get("parent_category");
                                String subCategoryName = "" + jsonArray.getJSONObject(i).get("subcatname");
                                String subCategoryNameEN = "" + jsonArray.getJSONObject(i).get("caption");
                                String subCategoryNameAr = "" + jsonArray.getJSONObject(i).get("subcatnamear");
                                String subCategoryNameArAR = "" + jsonArray.getJSONObject(i).get("captionar");
                                String catImage = "" + jsonArray.getJSONObject(i).get("image");
                                String isSubCategory = "" + jsonArray.getJSONObject(i).get("subcat");

                                // The constructor takes catImage before the two Arabic names, not
                                // in the order they are read above.
                                categoryDetails = new Category_1_Details(id, parentCategory, subCategoryName, subCategoryNameEN,catImage,subCategoryNameAr,subCategoryNameArAR,isSubCategory);
                                category_arraylist.add(categoryDetails);
                            }

                            // The adapter is built once after the loop and is given the same list
                            // the click listener reads.
                            categoryAdapter = new Category_1_Adapter(getActivity(), category_arraylist);
                            category_recyclerView.setAdapter(categoryAdapter);

                            categoryAdapter.setOnClickListener(new Category_1_Adapter.ClickListener() {
                                @Override
                                public void OnItemClick(int pos, View v) {

                                    // The subcat value is compared as the string "1"; the
                                    // concatenation above makes a JSON number 1 and a string "1"
                                    // both match.
                                    if(category_arraylist.get(pos).getSubCategory().equals("1")) {
                                        Fragment fragment = new Category_2_Fragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("CategoryId", category_arraylist.get(pos).getId().toString());
                                        // The name handed to the next screen, which it shows as
                                        // its title, is chosen by the same language rule.
                                        if(language.equals("English"))
                                        {
                                            bundle.putString("CategoryName", category_arraylist.get(pos).getSubCategoryName().toString());
                                        }
                                        else
                                        {
                                            bundle.putString("CategoryName", category_arraylist.get(pos).getSubCategoryNameAR().toString());
                                        }

                                        // The replace is added to the back stack, so Back returns
                                        // here and the kept rootView is reused.
                                        fragment.setArguments(bundle);
                                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                    }
                                    else
                                    {
                                        // The product list gets only the category id, not a name.
                                        Fragment fragment = new ProductsListFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("CategoryId", category_arraylist.get(pos).getId().toString());
                                        fragment.setArguments(bundle);
                                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
                                    }
                                }
                            });
                        }
                        else {
                            // A response whose success value is not 1 shows the same localized
                            // generic error as a parse failure.
                            if(language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors, including a missing field in any item, end up here.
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
                    // Network or HTTP failure: the dialog is dismissed, then the localized generic
                    // error is shown if still attached.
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
            // No request is made and no loading dialog is shown in this branch.
            if(language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call creates and shows the dialog through General.showLoading; later calls show
     * the same instance again.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    /**
     * Relies on dlgLoading set by showLoading; it is called only from callbacks of a request
     * started after showLoading.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * applyDimension multiplies dp by the display density, and Math.round takes the nearest whole
     * pixel.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits one spacing value across neighbouring cells so the gaps between columns all equal
     * spacing.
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
            // For example, position 6 in a 4-column grid is column 2.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 10 and 4 columns, using integer division, left and right are 10/2,
                // 8/5, 5/7, 3/10 for columns 0 to 3. Each touching right+left pair sums to 10, and
                // both outer edges get 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; every item gets a bottom gap, so rows are
                // spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, columns 0 to 3 get left/right 0/8, 2/5, 5/2, 7/0 for spacing 10,
                // and only rows after the first get a top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
