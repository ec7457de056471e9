/*
 * Shows one ad's details and lets the user act on it. onCreateView reads the user id and language
 * from shared preferences and the ad id from the arguments, inflates the English or the Arabic
 * layout once, and posts the ad id to the description endpoint. The reply fills the labels, a
 * self-advancing image pager, the poster's name, photo and phone, and a map point. The map and the
 * reply arrive in either order, sharing latLng and google_Map so that whichever comes second
 * places the marker. Click handlers cover back, share, report, chat, a call with a runtime
 * permission flow, and a favorite toggle that posts to the add or remove endpoint, each request
 * sharing one loading dialog.
 */
package com.fenvedex.bargain.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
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
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDescriptionFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Kept after the first inflation, so a later onCreateView (for example on return from the back
     * stack) reuses the filled view instead of inflating it and loading the data again.
     */
    View rootView;
    GoogleMap google_Map;
    /**
     * user_Id and language come from shared preferences on each onCreateView, add_Id from the
     * arguments, and postedBy from the product reply, where it becomes the chat screen's receiver
     * id.
     */
    String user_Id,language,add_Id,category_Name,postedBy;
    TextView lblNoOfViews, lblItemName,lblPrice,lblArea,lblCategory,
            lblType,lblDescription,lblPostedUserName;
    Button backBtn;
    Bundle savedInstanceState;
    Context context;
    /**
     * Created by the first showLoading and reused for every later request; hideLoading expects it
     * to exist, which holds because each request calls showLoading before its handlers can run.
     */
    Dialog dlgLoading=null;
    /**
     * favorite_Status is "1" for a favorite and anything else is treated by the toggle's else
     * branch as one; contactState "2" means the contact panel is hidden, "1" shown, matching the
     * GONE set in idMappings.
     */
    String favorite_Status="0",contactState="2";
    LinearLayout shareLayout,reportLayout;
    /**
     * Set only in onDestroy; once true, the slide task neither moves the pager nor posts itself
     * again, so the repeating chain ends.
     */
    boolean stopSliding=false;
    ImageView favoriteImg,chatImg,phoneImg,postedUserImg;
    /**
     * Filled from the reply's images array and copied into photosArr, which backs the pager
     * adapter.
     */
    ArrayList<String> photosArrList=new ArrayList<>();
    String[] photosArr;
    private CustomImagePagerAdapter mAdapter;
    ViewPager homeImagePager;
    TabLayout tabDots;
    private Handler handler;
    private Runnable animateViewPager;
    private static final long ANIM_VIEWPAGER_DELAY = 3000;
    /**
     * Milliseconds between automatic page changes, used both for the first post after the pager is
     * set up and for every repost by the slide task.
     */
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 3000;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the CALL_PHONE answer.
     */
    private static final int REQUEST_CALL_PHONE_PERMISSION=0;
    SupportMapFragment mapFragment;
    /**
     * The ad's position, set by the reply once it has usable coordinates; onMapReady reads it to
     * place the marker when the map comes after the reply.
     */
    LatLng latLng;
    private static final String MAP_VIEW_BUNDLE_KEY="MapViewBundleKey";
    /**
     * Set from the poster details as optString, so a missing key gives "" and the call handler
     * then does nothing.
     */
    String mobile_No="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defaults apply when nothing is stored: user id "0" and language "English". Any language
        // value other than exactly "English" selects the Arabic layouts and messages throughout.
        SharedPreferences pref = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = pref.getString("UserId", "0");
        language=pref.getString("Language","English");

        // Without an "AddId" argument add_Id keeps its earlier value, which is null on a new
        // instance and is then posted as the ad id.
        if (getArguments().getString("AddId") != null) {
            add_Id=getArguments().getString("AddId");
        }

        // Inflation, view lookup, listener setup and the data request run only for the first view;
        // later calls return the same rootView with its loaded content.
        if (rootView == null) {
            if(language.equals("English")) {
                // Inflate the layout for this fragment
                rootView = inflater.inflate(R.layout.product_description_fragment, container, false);
            } else {
                // Inflate the layout for this fragment
                rootView = inflater.inflate(R.layout.product_description_fragment_ar, container, false);
            }
            // Order matters: views must be found before listeners can be attached to them, and
            // before the reply handler writes into the labels.
            idMappings();
            setOnClickListeners();
            loadProductsData();
        }

        // Runs on every onCreateView, so onMapReady may be called more than once; it compares the
        // map it gets with google_Map to avoid adding the marker twice.
        mapFragment=(SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return rootView;
    }

    private void idMappings() {
        homeImagePager=(ViewPager)rootView.findViewById(R.id.homeImagePager);
        tabDots=(TabLayout)rootView.findViewById(R.id.tabDots);
        lblNoOfViews=(TextView) rootView.findViewById(R.id.lblNoOfViews);
        lblItemName=(TextView)rootView.findViewById(R.id.lblItemName);
        lblPrice=(TextView)rootView.findViewById(R.id.lblPrice);
        lblArea=(TextView)rootView.findViewById(R.id.lblArea);
        lblCategory=(TextView)rootView.findViewById(R.id.lblCategory);
        lblType=(TextView)rootView.findViewById(R.id.lblType);
        lblDescription=(TextView)rootView.findViewById(R.id.lblDescription);
        lblPostedUserName=(TextView)rootView.findViewById(R.id.lblPostedUserName);
        backBtn=(Button)rootView.findViewById(R.id.backBtn);
        favoriteImg=(ImageView)rootView.findViewById(R.id.favoriteImg);
        postedUserImg=(ImageView)rootView.findViewById(R.id.postedUserImg);
        shareLayout=(LinearLayout)rootView.findViewById(R.id.shareLayout);
        reportLayout=(LinearLayout)rootView.findViewById(R.id.reportLayout);
        chatImg=(ImageView)rootView.findViewById(R.id.chatImg);
        phoneImg=(ImageView)rootView.findViewById(R.id.phoneImg);

        // Contact panel that starts hidden and is toggled by the contact image; final so the click
        // listener below can reach it.
        final LinearLayout mySecondView = (LinearLayout)rootView.findViewById(R.id.view2);
        ImageView contactImage =(ImageView)rootView.findViewById(R.id.contactImage);

        //VISIBLE / GONE
        mySecondView.setVisibility(View.GONE);

        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the two states: "1" hides the panel and stores "2", any
                // other value shows it and stores "1".
                if(contactState.equals("1")){
                    contactState="2";
                    //GONE
                    mySecondView.setVisibility(View.GONE);
                } else {
                    contactState="1";
                    //VISIBLE
                    mySecondView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setOnClickListeners() {
        backBtn.setOnClickListener(this);
        favoriteImg.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        phoneImg.setOnClickListener(this);
        chatImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches the clicks of the six views registered in setOnClickListeners by their id.
        switch(view.getId()) {
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;

            case R.id.shareLayout:
                shareIntent();
                break;

            case R.id.reportLayout:
                // Opens the report screen for this ad in content_frame; adding to the back stack
                // lets back return here, where the kept rootView is shown again without a reload.
                Fragment fragment=new ReportFragment();
                Bundle bundle=new Bundle();
                bundle.putString("AddId",add_Id);
                fragment.setArguments(bundle);
                ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,fragment).addToBackStack(null).commit();
                break;

            case R.id.chatImg:
                // The conversation with the poster, on the back stack like the report screen.
                Fragment chatFragment=new ChattingFragment();
                Bundle chatBundle=new Bundle();
                chatBundle.putString("ReceiverId",postedBy);
                chatFragment.setArguments(chatBundle);
                ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,chatFragment).addToBackStack(null).commit();
                break;

            case R.id.phoneImg:
                // The number must be present and not the text "null", which a JSON null would
                // yield; otherwise the tap is ignored.
                if(mobile_No!=null && !mobile_No.isEmpty() && !mobile_No.equals("null")) {
                    // From Android M on, CALL_PHONE is a runtime permission; without it the
                    // request is started and the call is placed from onRequestPermissionsResult if
                    // the user grants it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Inside this branch the permission is not granted, so the helper
                            // starts the permission request and returns false.
                            if (checkAndRequestPhoneCallPermissions()) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + mobile_No));
                                startActivity(callIntent);
                            }
                        } else {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + mobile_No));
                            startActivity(callIntent);
                        }
                    } else {
                        // Before Android M the permission is granted at install time, so the call
                        // starts directly.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + mobile_No));
                        startActivity(callIntent);
                    }
                }
                break;

            case R.id.favoriteImg:
                // favorite_Status starts at "0", like the empty heart of the layout, until the
                // product response sets it. The icon and status change before the request is sent,
                // and neither request handler changes them back.
                if(favorite_Status.equals("0")){
                    favorite_Status="1";
                    favoriteImg.setImageResource(R.drawable.favorite_img_2);
                    addToFavorite();
                } else {
                    favorite_Status="0";
                    favoriteImg.setImageResource(R.drawable.favorite_img_1);
                    removeFromFavorite();
                }
                break;
        }

    }

    /**
     * Builds the slide task for a pager of size pages but does not post it; the caller posts the
     * first run, and each run posts the next one.
     */
    public void runnable(final int size) {
        handler = new Handler();
        animateViewPager = new Runnable() {
            public void run() {
                if (!stopSliding) {
                    // Wraps from the last page to the first: with size 3 the pages go 0, 1, 2, 0,
                    // 1 and so on, one step every 3000 ms.
                    if (homeImagePager.getCurrentItem() == size - 1) {
                        homeImagePager.setCurrentItem(0);
                    } else {
                        homeImagePager.setCurrentItem(homeImagePager.getCurrentItem() + 1, true);
                    }
                    // Reposting from inside run keeps the cycle going until stopSliding turns
                    // true.
                    handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
                }
            }
        };

    }

    /**
     * The fragment is gone for good here, so the auto-slide task stops and its pending run is
     * dropped. A screen opened on top keeps the fragment, and its sliding, for the way back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSliding = true;
        // handler is null when the reply had no images, since runnable is only called for a
        // non-empty image list.
        if (handler != null) {
            handler.removeCallbacks(animateViewPager);
        }
    }

    /**
     * Posts the ad id and the user id, and fills the screen from the reply. A reply without
     * success == 1, a JSON error or a network failure shows the error message in the current
     * language. With no connection, no request is sent.
     */
    private void loadProductsData() {
        // Without a connection only the no-internet message appears and the screen stays empty.
        if(General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("adid", add_Id);
            params.put("userid", user_Id);
            // The reply is a JSON object with "success", "favorite", "data", "images",
            // "posteddetails", "parent_category", "subcategory" and "susubcategory".
            client.post(BargainUtil.ADD_DESCRIPTION_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is dismissed before the isAdded check so it also closes when the
                    // reply comes after the fragment has left its activity.
                    hideLoading();
                    // A detached fragment has no activity or resources, so the handler stops
                    // before touching views, getString or dialogs.
                    if (!isAdded()) return;
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when "success" is missing or not a number,
                        // which lands in the catch and shows the error message.
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            // Stored as text; a JSON number 1 becomes "1", and anything other than
                            // "0" shows the filled heart below.
                            favorite_Status=""+jsonObject.getString("favorite");
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Every element overwrites the same labels and fields, so with several
                            // elements the last one is what the screen shows.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // get throws JSONException for a missing key, failing the whole
                                // reply; prefixing "" turns a JSON null into the text "null".
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String catId = "" + jsonArray.getJSONObject(i).get("catid");
                                String postName = "" + jsonArray.getJSONObject(i).get("postname");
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
                                String latitude = "" + jsonArray.getJSONObject(i).get("latitudes");
                                String longitude = "" + jsonArray.getJSONObject(i).get("longitudes");
                                // Kept in a field because the chat click reads it later as the
                                // receiver id.
                                postedBy = "" + jsonArray.getJSONObject(i).get("postedby");
                                String userType = "" + jsonArray.getJSONObject(i).get("usertype");
                                String description = "" + jsonArray.getJSONObject(i).get("description");
                                String showPhone = "" + jsonArray.getJSONObject(i).get("showphone");
                                String canSendMsg = "" + jsonArray.getJSONObject(i).get("cansendmsg");
                                String postedOn = "" + jsonArray.getJSONObject(i).get("postedon");
                                String noOfViews = "" + jsonArray.getJSONObject(i).get("noofviews");
                                String categoriesPath = "" + jsonArray.getJSONObject(i).get("categoriespath");
                                String packageName = "" + jsonArray.getJSONObject(i).get("package");

                                // The map arrives through onMapReady, independently of this
                                // response; if it is not ready yet, google_Map is null and only
                                // the point is kept, for onMapReady to show. A JSON null latitude
                                // arrives as the text "null", so that is skipped.
                                if (!latitude.equals("") && !longitude.equals("") && !latitude.equals("null") && !longitude.equals("null") && google_Map != null) {
                                    google_Map.getUiSettings().setScrollGesturesEnabled(true);
                                    google_Map.getUiSettings().setZoomControlsEnabled(true);
                                    google_Map.getUiSettings().setMapToolbarEnabled(false);
                                    // Only the user's own location layer needs a location
                                    // permission; the ad's marker and the rest are shown without.
                                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        google_Map.setMyLocationEnabled(true);
                                        google_Map.getUiSettings().setMyLocationButtonEnabled(true);
                                    }
                                    if(google_Map!=null) {
                                        // Double.parseDouble throws NumberFormatException for text
                                        // that is not a number; only "", "null" are screened out
                                        // above.
                                        latLng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                                        google_Map.addMarker(new MarkerOptions().position(latLng).title(postName)
                                                .icon(BitmapDescriptorFactory.defaultMarker()));
                                        //zoom camera to a level
                                        google_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
                                        // Zoom in, animating the camera.
                                        google_Map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
                                    }
                                } else if (!latitude.equals("") && !longitude.equals("") && !latitude.equals("null") && !longitude.equals("null")) {
                                    latLng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                                }

                                // Sets the heart to match the server's answer, so a toggle before
                                // the reply is overwritten here.
                                if(favorite_Status.equals("0")){
                                    favoriteImg.setImageResource(R.drawable.favorite_img_1);
                                } else {
                                    favoriteImg.setImageResource(R.drawable.favorite_img_2);
                                }

                                lblNoOfViews.setText(noOfViews);
                                lblItemName.setText(postName);
                                lblPrice.setText(price);
                                // The area label shows the governorate value; the area and country
                                // fields are read but not displayed.
                                lblArea.setText(governorate);
                                lblType.setText(userType);
                                // The description is HTML; FROM_HTML_MODE_COMPACT needs Android N,
                                // older versions use the one-argument form. Both language branches
                                // do the same.
                                if(language.equals("English")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        lblDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        lblDescription.setText(Html.fromHtml(description));
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        lblDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        lblDescription.setText(Html.fromHtml(description));
                                    }
                                }
                            }
                            // Each entry is a path relative to BargainUtil.IMAGE_URL, added in
                            // order after any paths already in the list.
                            JSONArray jsonArray1 = jsonObject.getJSONArray("images");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                String image = "" + jsonArray1.getString(i);
                                photosArrList.add(image);
                            }
                            photosArr = photosArrList.toArray(new String[photosArrList.size()]);
                            // With no images the pager gets no adapter and no slide task is
                            // created.
                            if(photosArr.length>0) {
                                mAdapter = new CustomImagePagerAdapter(getActivity(), photosArr);
                                homeImagePager.setAdapter(mAdapter);
                                homeImagePager.setCurrentItem(0);
                                tabDots.setupWithViewPager(homeImagePager, true);
                                // The task must exist before the post below, since runnable is
                                // what creates handler and animateViewPager.
                                runnable(photosArr.length);
                                //Re-run sliding auto
                                handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
                            }
                            // getString on an array returns its JSON text and on a JSON null the
                            // text "null", so this checks that the key holds something before it
                            // is read as an array.
                            String postedDetails=""+jsonObject.getString("posteddetails");
                            if(postedDetails!=null && !postedDetails.isEmpty() && !postedDetails.equals("null")) {
                                JSONArray jsonArray2 = jsonObject.getJSONArray("posteddetails");
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    String name = "" + jsonArray2.getJSONObject(i).get("name");
                                    String image = "" + jsonArray2.getJSONObject(i).get("image");
                                    // optString gives "" when "mobile" is absent, which the call
                                    // handler treats as no number.
                                    mobile_No = jsonArray2.getJSONObject(i).optString("mobile");
                                    lblPostedUserName.setText(name);
                                    // The poster photo is loaded asynchronously by Picasso from
                                    // the image base URL plus the returned path and cropped round
                                    // by CircleTransform.
                                    Picasso.with(getActivity())
                                            .load(BargainUtil.IMAGE_URL + image)
                                            .transform(new CircleTransform())
                                            .into(postedUserImg);
                                }
                            }
                            String parentCategory=""+jsonObject.getString("parent_category");
                            if(parentCategory!=null && !parentCategory.isEmpty() && !parentCategory.equals("null")){
                                JSONArray jsonArray3 = jsonObject.getJSONArray("parent_category");
                                for (int i = 0; i < jsonArray3.length(); i++) {
                                    String subCatName = "" + jsonArray3.getJSONObject(i).get("subcatname");
                                    String subCatNameAr = "" + jsonArray3.getJSONObject(i).get("subcatnamear");
                                }
                            }

                            // The category label gets the English or the Arabic sub-category name;
                            // with several entries the last one stays.
                            String subCategory=""+jsonObject.getString("subcategory");
                            if(subCategory!=null && !subCategory.isEmpty() && !subCategory.equals("null")) {
                                JSONArray jsonArray4 = jsonObject.getJSONArray("subcategory");
                                for (int i = 0; i < jsonArray4.length(); i++) {
                                    String subCatName = "" + jsonArray4.getJSONObject(i).get("subcatname");
                                    String subCatNameAr = "" + jsonArray4.getJSONObject(i).get("subcatnamear");
                                    if(language.equals("English")) {
                                        lblCategory.setText(subCatName);
                                    } else {
                                        lblCategory.setText(subCatNameAr);
                                    }
                                }
                            }

                            // When present, this level replaces the user type written earlier into
                            // lblType.
                            String subSubCategory=""+jsonObject.getString("susubcategory");
                            if(subSubCategory!=null && !subSubCategory.isEmpty() && !subSubCategory.equals("null")) {
                                JSONArray jsonArray5 = jsonObject.getJSONArray("susubcategory");
                                for (int i = 0; i < jsonArray5.length(); i++) {
                                    String subCatName = "" + jsonArray5.getJSONObject(i).get("subcatname");
                                    String subCatNameAr = "" + jsonArray5.getJSONObject(i).get("subcatnamear");
                                    if(language.equals("English")) {
                                        lblType.setText(subCatName);
                                    } else {
                                        lblType.setText(subCatNameAr);
                                    }
                                }
                            }
                        } else {
                            // A reply with success other than 1 shows the generic error in the
                            // current language.
                            if(language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing required key ends up here; labels written
                        // before the failing key keep their values.
                        if(language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network errors and non-2xx statuses reach this handler, which shows the
                    // generic error in the current language.
                    hideLoading();
                    if (!isAdded()) return;
                    if(language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            // No request is sent and the loading dialog is never shown, so no hideLoading is
            // needed.
            if(language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * Pager adapter over image paths; each page is an inflated item view with its image loaded
     * from BargainUtil.IMAGE_URL plus the path.
     */
    public class CustomImagePagerAdapter extends PagerAdapter {
        private Context mContext;
        private String[] mResources;
        LayoutInflater mLayoutInflater;

        public CustomImagePagerAdapter(Context context, String[] resources) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResources = resources;
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching so that the explicit addView below adds it to the pager
            // exactly once.
            View itemView = mLayoutInflater.inflate(R.layout.product_desc_pager_item, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);

            Picasso.with(mContext)
                    .load(BargainUtil.IMAGE_URL+mResources[position])
                    .into(imageView);

            // The pager expects instantiateItem to add the view itself; destroyItem removes the
            // same view when the page leaves the kept range.
            container.addView(itemView);

            // Each page passes its own position to showGallery when its image is tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showGallery(position);
                }
            });

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view returned by instantiateItem for this position.
            container.removeView((View) object);
        }

        public void showGallery(int position) {
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(final int position) {
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                                   final int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                String[] photos = photosArr;
            }
        }
    }

    /**
     * Posts the user and ad ids to the add-favorite endpoint and reports the result in a dialog;
     * the icon was already switched by the click handler.
     */
    private void addToFavorite() {
        if(General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("userid", user_Id);
            params.put("adid", add_Id);
            client.post(BargainUtil.ADD_FAVORITE_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        // Success is confirmed through the same dialog helper used for errors,
                        // with the text in the current language.
                        if (success == 1) {
                            if(language.equals("English")) {
                                General.showErrorDialog(getActivity(), "Added to favorites");
                            } else {
                                General.showErrorDialog(getActivity(), "تمت الإضافة إلى المفضلة");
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
            if(language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * Mirror of addToFavorite against the remove endpoint, with the same parameters and the same
     * error handling.
     */
    private void removeFromFavorite() {
        if(General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("userid", user_Id);
            params.put("adid", add_Id);
            client.post(BargainUtil.REMOVE_FAVORITE_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        // Success shows the removal confirmation in the current language.
                        if (success == 1) {
                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), "Removed from favorites");
                            } else {
                                General.showErrorDialog(getActivity(), "تمت إزالته من المفضلة");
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
            if(language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * The first call creates the dialog through General.showLoading; later calls show the same
     * dialog again.
     */
    private void showLoading() {
        if(dlgLoading==null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            //Show
            dlgLoading.show();
        }
    }

    /**
     * Precondition: showLoading ran at least once, otherwise dlgLoading is null.
     */
    private void hideLoading() {
        //Hide
        dlgLoading.dismiss();
    }


    /**
     * The GoogleApiClient and location callbacks belong to the implemented interfaces and take no
     * action here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The ad's point, when it arrived before this map, is shown now.
        if (latLng != null && googleMap != google_Map) {
            // The marker title is read from the name label, which the reply has already filled
            // whenever latLng is set.
            googleMap.addMarker(new MarkerOptions().position(latLng).title(lblItemName.getText().toString())
                    .icon(BitmapDescriptorFactory.defaultMarker()));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
        }
        // Stored so that a reply arriving later can draw on the map directly, and so a repeated
        // delivery of the same map is recognised above.
        google_Map=googleMap;
    }

    /**
     * Shares plain text through the system chooser; the text starts with the item name as the
     * label shows it at that moment.
     */
    public void shareIntent() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Paragraphs are separated by blank lines: name, a download line, then one store line per
        // platform.
        String shareBody = lblItemName.getText().toString()+"\n\n"+"Download Application"+"\n\n";
        shareBody = shareBody + "Android : https://play.google.com/store/apps/details?id=com.fenvedex.bargain"+"\n\n";
        shareBody = shareBody + "IOS : https://apps.apple.com/us/app/the-bargain/id1537378175";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Bargain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Returns true only when CALL_PHONE is already granted; otherwise it starts the permission
     * request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPhoneCallPermissions() {
        int call = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (!listPermissionsNeeded.isEmpty())
        {
            // Only this request code is handled in onRequestPermissionsResult.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_CALL_PHONE_PERMISSION);
            return false;
        }
        return true;
    }

    //Handling user click on permissions dialog and navigate based on that
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the call permission code is handled; an empty grantResults, as when the request is
        // interrupted, does nothing.
        switch (requestCode) {
            case REQUEST_CALL_PHONE_PERMISSION:{
                // CALL_PHONE starts as granted and is replaced by the real result below, since it
                // is the only permission requested.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the call permission
                perms.put(Manifest.permission.CALL_PHONE,PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    // permissions and grantResults are parallel arrays, so index i of one pairs
                    // with index i of the other.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for CALL_PHONE
                    if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + mobile_No));
                        startActivity(callIntent);
                    } else {
                        //shows explanation
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                            // A rationale is expected after a plain denial; its OK asks again, and
                            // Cancel closes the dialog because the listener acts only on the
                            // positive button.
                            showDialogOK("Phone Call Permissions required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPhoneCallPermissions();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //Show permission details
                        else {
                            // Reached when the system will not show the request again, so the
                            // dialog points to the app settings and its OK only closes it.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Phone Call Permissions required for this app")
                                    .setMessage("Go to settings and enable permissions from the App, Settings>Apps>Bargain>Permissions>Enable Phone Call service")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                }

            }
            break;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart through the which argument:
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

}
