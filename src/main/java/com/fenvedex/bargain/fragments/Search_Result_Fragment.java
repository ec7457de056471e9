/*
 * Runs one search for the term passed in under "SearchedName" and lists the matching products. On
 * first view creation it POSTs the term as "search" to SEARCH_RESULTS_URL, turns each object of
 * the reply's "data" array into a ProductListDetails in product_arraylist, and binds that list to
 * the recycler view through SearchResultAdapter. Tapping a product stores its id in add_Id and
 * goes through permission_for_location. That method opens a ProductDescriptionFragment with the id
 * under "AddId" once both location permissions are held, or asks for them first. Failed requests,
 * lost connections and replies without success 1 end in an error dialog, mostly chosen from the
 * plain or the _ar string resource by the stored language.
 */
package com.fenvedex.bargain.fragments;

import android.Manifest;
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
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.SearchResultAdapter;
import com.fenvedex.bargain.parser.ProductListDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class Search_Result_Fragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    View rootView;
    Context context;
    Bundle savedInstanceState;
    Button backBtn;
    EditText searchEdit;
    RecyclerView search_item_recyclerView;
    Dialog dlgLoading = null;
    /**
     * The term sent to the server; it is taken from the arguments and kept in the field across
     * view creation.
     */
    String search_item;
    /**
     * Filled only by the success handler and cleared before each request, so a repeated load does
     * not stack duplicate products.
     */
    ArrayList<ProductListDetails> product_arraylist = new ArrayList<>();
    ProductListDetails productDetails;
    SearchResultAdapter searchResultAdapter;
    /**
     * add_Id carries the tapped product's id from the click listener into permission_for_location,
     * which takes no arguments.
     */
    String user_Id, language, add_Id;
    private static final int REQUEST_LOCATION_PERMISSION = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //User data from prefs
        SharedPreferences prefs = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");

        // getArguments() must not be null here; both calls in Search_Fragment set a bundle. If the
        // key is missing, search_item keeps what it held before, which is null on the first pass.
        if (getArguments().getString("SearchedName") != null) {
            search_item = getArguments().getString("SearchedName");
            Log.v("search_item", search_item);
        }

        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflation, setup and the search request happen only when no cached view exists, so
            // returning from a product page reuses the loaded list instead of querying again.
            rootView = inflater.inflate(R.layout.search_result_fragment, container, false);

            //Id mappings
            idMappings();

            //OnClick listeners
            setOnClickListeners();

            //Search results
            loadProductsData();
        }
        return rootView;
    }

    //Id mappings
    private void idMappings() {
        backBtn = rootView.findViewById(R.id.backBtn);
        search_item_recyclerView = rootView.findViewById(R.id.search_item_recyclerView);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        search_item_recyclerView.setLayoutManager(layoutManager);
        // Ten dp gaps: with one column each card gets that space on the left, the right and below,
        // and the first card also gets it above.
        search_item_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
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
                // Delegates to the host activity's back handling rather than popping the fragment
                // stack here.
                getActivity().onBackPressed();
                break;
        }
    }

    private void loadProductsData() {

        //Network check
        if (General.hasConnection(getActivity())) {
            // Cleared only when a request is really sent; with no connection the earlier list
            // stays as it was.
            product_arraylist.clear();
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The term goes out as the form parameter "search" in the POST body.
            params.put("search", search_item);
            client.post(BargainUtil.SEARCH_RESULTS_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Dismissed before the isAdded check, so the dialog does not stay up if the
                    // user left while the request ran. The check then keeps getString and
                    // getActivity from being used on a detached fragment, where getString throws.
                    hideLoading();
                    if (!isAdded()) return;
                    String result = new String(responseBody);
                    Log.d("onSuccess", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException if "success" is missing or not a number,
                        // which leads to the generic error in the catch block.
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            JSONArray post_json_array = jsonObject.getJSONArray("data");
                            for (int i = 0; i < post_json_array.length(); i++) {

                                // Each field is read with get, which throws when a key is absent,
                                // so one incomplete item sends the whole reply to the catch block
                                // and no adapter is set. Appending "" turns numbers into text and
                                // a JSON null into the string "null".
                                String id = post_json_array.getJSONObject(i).get("id") + "";
                                String catid = post_json_array.getJSONObject(i).get("catid") + "";
                                String postname = post_json_array.getJSONObject(i).get("postname") + "";
                                String model = post_json_array.getJSONObject(i).get("model") + "";
                                String image1 = post_json_array.getJSONObject(i).get("image1") + "";
                                String image2 = post_json_array.getJSONObject(i).get("image2") + "";
                                String image3 = post_json_array.getJSONObject(i).get("image3") + "";
                                String image4 = post_json_array.getJSONObject(i).get("image4") + "";
                                String image5 = post_json_array.getJSONObject(i).get("image5") + "";
                                String video = post_json_array.getJSONObject(i).get("video") + "";
                                String price = post_json_array.getJSONObject(i).get("price") + "";
                                String area = post_json_array.getJSONObject(i).get("area") + "";
                                String governorate = post_json_array.getJSONObject(i).get("governorate") + "";
                                String country = post_json_array.getJSONObject(i).get("country") + "";
                                String latitudes = post_json_array.getJSONObject(i).get("latitudes") + "";
                                String longitudes = post_json_array.getJSONObject(i).get("longitudes") + "";
                                String postedby = post_json_array.getJSONObject(i).get("postedby") + "";
                                String usertype = post_json_array.getJSONObject(i).get("usertype") + "";
                                String description = post_json_array.getJSONObject(i).get("description") + "";
                                String showphone = post_json_array.getJSONObject(i).get("showphone") + "";
                                String cansendmsg = post_json_array.getJSONObject(i).get("cansendmsg") + "";
                                String postedon = post_json_array.getJSONObject(i).get("postedon") + "";
                                String noofviews = post_json_array.getJSONObject(i).get("noofviews") + "";
                                String categoriespath = post_json_array.getJSONObject(i).get("categoriespath") + "";
                                // The JSON key "package" goes into pkg, since package is a Java
                                // keyword and cannot be a variable name.
                                String pkg = post_json_array.getJSONObject(i).get("package") + "";

                                // Constructor arguments follow the order of the reads above,
                                // ending with pkg.
                                productDetails = new ProductListDetails(id, catid, postname, model, image1,
                                        image2, image3, image4, image5, video, price, area, governorate, country, latitudes,
                                        longitudes, postedby, usertype, description, showphone, cansendmsg, postedon,
                                        noofviews, categoriespath, pkg);
                                product_arraylist.add(productDetails);
                            }
                            //Product List View RecyclerView
                            searchResultAdapter = new SearchResultAdapter(getActivity(), product_arraylist);
                            search_item_recyclerView.setAdapter(searchResultAdapter);

                            //Product List View OnItem Click
                            searchResultAdapter.setOnClickListener(new SearchResultAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View view) {
                                    // Kept in the field rather than passed on, because
                                    // EasyPermissions calls permission_for_location again with no
                                    // arguments after a grant, and that call must still find the
                                    // id.
                                    add_Id = product_arraylist.get(position).get_Id();
                                    permission_for_location();
                                }
                            });

                            //No Products Found
                        } else if (jsonObject.getInt("success") == 0) {
                            // success 0 means no matches and shows this fixed English text
                            // whatever the language; any other value falls through to the generic
                            // error.
                            General.showErrorDialog(getActivity(), "No Items Found");
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, a missing key or an array element that is not an object
                        // all end here with the generic error text.
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Reached on network errors and on error status codes; handled like an
                    // unsuccessful reply.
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
                // Without a connection nothing is sent and the loading dialog is not shown.
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    //Show loading
    private void showLoading() {
        // Created on the first request and reused afterwards through show().
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    //Hide loading
    private void hideLoading() {
        // Relies on showLoading having run first; in this class it is only called from the
        // callbacks of a request started right after showLoading.
        dlgLoading.dismiss();
    }

    //Dp to Px
    private int dpToPx(int dp) {
        // The dp value is scaled by the screen density and rounded, so 10 dp at density 3.0
        // becomes 30 px.
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Same spacing rule as the list decoration on the search screen, applied here to the product
     * cards.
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
            // Column is position modulo spanCount; with the single column used here it is always
            // 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 1 and spacing 30 px, left and right are both 30. With spanCount
                // 2, column 0 gets 30/15 and column 1 gets 15/30, so the middle gap is 30 like the
                // outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                // Each row owns the gap beneath it, so rows end up one spacing apart.
                outRect.bottom = spacing; // item bottom
            } else {

                // Edges excluded: the outer sides get 0 and the inner offsets still add up to
                // spacing. For example, spanCount 2 and spacing 30 give 0/15 and 15/0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * EasyPermissions calls this method again by itself once every permission requested with this
     * code is granted, which is why it takes no parameters and reads add_Id from the field.
     */
    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    public void permission_for_location() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // True only when both fine and coarse location are held; the product page then opens at
        // once.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {

            //Product Description Fragment
            Fragment post_description_fragment = new ProductDescriptionFragment();
            Bundle bundle = new Bundle();
            // add_Id is whatever the last tap stored, so a grant that arrives later opens the page
            // for that product.
            bundle.putString("AddId", add_Id);
            post_description_fragment.setArguments(bundle);
            ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, post_description_fragment).addToBackStack(null).commit();

        } else {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this, getString(R.string.permission_location), REQUEST_LOCATION_PERMISSION, perms);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what leads to onPermissionsGranted or
        // onPermissionsDenied and re-runs the annotated permission_for_location; without it a
        // grant would not open the product page.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs the request code and how many permissions were granted; opening the page is
        // left to the annotated method.
        Log.d("Language", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * A denial does nothing, so the user stays on the results list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

}
