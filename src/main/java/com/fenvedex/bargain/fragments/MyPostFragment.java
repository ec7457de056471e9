/*
 * Shows the signed-in user's own posts in a single-column list fetched from the server, lets a
 * post be deleted, and opens a post's detail screen once location permission is held. onCreateView
 * reads the user id and language from shared preferences, inflates the English or Arabic layout
 * once, wires the views and starts the fetch. The fetch callback rebuilds product_arraylist and a
 * fresh MyPostsAdapter; tapping an item stores its id in add_Id and then runs the permission check
 * that navigates. deletePost sends an id and, on success, repeats the fetch so the list reflects
 * the removal. Failures end in an error dialog in the chosen language while the fragment is still
 * attached.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.MyPostsAdapter;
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

public class MyPostFragment extends Fragment implements View.OnClickListener,
        pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Kept across onCreateView calls so the view, list setup and data load are built only the
     * first time this instance creates its view.
     */
    View rootView;
    ProductListDetails productDetails;
    Bundle savedInstanceState;
    Context context;
    Dialog dlgLoading = null;
    /**
     * Backing list handed to each new MyPostsAdapter; it is cleared and refilled in place, and
     * item positions from the adapter index into it.
     */
    ArrayList<ProductListDetails> product_arraylist = new ArrayList<>();
    MyPostsAdapter myPostsAdapter;
    String user_Id,language;
    Button backBtn;
    TextView lblDealersName;
    RecyclerView my_post_recyclerView;
    /**
     * Id of the last tapped post; set just before permission_for_location so the detail screen,
     * including one opened after a later permission grant, receives that id.
     */
    String add_Id;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With no saved user, "0" is sent as postedby. Any language value other than "English"
        // selects the Arabic layout and messages.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId","0");
        language = sharedPreferences.getString("Language","English");

        // On a later onCreateView for the same instance, such as when this fragment comes back
        // from the back stack, the cached view is returned as is, so neither the layout language
        // nor the list is refreshed.
        if (rootView == null) {

            if(language.equals("English")){
                rootView = inflater.inflate(R.layout.my_post_fragment, container, false);
            }else {
                rootView = inflater.inflate(R.layout.my_post_fragment_ar, container, false);
            }

            idMappings();
            setOnClickListeners();
            loadProductsData();
        }
        return rootView;
    }

    /**
     * Must run after rootView is inflated. Sets up a one-column grid whose spacing is 10dp
     * converted to pixels, and turns off nested scrolling for the list.
     */
    private void idMappings() {
        backBtn = rootView.findViewById(R.id.backBtn);
        lblDealersName = rootView.findViewById(R.id.lblDealersName);
        my_post_recyclerView = rootView.findViewById(R.id.my_post_recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        my_post_recyclerView.setLayoutManager(gridLayoutManager);
        my_post_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        my_post_recyclerView.setItemAnimator(new DefaultItemAnimator());
        my_post_recyclerView.setNestedScrollingEnabled(false);
    }

    private void setOnClickListeners(){
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only backBtn is registered with this listener; it hands off to the activity's back
        // handling.
        switch (v.getId()){
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;
        }
    }

    private void loadProductsData() {

        // Without a connection no request is made, the loading dialog is not shown, and only the
        // no-internet message appears.
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("postedby", user_Id);

            client.post(BargainUtil.MY_POSTS_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Dismissed before the isAdded check so the dialog closes even if the fragment
                    // has left its activity; past that check getActivity and getString are usable.
                    hideLoading();
                    if (!isAdded()) return;
                    // Decodes the body with the platform default charset.
                    String resp = new String(response);
                    Log.d("onSuccess", resp);
                    try {
                        final JSONObject jsonObject = new JSONObject(resp);
                        // getInt throws JSONException if "success" is missing or not numeric,
                        // which lands in the catch below and shows the generic error.
                        if (jsonObject.getInt("success") == 1) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Cleared before refilling so a reload after a deletion does not
                            // duplicate rows.
                            product_arraylist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String _Id, cat_Id, post_Name, model, image1, image2, image3, image4, image5, video, price, _area, governorate, country, latitudes,
                                        longitudes, postedby, usertype, description, showphone, cansendmsg, postedon, noofviews, categoriespath, _package;

                                // Prefixing "" turns any JSON value into a string: a number 42
                                // becomes "42" and a JSON null becomes "null". A missing key makes
                                // get throw, which abandons the whole list and shows the generic
                                // error.
                                _Id = "" + jsonArray.getJSONObject(i).get("id");
                                cat_Id = "" + jsonArray.getJSONObject(i).get("catid");
                                post_Name = "" + jsonArray.getJSONObject(i).get("postname");
                                model = "" + jsonArray.getJSONObject(i).get("model");
                                image1 = "" + jsonArray.getJSONObject(i).get("image1");
                                image2 = "" + jsonArray.getJSONObject(i).get("image2");
                                image3 = "" + jsonArray.getJSONObject(i).get("image3");
                                image4 = "" + jsonArray.getJSONObject(i).get("image4");
                                image5 = "" + jsonArray.getJSONObject(i).get("image5");
                                video = "" + jsonArray.getJSONObject(i).get("video");
                                price = "" + jsonArray.getJSONObject(i).get("price");
                                _area = "" + jsonArray.getJSONObject(i).get("area");
                                governorate = "" + jsonArray.getJSONObject(i).get("governorate");
                                country = "" + jsonArray.getJSONObject(i).get("country");
                                latitudes = "" + jsonArray.getJSONObject(i).get("latitudes");
                                longitudes = "" + jsonArray.getJSONObject(i).get("longitudes");
                                postedby = "" + jsonArray.getJSONObject(i).get("postedby");
                                usertype = "" + jsonArray.getJSONObject(i).get("usertype");
                                description = "" + jsonArray.getJSONObject(i).get("description");
                                showphone = "" + jsonArray.getJSONObject(i).get("showphone");
                                cansendmsg = "" + jsonArray.getJSONObject(i).get("cansendmsg");
                                postedon = "" + jsonArray.getJSONObject(i).get("postedon");
                                noofviews = "" + jsonArray.getJSONObject(i).get("noofviews");
                                categoriespath = "" + jsonArray.getJSONObject(i).get("categoriespath");
                                _package = "" + jsonArray.getJSONObject(i).get("package");

                                // Arguments are positional, so their order here must match the
                                // ProductListDetails constructor.
                                productDetails = new ProductListDetails(_Id, cat_Id, post_Name, model, image1, image2, image3,
                                        image4, image5, video, price, _area, governorate, country, latitudes, longitudes, postedby,
                                        usertype, description, showphone, cansendmsg, postedon, noofviews, categoriespath, _package);
                                product_arraylist.add(productDetails);
                            }

                            // A new adapter is built on each load rather than notifying the old
                            // one, so the click listener has to be attached again to each new
                            // instance.
                            myPostsAdapter = new MyPostsAdapter(getActivity(), product_arraylist,MyPostFragment.this);
                            my_post_recyclerView.setAdapter(myPostsAdapter);

                            myPostsAdapter.setOnClickListener(new MyPostsAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    // position indexes product_arraylist, the same list the
                                    // adapter displays.
                                    add_Id = product_arraylist.get(position).get_Id();
                                    permission_for_location();
                                }
                            });

                        } else if(jsonObject.getInt("success") == 0) {

                            // A success of 0 means the user has no posts; the empty adapter set
                            // below replaces any rows left from an earlier load, for example after
                            // the last post is deleted.
                            if(language.equals("English")){
                                General.showErrorDialog(getActivity(),"No posts found");
                            }else {
                                General.showErrorDialog(getActivity(),"لم يتم العثور على أية منشورات");
                            }

                            product_arraylist.clear();
                            myPostsAdapter = new MyPostsAdapter(getActivity(), product_arraylist,MyPostFragment.this);
                            my_post_recyclerView.setAdapter(myPostsAdapter);
                        }
                        else {

                            // Any other success value gets the generic error and leaves the
                            // current list untouched.
                            if (language.equals("English")){
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")){
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }else {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                    // Network errors and non-2xx responses arrive here; the response body is not
                    // read.
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English")){
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }else {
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
     * Asks the server to delete the post with this id while the loading dialog shows; on success
     * the list is fetched again, which shows the loading dialog a second time.
     */
    public void deletePost(String addId){
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("adid", addId);

            client.post(BargainUtil.DELETE_ADD_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    hideLoading();
                    if (!isAdded()) return;
                    String resp = new String(response);
                    Log.d("onSuccess", resp);
                    try {
                        final JSONObject jsonObject = new JSONObject(resp);

                        // The delete response carries its status inside a string field "output"
                        // holding JSON text, for example {"output":"{\"success\":1}"}, so it is
                        // parsed twice; getString throws if "output" is absent, which leads to the
                        // generic error.
                        String output = jsonObject.getString("output");
                        JSONObject jsonObject1 = new JSONObject(output);

                        if (jsonObject1.getInt("success") == 1) {
                            // The reload refreshes the rows and also covers the case where no
                            // posts remain.
                            loadProductsData();
                        }else {
                            if (language.equals("English")){
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")){
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }else {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English")){
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }else {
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
     * The dialog is created on first use and reused afterwards, so successive requests show the
     * same instance.
     */
    private void showLoading() {
        if (dlgLoading == null)
            dlgLoading = General.showLoading(getActivity());
        else
            dlgLoading.show();
    }

    /**
     * Each call follows a showLoading in the same request flow, which has already set dlgLoading.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * Adds spacing around items of a grid with spanCount columns, sharing each gap between
     * neighbours so columns stay equal in width; with includeEdge the outer edges also get the
     * full spacing.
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
                // With spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column 1
                // gets 30 - 30/3 = 20 and 2*30/3 = 20, column 2 gets 10 and 30, so each item's
                // insets sum to 40 and every gap is 30. Division is integer and truncates. With
                // this fragment's spanCount of 1, both sides get the full spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset while every row gets a bottom one, so rows
                // end up exactly one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, gaps appear only between columns and rows: spanCount 3 and
                // spacing 30 give column 0 left 0 and right 20, column 1 left 10 and right 10,
                // column 2 left 20 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /  spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Scales by display density and rounds, e.g. 10dp at density 2.75 is 27.5, which rounds to 28
     * px.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Once EasyPermissions sees every permission for REQUEST_LOCATION_PERMISSION granted, it calls
     * this method again, which then takes the navigation branch using the add_Id stored earlier.
     */
    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    public void permission_for_location() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // Both fine and coarse location must be held to navigate.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            Fragment fragment = new ProductDescriptionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("AddId",add_Id);
            fragment.setArguments(bundle);
            // The cast requires the host activity to be MainActivity. The detail fragment replaces
            // whatever is in content_frame and the transaction joins the back stack, so back
            // returns to this list.
            FragmentManager fragmentManager = ((MainActivity) getActivity()).getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame,fragment).addToBackStack(null).commit();
        } else {
            // Shows the rationale string when needed and requests both permissions; nothing
            // navigates until the result comes back.
            EasyPermissions.requestPermissions(this, getString(R.string.permission_location),REQUEST_LOCATION_PERMISSION, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // re-run the annotated method above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, MyPostFragment.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Only logs; the navigation after a grant comes from the annotation on
        // permission_for_location.
        Log.d("Language", "onPermissionsGranted:" + requestCode + ":" + list.size());
    }

    /**
     * A denial leaves the user on this list with no message.
     */
    @Override
    public void onPermissionsDenied(int i, @NonNull List<String> list) {

    }

    /**
     * The request and the annotation must share this value for the method to be called again after
     * a grant.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;
}
