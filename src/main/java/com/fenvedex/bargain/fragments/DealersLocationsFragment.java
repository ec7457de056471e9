/*
 * Shows the dealers of the stored country and governorate as markers on a Google map. onCreateView
 * builds the view once, but asks the child SupportMapFragment for its map on every call.
 * onMapReady keeps the map, sets its controls and, if at least one location permission is held,
 * calls loadData. loadData posts the request, rebuilds dealers_nearby_arraylist from the reply,
 * and redraws one marker for each dealer whose coordinates can be parsed.
 */
package com.fenvedex.bargain.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.parser.DealersNearByDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as the map-ready callback; its GoogleApiClient and LocationListener methods have empty
 * bodies, and the back button is its only control.
 */
public class DealersLocationsFragment extends Fragment implements View.OnClickListener,OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LocationListener {

	private static final long ANIM_VIEWPAGER_DELAY = 3000L;
	private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 3000L;
	View rootView;
	Button backBtn;
	Context context;
	Bundle savedInstanceState;
	SupportMapFragment mapFragment;
	private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
	String favorite_Status,country_Id,governrate_Id,user_Id,language,category_Name,add_Id;
	LatLng latLng;
	GoogleMap google_Map;
	private static final int REQUEST_CALL_PHONE_PERMISSION= 0;
	private Runnable animateViewPager;
	private Handler handler;
	private ProductDescriptionFragment.CustomImagePagerAdapter mAdapter;
	ImageView chatImg,favoriteImg,phoneImg;
	ViewPager homeImagePager;
	TextView lblArea,lblCategory,lblDescription,lblGovernate,lblItemName,lblNoOfViews,lblPostedUserName,lblPrice,lblType;
	LinearLayout reportLayout,shareLayout;
	TabLayout tabDots;
	String[] photosArr;
	String str = "2";
	boolean stopSliding = false;
	ArrayList<String> photosArrList = new ArrayList<>();
	String mobile_No = "123456";
	DealersNearByDetails dealersNearByDetails;
	ArrayList<DealersNearByDetails> dealers_nearby_arraylist = new ArrayList<>();
	Dialog dlgLoading = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Preferences are read on every call; the language "English" selects English layouts and
		// messages, and any other value selects the Arabic ones.
		SharedPreferences sp = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
		user_Id = sp.getString("UserId", "0");
		language = sp.getString("Language", "English");
		country_Id = sp.getString("CountryId","1");
		governrate_Id = sp.getString("GovernrateId","");
		// The view and the back button are set up only on the first call for this instance.
		if (rootView == null) {
			if (language.equals("English")) {
				rootView = inflater.inflate(R.layout.dealers_locations_fragment, container, false);
			} else {
				rootView = inflater.inflate(R.layout.dealers_locations_fragment_ar, container, false);
			}
			idMappings();
			setOnClickListeners();
		}
		// Unlike the inflation above, this runs on every onCreateView, so each return to this
		// screen asks for the map, and with it the dealers, again.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		// onMapReady arrives later and only then fetches the dealers, so their answer always
		// finds the map to draw on.
		mapFragment.getMapAsync(this);
		return rootView;
	}
	private void idMappings() {
		backBtn = (Button)rootView. findViewById(R.id.backBtn);

	}
	private void setOnClickListeners() {
		backBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				getActivity().onBackPressed();
				break;
		}
	}
	/**
	 * POSTs the stored country and governorate and draws the reply on google_Map; without a
	 * connection it only shows the no-internet message.
	 */
	private void loadData() {
		if (General.hasConnection(getActivity())) {
			showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("country", country_Id);
			params.put("governorate", governrate_Id);
			client.post(BargainUtil.DEALERS_NEAR_BY_URL, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					// Dismissing comes before the isAdded check so the dialog never outlives the
					// screen; the check keeps getString from running on a detached fragment.
					hideLoading();
					if (!isAdded()) return;
					String response = new String(bytes);
					Log.d("onSuccess",response);
					try {
						JSONObject job = new JSONObject(response);
						// Here "success" and "data" sit at the top level of the reply. A value of
						// 1 draws the dealers; 0 reports that none were found and leaves the old
						// markers; anything else shows the generic error.
						if(job.getInt("success")==1) {
							JSONArray jArray = job.getJSONArray("data");
							// A reload replaces the dealers and their markers, it does not add to them.
							dealers_nearby_arraylist.clear();
							for (int j = 0; j < jArray.length(); j++) {
								// A missing key throws JSONException before the map is touched, so
								// the old markers stay while the list holds only the dealers read
								// so far.
								String id = "" + jArray.getJSONObject(j).get("id");
								String adminId = "" + jArray.getJSONObject(j).get("adminid");
								String dealerName = "" + jArray.getJSONObject(j).get("dealername");
								String dealerArea = "" + jArray.getJSONObject(j).get("dealerarea");
								String governrate = "" + jArray.getJSONObject(j).get("governorate");
								String country = "" + jArray.getJSONObject(j).get("country");
								String image = "" + jArray.getJSONObject(j).get("image");
								String username = "" + jArray.getJSONObject(j).get("username");
								String email = "" + jArray.getJSONObject(j).get("email");
								String dealercategory = "" + jArray.getJSONObject(j).get("dealercategory");
								String latitudes = "" + jArray.getJSONObject(j).get("latitudes");
								String longitudes = "" + jArray.getJSONObject(j).get("longitudes");

								dealersNearByDetails = new DealersNearByDetails(id, adminId, dealerName, dealerArea, governrate, country, image,username, email, dealercategory, latitudes, longitudes);
								dealers_nearby_arraylist.add(dealersNearByDetails);
							}
							// loadData runs from onMapReady, so the map is ready here.
							if(google_Map!= null){
								google_Map.clear();
								for (int i1=0; i1<dealers_nearby_arraylist.size();i1++){
									// Turning on the my-location layer needs a location
									// permission, which onMapReady checked before starting this
									// load.
									google_Map.setMyLocationEnabled(true);
									google_Map.getUiSettings().setMyLocationButtonEnabled(true);
									try {
										latLng = new LatLng(Double.parseDouble(dealers_nearby_arraylist.get(i1).getLatitudes()), Double.parseDouble(dealers_nearby_arraylist.get(i1).getLongitudes()));
									} catch (NumberFormatException e) {
										// A dealer whose place is empty or null gets no marker.
										continue;
									}
									google_Map.addMarker(new MarkerOptions().position(latLng).title(dealers_nearby_arraylist.get(i1).getDealerName()).icon(BitmapDescriptorFactory
											.defaultMarker()));
									// Each marker moves the camera onto itself at zoom 12, so the
									// view ends on the last dealer with usable coordinates; with
									// three dealers it centres on the third. The zoom animation
									// then runs for 2000 ms.
									google_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,12));
									google_Map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);

								}
							}


						}
						else if(job.getInt("success")==0){
							General.showErrorDialog(getActivity(), "No dealers found");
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
	/**
	 * Keeps one dialog across reloads, creating it on first use.
	 */
	private void showLoading(){
		if (dlgLoading == null) {
			dlgLoading = General.showLoading(getActivity());
		} else {
			dlgLoading.show();
		}
	}
	/**
	 * Needs a prior showLoading, which loadData always calls before sending.
	 */
	private void hideLoading(){
		dlgLoading.dismiss();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map may be ready only after the user has left this screen.
		if (!isAdded()) return;
		// Stored for loadData, which starts below and draws the markers on this map.
		google_Map = googleMap;
		// Turns on scrolling and the zoom buttons, and turns off the toolbar that links out to the
		// maps app.
		google_Map.getUiSettings().setScrollGesturesEnabled(true);
		google_Map.getUiSettings().setZoomControlsEnabled(true);
		google_Map.getUiSettings().setMapToolbarEnabled(false);

		// Returns only when neither location permission is held; in that case no dealers are
		// loaded and the map shows no markers.
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		loadData();
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}
}
