/*
 * Shows one dealer's products in a single-column list fetched from a server, and opens a product's
 * detail screen once location permission is held. onCreateView reads stored settings and the
 * dealer id and name from the arguments, inflates an English or Arabic layout, wires the views,
 * then posts the dealer id to the products URL. The response handler fills dealers_arraylist and
 * installs a new adapter. Each item click stores that product's id in add_Id and calls
 * permission_for_location, which either replaces the content frame with ProductDescriptionFragment
 * or requests the permissions through EasyPermissions.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.DealerProductsAdapter;
import com.fenvedex.bargain.parser.DealerProductsDetails;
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

public class DealerProductsFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    Context context;
    /**
     * Cached across onCreateView calls, so inflation, view wiring and the network load happen only
     * the first time; later calls, such as returning from the back stack, reuse this view and its
     * list.
     */
    View rootView;
    private static final int REQUEST_LOCATION_PERMISSION = 0;

    Button backBtn;
    TextView lblDealersName;

    RecyclerView dealers_recyclerView;
    DealerProductsAdapter dealersAdapter;
    /**
     * Stays null until the first showLoading call; hideLoading relies on showLoading having run
     * earlier in the same load.
     */
    Dialog dlgLoading = null;

    String user_Id;
    String language;
    Bundle savedInstanceState;
    String country_Id, governrate_Id;
    
    String dealer_Id,dealer_Name;
    /**
     * Backing list shared with every adapter built here; item click positions index straight into
     * it.
     */
    ArrayList<DealerProductsDetails> dealers_arraylist = new ArrayList<>();
    DealerProductsDetails dealersDetails;
    /**
     * Id of the last tapped product, read by permission_for_location, including when that method
     * reruns after the permissions are granted.
     */
    String add_Id;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults when nothing is stored: user id "0", English, country "1" and an empty
        // governorate.
        SharedPreferences pref = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = pref.getString("UserId", String.valueOf(0));

        language = pref.getString("Language", "English");

        country_Id = pref.getString("CountryId", "1");
        governrate_Id = pref.getString("GovernrateId", "");
        // Arguments are optional; without them dealer_Id and dealer_Name stay null.
        if(getArguments() != null){
            dealer_Id=getArguments().getString("DealerId");
            dealer_Name=getArguments().getString("DealerName");
        }

        // Inflate the layout for this fragment
        if (rootView == null) {
            // Any stored language other than exactly "English" selects the Arabic layout.
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.dealer_products_fragment, container, false);
            } else {
                rootView = inflater.inflate(R.layout.dealer_products_fragment_ar, container, false);
            }
            // Order matters: views must be looked up before the listener is attached and before
            // the load callback sets the adapter on the RecyclerView.
            idMappings();
            setOnClickListeners();
            loadProductsData();
        }
        return rootView;
    }

    private void idMappings() {
        backBtn =  rootView.findViewById(R.id.backBtn);
        lblDealersName =  rootView.findViewById(R.id.lblDealersName);
        lblDealersName.setText(dealer_Name);

        dealers_recyclerView =  rootView.findViewById(R.id.dealers_recyclerView);
        // One span plus a decoration with spanCount 1 and edges included gives every item
        // dpToPx(5) on left, right and bottom, and only the first item a top margin, so
        // neighbouring items are one spacing apart.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        dealers_recyclerView.setLayoutManager(mLayoutManager);
        dealers_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        dealers_recyclerView.setItemAnimator(new DefaultItemAnimator());
        dealers_recyclerView.setNestedScrollingEnabled(false);
    }

    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backBtn) {
            // Delegates to the activity's back handling, which pops this fragment when it was
            // added to the back stack.
            getActivity().onBackPressed();
        }


    }


    private void loadProductsData() {
        // Without a connection only a message is shown; no request is sent and the list is left as
        // it was.
        if (General.hasConnection(getActivity())) {
            // Cleared before each request so a reload does not append duplicates to the previous
            // results.
            dealers_arraylist.clear();
            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("postedby", dealer_Id);

            client.post(BargainUtil.DEALERS_PRODUCTS_LIST_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is dismissed before the isAdded check, so it closes even when the
                    // fragment has left its activity; the check then stops getString and view work
                    // on a detached fragment.
                    hideLoading();
                    if (!isAdded()) return;
                    String response_data = new String(responseBody);
                    Log.d("onSuccess", response_data);
                    try {
                        JSONObject jsonObject = new JSONObject(response_data);
                        // A "success" of 1 builds the list, 0 shows "No Products found" with an
                        // empty list, and any other value shows the generic error; a missing key
                        // throws JSONException and also ends in the generic error.
                        if (jsonObject.getInt("success") == 1){
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i< jsonArray.length() ; i++) {

                                // Prefixing "" turns any JSON type into text, so a JSON null
                                // becomes "null"; get throws on a missing key, which stops the
                                // loop and leaves the items parsed so far in the list without
                                // setting an adapter.
                                String Id =""+jsonArray.getJSONObject(i).get("id");
                                String catId =""+jsonArray.getJSONObject(i).get("catid");

                                String postName =""+jsonArray.getJSONObject(i).get("postname");
                                String model =""+jsonArray.getJSONObject(i).get("model");
                                String image1 =""+jsonArray.getJSONObject(i).get("image1");
                                String image2 =""+jsonArray.getJSONObject(i).get("image2");
                                String image3 =""+jsonArray.getJSONObject(i).get("image3");
                                String image4 =""+jsonArray.getJSONObject(i).get("image4");
                                String image5 =""+jsonArray.getJSONObject(i).get("image5");
                                String video =""+jsonArray.getJSONObject(i).get("video");
                                String price =""+jsonArray.getJSONObject(i).get("price");

                                String area =""+jsonArray.getJSONObject(i).get("area");
                                String governorate =""+jsonArray.getJSONObject(i).get("governorate");
                                String country =""+jsonArray.getJSONObject(i).get("country");
                                String latitudes =""+jsonArray.getJSONObject(i).get("latitudes");
                                String longitudes =""+jsonArray.getJSONObject(i).get("longitudes");
                                String postedBy =""+jsonArray.getJSONObject(i).get("postedby");
                                String userType =""+jsonArray.getJSONObject(i).get("usertype");
                                String description =""+jsonArray.getJSONObject(i).get("description");
                                String showPhone =""+jsonArray.getJSONObject(i).get("showphone");

                                String canSendMsg =""+jsonArray.getJSONObject(i).get("cansendmsg");
                                String postedOn =""+jsonArray.getJSONObject(i).get("postedon");
                                String noOfViews =""+jsonArray.getJSONObject(i).get("noofviews");
                                String categoriesPath =""+jsonArray.getJSONObject(i).get("categoriespath");
                                String packageO =""+jsonArray.getJSONObject(i).get("package");
                                dealersDetails = new DealerProductsDetails(Id,catId,postName,model,image1,image2,image3,image4,image5,video,price,area,governorate,country,latitudes,longitudes,postedBy,userType,description,showPhone,canSendMsg,postedOn,noOfViews,categoriesPath,packageO);
                                dealers_arraylist.add(dealersDetails);
                            }


                            // A new adapter is built for each response, wrapping the same list
                            // object.
                            dealersAdapter = new DealerProductsAdapter(getActivity(), dealers_arraylist);


                            dealersAdapter.setOnClickListener(new DealerProductsAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    add_Id = dealers_arraylist.get(position).get_Id();
                                    
                                    permission_for_location();
                                }
                            });

                            dealers_recyclerView.setAdapter(dealersAdapter);
                        } else if (jsonObject.getInt("success") == 0) {
                            General.showErrorDialog(getActivity(), "No Products found");
                            // The list was cleared when the load started, so this adapter shows no
                            // rows and replaces any earlier contents.
                            dealersAdapter = new DealerProductsAdapter(getActivity(), dealers_arraylist);
                            dealers_recyclerView.setAdapter(dealersAdapter);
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP errors end here; the dialog is hidden first for the same
                    // reason as in onSuccess.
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
        // instance instead of creating another.
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }


    private void hideLoading() {
        dlgLoading.dismiss();
    }


    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; each item's column is its adapter position modulo this value.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Splits the spacing across columns with integer division so that adjacent gaps add up to
         * one spacing. With edges, spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
         * column 1 gets left 20 and right 20, column 2 gets left 10 and right 30; each inner gap
         * is 10+20=30.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top margin; every row gets a bottom margin, which
                // separates it from the row below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30: column 0 gets left 0 and right 20,
                // column 1 gets 10 and 10, column 2 gets 20 and 0, so the outer sides touch the
                // parent.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top margin, so spacing appears only between
                // rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Converts density-independent pixels using the display's density and rounds, e.g. 5dp at
     * density 2.0 gives 10px.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    //runtime permission for location
    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    public void permission_for_location() {
        // hasPermissions returns true only when both fine and coarse location are already granted.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {

                // Passes the tapped product's id as "AddId"; adding the transaction to the back
                // stack lets back return to this list, whose cached view is reused.
                Fragment fragment = new ProductDescriptionFragment();
                Bundle bundle = new Bundle();
                bundle.putString("AddId", add_Id);

                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment).addToBackStack(null)
                        .commit();


            } else {
                // Shows the rationale string and asks for both permissions; on a grant
                // EasyPermissions calls this method again, which then navigates using the stored
                // add_Id.
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_location),
                        REQUEST_LOCATION_PERMISSION, perms);
            }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the results to EasyPermissions is what triggers the grant and deny callbacks
        // and the @AfterPermissionGranted rerun.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; navigation after a grant is handled by the annotated permission_for_location.
        Log.d("Language", "onPermissionsGranted:" + requestCode + ":" + perms.size());

    }

    /**
     * A denial does nothing, so the user stays on the product list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
