/*
 * Shows the signed-in user's favourite ads in a two-column grid loaded from the server, and opens
 * an ad's detail screen once location permission is held. onCreateView reads the user id and
 * language from the "Bargain" preferences, inflates an English or Arabic layout once, wires the
 * grid and back button, and starts the favourites request. The parsed items go into
 * product_arraylist, which is handed to a fresh adapter after each load; tapping an item stores
 * its id in add_Id and calls permission_for_location. That method either navigates or asks for
 * permissions, and EasyPermissions calls it again after they are granted. removeFromFavorite posts
 * a removal and, on success, reloads the whole list.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.MyFavoritesAdapter;
import com.fenvedex.bargain.parser.MyFavouritesDetails;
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

/**
 * Receives clicks for the back button and EasyPermissions callbacks for the location request.
 */
public class MyFavouritesFragment extends Fragment implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    View rootView;
    Context context;
    Button backBtn;
    TextView lblDealersName;
    /**
     * Created on the first showLoading call and reused after that, so at most one loading dialog
     * belongs to this fragment.
     */
    Dialog dlgLoading = null;

    RecyclerView my_favourites_recyclerView;
    MyFavoritesAdapter favoritesAdapter;
    MyFavouritesDetails productDetails;
    /**
     * Kept as a single list instance that each load clears and refills; the adapter and the item
     * click handler both index into it.
     */
    ArrayList<MyFavouritesDetails> product_arraylist = new ArrayList<MyFavouritesDetails>();
    String language;
    android.os.Bundle savedInstanceState;
    String user_Id;
    /**
     * Ad id of the last tapped item, kept as a field because permission_for_location may run
     * later, after the permission dialog returns, and reads it then.
     */
    String add_Id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read each time the view is requested. UserId defaults to "0" and Language to "English",
        // and any value other than exactly "English" selects the Arabic layout and messages.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language", "English");
        // The inflated view is kept in rootView, so when the fragment comes back from the back
        // stack the cached view is returned and neither the setup nor the favourites request runs
        // again.
        if (rootView == null) {
            if(language.equals("English")){
                rootView = inflater.inflate(R.layout.my_favourites_fragment, container, false);
            }else{
                rootView = inflater.inflate(R.layout.my_favourites_fragment_ar, container, false);
            }
            idMappings();
            setOnClickListeners();
            loadProductsData();
        }
        return rootView;
    }

    private void idMappings() {
        backBtn = (Button) rootView.findViewById(R.id.backBtn);
        lblDealersName = (TextView) rootView.findViewById(R.id.lblDealersName);
        my_favourites_recyclerView = (RecyclerView) rootView.findViewById(R.id.my_favourites_recyclerView);
        // Two columns; the decoration below must get the same span count, because it derives each
        // item's column as position % spanCount.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        my_favourites_recyclerView.setLayoutManager(mLayoutManager);
        // dpToPx converts the 10dp gutter to pixels for the current screen density, so the spacing
        // looks the same across densities.
        my_favourites_recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        my_favourites_recyclerView.setItemAnimator(new DefaultItemAnimator());
        my_favourites_recyclerView.setNestedScrollingEnabled(false);
    }

    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            // Hands back handling to the activity, which normally pops this fragment off the back
            // stack.
            getActivity().onBackPressed();
        }
    }

    /**
     * Sends userid to the favourites endpoint. Server code 1 rebuilds the list and adapter, 0
     * means no favourites and shows an empty grid with a message, and any other code or malformed
     * JSON shows the generic error. Without a connection no request is sent.
     */
    private void loadProductsData() {
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("userid", user_Id);
            client.post(BargainUtil.MY_FAVOURITE_POSTS_URL, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The dialog is dismissed before the isAdded check so it never stays up. After
                    // that check, getActivity and getString are only used while the fragment is
                    // attached.
                    hideLoading();
                    if (!isAdded()) return;
                    String res = new String(response);
                    Log.d("onSuccess", res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // getInt throws JSONException when "success" is missing or not numeric,
                        // which sends control to the catch block's generic error.
                        int status_code = jsonObject.getInt("success");
                        if (status_code == 1) {
                            // Cleared first so that a reload, for example after a removal,
                            // replaces the items instead of appending duplicates.
                            product_arraylist.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Prefixing "" turns any JSON value into text: the number 42
                                // becomes "42" and a JSON null becomes "null". get throws
                                // JSONException if a key is absent, which stops parsing of the
                                // whole response.
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String catid = "" + jsonArray.getJSONObject(i).get("catid");
                                String postname = "" + jsonArray.getJSONObject(i).get("postname");
                                String model = "" + jsonArray.getJSONObject(i).get("model");
                                String image1 = "" + jsonArray.getJSONObject(i).get("image1");
                                String image2 = "" + jsonArray.getJSONObject(i).get("image2");
                                String image3 = "" + jsonArray.getJSONObject(i).get("image3");
                                String image4 = "" + jsonArray.getJSONObject(i).get("image4");
                                String image5 = "" + jsonArray.getJSONObject(i).get("image5");
                                String video = "" + jsonArray.getJSONObject(i).get("video");
                                String price = "" + jsonArray.getJSONObject(i).get("price");
                                String area = "" + jsonArray.getJSONObject(i).get("area");
                                String governorate = "" + jsonArray.getJSONObject(i).get("governorate");
                                String country = "" + jsonArray.getJSONObject(i).get("country");
                                String latitudes = "" + jsonArray.getJSONObject(i).get("latitudes");
                                String longitudes = "" + jsonArray.getJSONObject(i).get("longitudes");
                                String postedby = "" + jsonArray.getJSONObject(i).get("postedby");
                                String usertype = "" + jsonArray.getJSONObject(i).get("usertype");
                                String description = "" + jsonArray.getJSONObject(i).get("description");
                                String showphone = "" + jsonArray.getJSONObject(i).get("showphone");
                                String cansendmsg = "" + jsonArray.getJSONObject(i).get("cansendmsg");
                                String postedon = "" + jsonArray.getJSONObject(i).get("postedon");
                                String noofviews = "" + jsonArray.getJSONObject(i).get("noofviews");
                                String categoriespath = "" + jsonArray.getJSONObject(i).get("categoriespath");
                                String pkg = "" + jsonArray.getJSONObject(i).get("package");
                                // Arguments are positional and must follow exactly the order of
                                // the keys read above.
                                productDetails = new MyFavouritesDetails(id, catid, postname, model,
                                        image1, image2, image3, image4, image5, video, price, area,
                                        governorate, country, latitudes, longitudes, postedby, usertype,
                                        description, showphone, cansendmsg, postedon, noofviews, categoriespath, pkg);
                                product_arraylist.add(productDetails);
                            }
                            // A new adapter is built for every successful load. It is given this
                            // fragment so it can call back into it.
                            favoritesAdapter = new MyFavoritesAdapter(getActivity(), product_arraylist, MyFavouritesFragment.this);
                            my_favourites_recyclerView.setAdapter(favoritesAdapter);
                            favoritesAdapter.setOnClickListener(new MyFavoritesAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    // position is an index into product_arraylist, the same list
                                    // this adapter was built from.
                                    add_Id = product_arraylist.get(position).get_Id();
                                    permission_for_location();
                                }
                            });
                        } else if (status_code == 0) {
                            product_arraylist.clear();
                            if(language.equals("English"))
                                General.showErrorDialog(getActivity(), "No favorites");
                            else
                                General.showErrorDialog(getActivity(), "لا مفضلات");
                            // An adapter over the now-empty list replaces the old one, so items
                            // from an earlier load disappear from the grid.
                            favoritesAdapter = new MyFavoritesAdapter(getActivity(), product_arraylist, MyFavouritesFragment.this);
                            my_favourites_recyclerView.setAdapter(favoritesAdapter);
                        } else {
                            if(language.equals("English"))
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            else
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    } catch (JSONException e) {
                        if(language.equals("English"))
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        else
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    hideLoading();
                    if (!isAdded()) return;
                    if(language.equals("English"))
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    else
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                }
            });
        } else {
            if(language.equals("English"))
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            else
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
        }
    }

    /**
     * Public so that code holding this fragment, such as the adapter, can remove an ad. It sends
     * the user id and the ad id to the removal endpoint.
     */
    public void removeFromFavorite(String adId) {
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams requestParams = new RequestParams();
            requestParams.put("userid", user_Id);
            requestParams.put("adid", adId);
            client.post(BargainUtil.REMOVE_FAVORITE_URL, requestParams, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    hideLoading();
                    if (!isAdded()) return;
                    String res = new String(response);
                    Log.d("onSuccess", res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int status_code = jsonObject.getInt("success");
                        if (status_code == 1) {
                            // The list is fetched again from the server rather than edited
                            // locally, so the grid always shows what the server holds after the
                            // removal.
                            loadProductsData();
                        } else {
                            if(language.equals("English"))
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            else
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    } catch (JSONException e) {
                        if(language.equals("English"))
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        else
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    hideLoading();
                    if (!isAdded()) return;
                    if(language.equals("English"))
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    else
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                }
            });
        } else {
            if(language.equals("English"))
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            else
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
        }
    }

    /**
     * The first call keeps the dialog returned by General.showLoading, and later calls re-show
     * that same instance instead of creating another.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    /**
     * dismiss keeps the dialog object, so showLoading can show it again.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * Adds gutters around grid cells so that every cell ends up the same width and the gaps
     * between cells match the outer margins.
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
            // Column from the adapter position: with two columns, positions 0, 2, 4 are column 0
            // and positions 1, 3, 5 are column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The left and right insets split the spacing so each cell loses the same total
                // width. With spanCount 2 and spacing 20, column 0 gets left 20 and right 10, and
                // column 1 gets left 10 and right 20. The outer edges are therefore 20 and the
                // middle gap is 10 + 10 = 20. Integer division rounds down.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top inset. Every item gets a bottom inset, so each row
                // is separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides stay flush. With spanCount 2 and spacing 20,
                // column 0 gets left 0 and right 10, column 1 gets left 10 and right 0, and only
                // rows after the first get a top inset.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        // applyDimension scales by the display density, and the result is rounded to whole pixels.
        // For example, 10dp at density 2.0 gives 20px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private static final int REQUEST_LOCATION_PERMISSION = 0;
    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    public void permission_for_location() {
        // Both fine and coarse location must be held before the detail screen is opened.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            Fragment fragment = new ProductDescriptionFragment();
            Bundle args = new Bundle();
            args.putString("AddId", add_Id);
            fragment.setArguments(args);
            // The host activity is cast to MainActivity, so this fragment must be hosted by
            // MainActivity.
            FragmentManager fragmentManager = ((MainActivity) getActivity()).getSupportFragmentManager();
            // Replaces the content of content_frame and adds the transaction to the back stack, so
            // pressing back returns here and the cached rootView is reused without reloading.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        } else {
            // Shows the permission_location rationale if needed and requests both permissions
            // under REQUEST_LOCATION_PERMISSION.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_location), REQUEST_LOCATION_PERMISSION, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which dispatches it to the callbacks below and to
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs the grant. Navigation happens through the re-invoked annotated method, not
        // here.
        Log.d("Language","onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * A denial leaves the screen as it is and does not open the tapped ad.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {}
}
