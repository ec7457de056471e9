/*
 * Shows the dealers of the user's stored country and governorate as a searchable one-column list,
 * and from there opens a dealer's products or a map of dealers. onCreateView reads the language
 * and place from the "Bargain" preferences, builds the view once, and starts loadData. loadData
 * fetches the dealers, fills dealers_nearby_arraylist and attaches a DealersNearByAdapter, which
 * the search box then filters. Tapping a row replaces content_frame with DealerProductsFragment.
 * The map pin first makes sure both location permissions are held, through EasyPermissions, and
 * then opens DealersLocationsFragment. Both screens are added to the back stack, so going back
 * returns here.
 */
package com.fenvedex.bargain.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.fenvedex.bargain.adapters.DealersNearByAdapter;
import com.fenvedex.bargain.parser.DealersNearByDetails;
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
 * Acts as its own click listener for the two buttons and as the EasyPermissions callback target
 * for the location request.
 */
public class DealersFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks{

    View rootView;
    Context context;
    Bundle savedInstanceState;
    RecyclerView dealers_recyclerView;
    Button backBtn,mapPinBtn ;
    EditText dealersEdit;
    /**
     * Read from preferences on each onCreateView; the language "English" picks English layouts and
     * messages, and any other value picks the Arabic ones.
     */
    String user_Id,language,country_Id,governrate_Id;
    /**
     * Created on the first showLoading and reused afterwards; hideLoading relies on it existing,
     * which holds because a request is only sent after showLoading.
     */
    Dialog dlgLoading = null;
    DealersNearByDetails dealersNearByDetails;
    /**
     * Filled by loadData; the row click handler looks up the tapped position in this list to find
     * the dealer.
     */
    ArrayList<DealersNearByDetails> dealers_nearby_arraylist = new ArrayList<>();
    DealersNearByAdapter dealersAdapter;
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are read on every call, even when the cached view is handed back unchanged.
        SharedPreferences sp = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sp.getString("UserId", "0");
        language = sp.getString("Language", "English");
        country_Id = sp.getString("CountryId", "1");
        governrate_Id = sp.getString("GovernrateId", "");
        // The view is built once per fragment instance; on a return from the back stack the same
        // view, list and adapter come back without a new request.
        if (rootView == null) {
            if(language.equals("English"))
            {
                rootView = inflater.inflate(R.layout.dealers_fragment, container, false);
            }
            else
            {
                rootView = inflater.inflate(R.layout.dealers_fragment_ar, container, false);
            }

            // idMappings must run first, because setOnClickListeners, the text watcher and
            // loadData's callbacks all use the views it finds.
            idMappings();
            setOnClickListeners();
            loadData();
            dealersEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The box's text comes back on a restore before the dealers have arrived.
                    if (dealersAdapter != null) {
                        dealersAdapter.filter(s.toString());
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
            });
        }
        return rootView;
    }
    private void idMappings() {
        backBtn = (Button)rootView. findViewById(R.id.backBtn);
        mapPinBtn = (Button)rootView. findViewById(R.id.mapPinBtn);
        dealersEdit = (EditText)rootView. findViewById(R.id.dealersEdit);
        dealers_recyclerView= (RecyclerView)rootView. findViewById(R.id.dealers_recyclerView);

        // A span count of 1 gives a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,1);
        dealers_recyclerView.setLayoutManager(gridLayoutManager); // set LayoutManager to RecyclerView

        // Gives 20 dp of spacing beside and below each row, and above the first row only; see
        // GridSpacingItemDecoration.
        dealers_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(20), true));
        dealers_recyclerView.setItemAnimator(new DefaultItemAnimator());
        dealers_recyclerView.setNestedScrollingEnabled(false);
    }
    private void setOnClickListeners() {

        backBtn.setOnClickListener(this);
        mapPinBtn.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backBtn:
                getActivity().onBackPressed();
                break;
            case R.id.mapPinBtn:
                // Opens the map only once both location permissions are held; otherwise it asks
                // for them first.
                permission_for_location();
                break;
        }
    }

    /**
     * GETs the dealers for the stored country and governorate and shows them; with no connection
     * it only shows a no-internet message in the current language.
     */
    private void loadData() {
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("country", country_Id);
            params.put("governorate", governrate_Id);
            client.get(BargainUtil.DEALERS_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    // The dialog is dismissed before the isAdded check so it does not stay up
                    // after the user has left; the check then keeps getString and getActivity from
                    // running on a detached fragment.
                    hideLoading();
                    if (!isAdded()) return;
                    String response = new String(bytes);
                    Log.d("onSuccess",response);
                    try {
                        JSONObject job = new JSONObject(response);
                        // The "output" member is read as text and parsed again. Its "success" flag
                        // picks the branch: 1 lists the dealers, 0 reports that none were found,
                        // and anything else shows the generic error.
                        JSONObject output = new JSONObject(job.getString("output"));
                        if(output.getInt("success")==1) {
                            JSONArray jArray = output.getJSONArray("data");
                            for (int j = 0; j < jArray.length(); j++) {
                                // Writing "" + value turns any JSON type into text, and a JSON
                                // null into "null". A missing key throws JSONException, which ends
                                // the loop and leaves the dealers read before it in the list.
                                String id = "" + jArray.getJSONObject(j).get("id");
                                String adminId = "" + jArray.getJSONObject(j).get("adminid");
                                String dealerName = "" + jArray.getJSONObject(j).get("dealername");
                                String dealerArea = "" + jArray.getJSONObject(j).get("dealerarea");
                                String governrate = "" + jArray.getJSONObject(j).get("governorate");
                                String country = "" + jArray.getJSONObject(j).get("country");
                                String username = "" + jArray.getJSONObject(j).get("username");
                                String email = "" + jArray.getJSONObject(j).get("email");
                                String dealercategory = "" + jArray.getJSONObject(j).get("dealercategory");
                                String latitudes = "" + jArray.getJSONObject(j).get("latitudes");
                                String longitudes = "" + jArray.getJSONObject(j).get("longitudes");
                                String profilepic = "" + jArray.getJSONObject(j).get("profilepic");

                                dealersNearByDetails = new DealersNearByDetails(id, adminId, dealerName, dealerArea, governrate, country, profilepic,username, email, dealercategory, latitudes, longitudes);
                                dealers_nearby_arraylist.add(dealersNearByDetails);
                                // A new adapter is built and set on each pass, so after the last
                                // pass the list shows every dealer parsed.
                                dealersAdapter = new DealersNearByAdapter(getActivity(), dealers_nearby_arraylist);
                                dealersAdapter.setOnClickListener(new DealersNearByAdapter.ClickListener() {
                                    @Override
                                    public void OnItemClick(int position, View v) {
                                        // This is where you handle Click events.
                                        DealerProductsFragment dealerProductsFragment = new DealerProductsFragment();
                                        Bundle details= new Bundle();
                                        // DealerProductsFragment receives the dealer's adminid,
                                        // not its id, as DealerId, along with the name.
                                        details.putString("DealerId",dealers_nearby_arraylist.get(position).getAdminId());
                                        details.putString("DealerName",dealers_nearby_arraylist.get(position).getDealerName().toString());
                                        dealerProductsFragment.setArguments(details);
                                        ((MainActivity) getActivity()).getSupportFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.content_frame, dealerProductsFragment)
                                                .addToBackStack(null).commit();
                                    }
                                });
                                dealers_recyclerView.setAdapter(dealersAdapter); // set adapter to RecyclerView
                            }
                        }
                        else if(output.getInt("success")==0)
                        {
                            General.showErrorDialog(getActivity(), "No dealers found");
                            // With success 0 the list still gets an adapter over whatever the list
                            // holds, so the search box has something to filter.
                            dealersAdapter = new DealersNearByAdapter(getActivity(), dealers_nearby_arraylist);
                            dealers_recyclerView.setAdapter(dealersAdapter); // set adapter to RecyclerView
                        }
                        else
                        {
                            if(language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else
                            {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing field lands here and shows the generic
                        // error.
                        if(language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else
                        {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // On a network or HTTP failure the same dismiss and attach check run, then the
                    // generic error is shown.
                    hideLoading();
                    if (!isAdded()) return;
                    if(language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }
                    else
                    {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });
        }
        else {
            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else
            {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }
    private void showLoading(){
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }
    /**
     * Must follow showLoading, which is what creates dlgLoading.
     */
    private void hideLoading(){
        dlgLoading.dismiss();
    }

    /**
     * Pads each item so neighbouring items sit spacing apart; with includeEdge the outer edges get
     * the full spacing as well.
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
                // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets left 30 - 30/3 = 20 and right 2*30/3 = 20, and column 2 gets left
                // 10 and right 30. Every gap between and beside items is therefore 30. Here
                // spanCount is 1, so each row gets the full spacing on both sides.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every row gets bottom spacing, so rows end
                // up spacing apart rather than twice that.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without includeEdge the outer edges get no padding, and only the inner gaps are
                // spacing wide.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts dp to pixels using the screen density and rounds the result; at density 2.0, 20 dp
     * becomes 40 px.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    /**
     * EasyPermissions calls this method again once every requested permission is granted, so the
     * map opens right after the user allows access.
     */
    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    public void permission_for_location() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            DealersLocationsFragment dealersLocationsFragment = new DealersLocationsFragment();
            ((MainActivity) getActivity()).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, dealersLocationsFragment)
                    .addToBackStack(null).commit();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(DealersFragment.this, getString(R.string.permission_location), REQUEST_LOCATION_PERMISSION,perms);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing the result on to EasyPermissions is what triggers onPermissionsGranted,
        // onPermissionsDenied and the rerun of permission_for_location.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // EasyPermissions callbacks
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; opening the map is left to the @AfterPermissionGranted rerun.
        Log.d("Language", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }
    /**
     * A denial does nothing, so the user stays on the list.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
