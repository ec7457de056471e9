/*
 * Runs the screen where the user stored in shared preferences fills out and posts a classified ad:
 * a chain of category levels, an optional car model and year, country and area, title, price,
 * description, up to five photos, one video and a map location. Each choice list comes from a
 * server request made with AsyncHttpClient, which fills parallel id and name lists and then slides
 * up one shared NumberPicker. The picker's Done button copies the picked row back into labels and
 * ids according to the current `type` string. Photos and video come from the camera or gallery
 * through activity results, after a camera and storage permission check, and their file paths are
 * kept in fields. Submit checks the fields in a fixed order and then either offers a featured-post
 * dialog or runs an AsyncTask that sends everything through UserFunction.doPostAd. On success that
 * task resets the stored package id and leads back home.
 */
package com.fenvedex.bargain.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.activity.TermsAndConditionsActivity;
import com.fenvedex.bargain.parser.AreaDetails;
import com.fenvedex.bargain.parser.Country_Details;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.CircleTransform;
import com.fenvedex.bargain.utils.General;
import com.fenvedex.bargain.utils.UserFunction;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the single click listener for every view and chooser-dialog button it wires, and as
 * the EasyPermissions callback for the camera and storage request. The view tree and all selection
 * state live in fields, so they last as long as this fragment instance.
 */
public class PostAddFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Inflated once and then reused. onCreateView returns this same tree on later calls, so
     * selections, photos and loaded lists are kept when the same instance creates its view again.
     */
    View rootView;
    Bundle savedInstanceState;
    Context context;

    TextView lblCategory, lblSubCategory, lblSubSubCategory, lblArea, lblModel, lblYearModel, lblTitle, lblSelectLocation,
            lblCountry, termsAndConditionsTxt;

    RelativeLayout selectCategoryLayout, selectSubCategoryLayout, selectSubSubCategoryLayout, selectModelLayout, selectYearModelLayout, selectTitleLayout, selectYourLocationLayout,
            selectCountryLayout, selectAreaLayout;

    ImageView imageView1, imageView2, imageView3, imageView4, imageView5, showPhoneImg, sendMsgImg, termsImg;

    /**
     * The photo file currently being handled. The camera branch points it at a new file before
     * launching the capture, and the gallery branch points it at the picked file. compressImage
     * and the request 1 result read it afterwards, so one pick has to finish before the next one
     * starts.
     */
    File file;
    Dialog media_dialog;

    Button btn_take_photo, btn_choose_gallery, btn_cancel, pickerDoneBtn, pickerCancelBtn;

    /**
     * Holds "Image" or "Video" and is set before the permission check.
     * permission_for_write_external_storage uses it to choose which chooser to show, including
     * when EasyPermissions calls that method again after a grant.
     */
    String media_type;
    /**
     * Request code for the location permission asked for by fetchLocation; a grant is handled in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE            = 101;
    private static final int REQUEST_STORAGE_PERMISSION = 0;

    String fileName;

    /**
     * The chosen video file; its absolute path is copied into videoAddress1, which is the value
     * uploaded.
     */
    File videoFile;
    ImageView videoImage2;

    RelativeLayout    videoLayout;
    Dialog            video_dialog;
    Button            btn_take_video, btn_choose_video_gallery, btn_video_cancel, btnCancel, btnSubmit;
    EditText          titleEdit, priceEdit, detailsEdit;

    /**
     * Which of the five photo slots, "1" to "5", the next photo result fills; the slot's click
     * sets it before the chooser opens.
     */
    String image_No;
    /**
     * Any value other than "English" selects the Arabic layout, the Arabic strings and the Arabic
     * list names.
     */
    String language;
    String user_Id;
    String country_Id;
    String governrate_Id;

    /**
     * Coordinates of the map marker. Both stay 0 until the map takes a device location or the user
     * moves the marker, and postAdTask treats 0,0 as no location.
     */
    double presentLatitude1;
    double presentLongitude1;

    private GoogleMap mGoogleMap;

    NumberPicker picker;
    RelativeLayout pickerLayout;
    /**
     * First address line geocoded for the marker; it is copied into lblSelectLocation only when
     * the map dialog's Done button is tapped.
     */
    String param_Address;

    /**
     * Parallel lists filled row by row from the category response. One index gives a category's
     * id, display name, English name and next-level flag, which is what lets a single picker index
     * serve all four.
     */
    ArrayList<String> categoryIdArrList  = new ArrayList<>();
    ArrayList<String> categoryNameArrList  = new ArrayList<>();
    ArrayList<String> categoryNameEnArrList  = new ArrayList<>();

    /**
     * Array copies of the lists above. categoryNameArr stays null until the first category load
     * succeeds, and the category row's click checks exactly that.
     */
    String[] categoryIdArr;
    String[] categoryNameArr;
    String[] nextLevel1Arr;

    /**
     * Sub-category ids and display names, cleared and rebuilt on each sub-category load, so index
     * i in both lists matches row i of the picker.
     */
    ArrayList<String> subCategoryIdArrList  = new ArrayList<>();
    ArrayList<String> subCategoryNameArrList  = new ArrayList<>();

    String[] subCategoryIdArr;
    String[] subCategoryNameArr;
    String[] nextLevel2Arr;

    /**
     * Sub-sub-category ids and names for the current sub-category, rebuilt on each load in the
     * same way.
     */
    ArrayList<String> subSubCategoryIdArrList  = new ArrayList<>();
    ArrayList<String> subSubCategoryNameArrList  = new ArrayList<>();

    String[] subSubCategoryIdArr;
    String[] subSubCategoryNameArr;

    /**
     * Car model ids and names fetched for the deepest chosen category.
     */
    ArrayList<String> modelIdArrList  = new ArrayList<>();
    ArrayList<String> modelNameArrList  = new ArrayList<>();

    String[] modelIdArr;
    String[] modelNameArr;

    /**
     * Model years; each year string serves as both id and label.
     */
    String[] modelYearIdArr;
    String[] modelYearNameArr;

    ArrayList<String> titleIdArrList  = new ArrayList<>();
    ArrayList<String> titleNameArrList  = new ArrayList<>();

    /**
     * Per-row flags taken from the "subcat" field. The value "1" means that row has a further
     * category level, which makes the next selector rows visible.
     */
    ArrayList<String> nextLevel1ArrList = new ArrayList<>();
    ArrayList<String> nextLevel2ArrList = new ArrayList<>();

    ArrayList<String> modelYearIdArrList = new ArrayList<>();
    ArrayList<String> modelYearNameArrList = new ArrayList<>();

    /**
     * Names the list the shared picker is showing, such as "Category" or "Area". The Done handler
     * reads it to decide which labels and ids to update, so each row's click sets it before its
     * list loads.
     */
    String type = "";

    /**
     * Absolute paths of the photos in slots one to five. An empty string means the slot has no
     * photo, and all five values are passed to the upload as they are.
     */
    String imageAddress1 = "", imageAddress2 = "", imageAddress3 = "", imageAddress4 = "", imageAddress5 = "";

    /**
     * Absolute path of the chosen video, or empty when no video has been chosen.
     */
    String videoAddress1 = "";

    /**
     * One loading dialog shared by every request; showLoading creates it on first use and reuses
     * it afterwards.
     */
    Dialog dlgLoading = null;
    /**
     * Ids of the category chosen at each level. sub_Sub_Cat_Id holds the deepest level reached and
     * is the key the car model request sends.
     */
    String cat_Id = "", sub_Cat_Id = "", sub_Sub_Cat_Id = "";

    /**
     * Selected car model and year ids. Both are cleared whenever any category level changes, and
     * they stay empty for other categories.
     */
    String car_Model_Id = "";
    String car_Year_Model_Id = "";

    private ProgressDialog pDialog;

    /**
     * Read from shared preferences on each Submit. The value "0", which is also the default when
     * nothing is stored, makes Submit ask about a featured post instead of posting.
     */
    String package_Id;
    /**
     * Id of the deepest category chosen so far; this value, not cat_Id, is sent as the ad's
     * category.
     */
    String param_cat_Id;

    /**
     * Slide animations played on pickerLayout each time it is shown or hidden.
     */
    private Animation startAnim;
    private Animation endAnim;

    /**
     * These are stored as the strings "1"/"0"; the first two are sent to the server in that form
     * and Submit asks for accept_Terms to be "1". They start as "1", and each tap toggles the
     * value together with its check image.
     */
    String can_Send_Msg = "1";
    String show_Phone = "1";
    String accept_Terms = "1";

    /**
     * Parallel lists rebuilt on each country load. The picker index selects the id from
     * countryIdArrList and the label from countryNameArrList.
     */
    ArrayList<String> countryIdArrList  = new ArrayList<>();
    ArrayList<String> countryNameArrList    = new ArrayList<>();
    ArrayList<String> countryCodeArrList    = new ArrayList<>();
    ArrayList<String> countryFlagArrList    = new ArrayList<>();

    String[] countryNameArr;
    String[] countryIdArr;
    String[] countryCodeArr;
    String[] countryFlagArr;

    Country_Details countryDetails;
    /**
     * Country_Details rows built in the same loop as the lists above and cleared together with
     * them.
     */
    ArrayList<Country_Details> country_arraylist = new ArrayList<>();

    /**
     * Area ids and names for the selected country; the chosen id goes into governrate_Id.
     */
    ArrayList<String> areaIdArrList  = new ArrayList<>();
    ArrayList<String> areaNameArrList    = new ArrayList<>();

    String[] areaNameArr;
    String[] areaIdArr;

    AreaDetails areaDetails;
    /**
     * AreaDetails rows built in the same loop as the area lists and cleared with them.
     */
    ArrayList<AreaDetails> area_arraylist = new ArrayList<>();


    FusedLocationProviderClient fusedLocationProviderClient;
    Location     currentLocation;
    /**
     * Reads the user id and language, then on the first call only builds the view, the chooser
     * dialogs and the listeners and starts the category load. Later calls return the cached tree
     * as it is.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // context is set first because both dialog builders below use it.
        context                = getActivity();

        // user_Id falls back to "0" and language to "English" when nothing is stored yet.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language", "English");

        // The layout language is fixed by the value read on the first call. Later calls re-read
        // `language` for strings but keep the tree inflated the first time.
        if (rootView == null) {
            if (language.equals("English")) {
                rootView = inflater.inflate(R.layout.post_add_fragment, container, false);
            }
            else {
                rootView = inflater.inflate(R.layout.post_add_fragment_ar, container, false);
            }

            // The dialogs have to exist before idMappings, which looks up the chooser buttons
            // inside them. setOnClickListeners in turn needs every view found by idMappings.
            generateMediaDialog ();
            generateVideoDialog ();

            idMappings();

            setOnClickListeners ();

            // Runs only on the first inflation. The category lists are appended to without being
            // cleared, so a second call would add every category twice.
            loadCategoriesData();
        }

        return rootView;
    }

    /**
     * Looks up every view used later. An id missing from either language layout leaves a null
     * field, and the setOnClickListener calls that follow would throw a NullPointerException on
     * it.
     */
    private void idMappings () {

        selectCategoryLayout = (RelativeLayout) rootView.findViewById(R.id.selectCategoryLayout);
        selectSubCategoryLayout = (RelativeLayout) rootView.findViewById(R.id.selectSubCategoryLayout);
        selectSubSubCategoryLayout = (RelativeLayout) rootView.findViewById(R.id.selectSubSubCategoryLayout);
        selectModelLayout = (RelativeLayout) rootView.findViewById(R.id.selectModelLayout);
        selectTitleLayout = (RelativeLayout) rootView.findViewById(R.id.selectTitleLayout);
        selectYourLocationLayout = (RelativeLayout) rootView.findViewById(R.id.selectYourLocationLayout);
        selectCountryLayout = (RelativeLayout) rootView.findViewById(R.id.selectCountryLayout);
        selectAreaLayout = (RelativeLayout) rootView.findViewById(R.id.selectAreaLayout);
        selectYearModelLayout = (RelativeLayout) rootView.findViewById(R.id.selectYearModelLayout);

        lblCategory = (TextView) rootView.findViewById(R.id.lblCategory);
        lblSubCategory = (TextView) rootView.findViewById(R.id.lblSubCategory);
        lblSubSubCategory = (TextView) rootView.findViewById(R.id.lblSubSubCategory);
        lblModel = (TextView) rootView.findViewById(R.id.lblModel);
        lblTitle = (TextView) rootView.findViewById(R.id.lblTitle);
        lblSelectLocation = (TextView) rootView.findViewById(R.id.lblSelectLocation);
        lblCountry = (TextView) rootView.findViewById(R.id.lblCountry);
        lblArea = (TextView) rootView.findViewById(R.id.lblArea);
        lblYearModel = (TextView) rootView.findViewById(R.id.lblYearModel);
        termsAndConditionsTxt = (TextView) rootView.findViewById(R.id.termsAndConditionsTxt);

        titleEdit = (EditText) rootView.findViewById(R.id.titleEdit);
        priceEdit = (EditText) rootView.findViewById(R.id.priceEdit);
        detailsEdit = (EditText) rootView.findViewById(R.id.detailsEdit);

        imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
        imageView2 = (ImageView) rootView.findViewById(R.id.imageView2);
        imageView3 = (ImageView) rootView.findViewById(R.id.imageView3);
        imageView4 = (ImageView) rootView.findViewById(R.id.imageView4);
        imageView5 = (ImageView) rootView.findViewById(R.id.imageView5);

        videoImage2 = (ImageView) rootView.findViewById(R.id.videoImage2);

        videoLayout = (RelativeLayout) rootView.findViewById(R.id.videoLayout);

        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);

        pickerLayout = (RelativeLayout) rootView.findViewById(R.id.pickerLayout);
        picker = (NumberPicker) rootView.findViewById(R.id.picker);
        // Tints the picker's selection divider before the picker is first shown.
        setDividerColor(picker, Color.parseColor("#BDBDBD"));
        pickerDoneBtn = (Button) rootView.findViewById(R.id.pickerDoneBtn);
        pickerCancelBtn = (Button) rootView.findViewById(R.id.pickerCancelBtn);

        // These two animations are reused every time the picker opens or closes.
        startAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_up);
        endAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_down);

        // These buttons are inside the chooser dialogs, not rootView, which is why
        // generateMediaDialog and generateVideoDialog have to run before this method.
        btn_take_photo = (Button) media_dialog.findViewById(R.id.btn_take_photo);
        btn_choose_gallery = (Button) media_dialog.findViewById(R.id.btn_choose_gallery);
        btn_cancel = (Button) media_dialog.findViewById(R.id.btn_cancel);

        btn_take_video = (Button) video_dialog.findViewById(R.id.btn_take_video);
        btn_choose_video_gallery = (Button) video_dialog.findViewById(R.id.btn_choose_video_gallery);
        btn_video_cancel = (Button) video_dialog.findViewById(R.id.btn_video_cancel);

        showPhoneImg = (ImageView) rootView.findViewById(R.id.showPhoneImg);
        sendMsgImg = (ImageView) rootView.findViewById(R.id.sendMsgImg);
        termsImg = (ImageView) rootView.findViewById(R.id.termsImg);

    }

    /**
     * Routes every clickable view, including the buttons inside both chooser dialogs, to onClick,
     * which dispatches on the view id. A new clickable view needs both a line here and a case in
     * onClick.
     */
    private void setOnClickListeners () {

        selectCategoryLayout.setOnClickListener(this);
        selectSubCategoryLayout.setOnClickListener(this);
        selectSubSubCategoryLayout.setOnClickListener(this);
        selectModelLayout.setOnClickListener(this);
        selectTitleLayout.setOnClickListener(this);
        selectYourLocationLayout.setOnClickListener(this);
        selectCountryLayout.setOnClickListener(this);
        selectAreaLayout.setOnClickListener(this);
        selectYearModelLayout.setOnClickListener(this);

        pickerDoneBtn.setOnClickListener(this);
        pickerCancelBtn.setOnClickListener(this);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);

        videoLayout.setOnClickListener(this);

        btn_take_photo.setOnClickListener(this);
        btn_choose_gallery.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        btn_take_video.setOnClickListener(this);
        btn_choose_video_gallery.setOnClickListener(this);
        btn_video_cancel.setOnClickListener(this);

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        showPhoneImg.setOnClickListener(this);
        sendMsgImg.setOnClickListener(this);
        termsImg.setOnClickListener(this);
        termsAndConditionsTxt.setOnClickListener(this);
    }

    /**
     * Dispatches on the view id. Selector rows set `type` and start a load whose success opens the
     * picker, and pickerDoneBtn copies the picked row into labels and ids. Photo slots and the
     * video box go through the permission check before a chooser opens.
     */
    @Override
    public void onClick (View view) {

        switch (view.getId()) {

            // Hands navigation to MainActivity.homeScreen; this case stores none of the entered
            // values.
            case R.id.btnCancel:

                ((MainActivity)getActivity()).homeScreen();

                break;

            case R.id.btnSubmit:

                // The package id is read afresh on every tap because the featured-post dialog's No
                // button and a successful post both change it between taps.
                SharedPreferences preferences = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
                package_Id = preferences.getString("PackageId", "0");

                // Checks run top to bottom and only the first failure is reported. Hidden rows
                // (sub levels, model, year) are skipped, so a category without further levels
                // needs no sub-category label. A field counts as empty only when it is exactly "",
                // so a title made of spaces passes.
                if (lblCategory.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_category));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_category_ar));
                    }
                }

                else if (selectSubCategoryLayout.getVisibility() == View.VISIBLE && lblSubCategory.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_sub_category));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_sub_category_ar));
                    }
                }

                else if (selectSubSubCategoryLayout.getVisibility() == View.VISIBLE && lblSubSubCategory.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_sub_sub_category));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_sub_sub_category_ar));
                    }
                }

                else if (selectModelLayout.getVisibility() == View.VISIBLE && lblModel.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_model));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_model_ar));
                    }
                }

                else if (selectYearModelLayout.getVisibility() == View.VISIBLE && lblYearModel.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_year));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_select_year_ar));
                    }
                }

                else if (titleEdit.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_the_title));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_enter_the_title_ar));
                    }
                }

                else if (lblCountry.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.select_country));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.select_country_ar));
                    }
                }

                else if (lblArea.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.select_area));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.select_area_ar));
                    }
                }

                else if (priceEdit.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.enter_price));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.enter_price_ar));
                    }
                }

                else if (detailsEdit.getText().toString().equals(""))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.enter_the_description));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.enter_the_description_ar));
                    }
                }

                else if (accept_Terms.equals("0"))
                {
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_accept_the_terms));
                    }
                    else {
                        General.showErrorDialog(getActivity(), getResources().getString(R.string.please_accept_the_terms_ar));
                    }
                }

                else
                {
                    // With package "0" the ad is not sent yet. The dialog either opens package
                    // selection, or on No stores an empty package id, after which a second Submit
                    // takes the else branch and posts with package "". Any other stored id posts
                    // at once.
                    if (package_Id.equals("0"))
                    {
                        postFeaturedDialog();
                    }
                    else
                    {
                        new postAdTask().execute();
                    }
                }

                break;

            case R.id.sendMsgImg:

                if (can_Send_Msg.equals("1"))
                {
                    can_Send_Msg = "0";

                    sendMsgImg.setImageResource(R.drawable.un_check_img);
                }
                else
                {
                    can_Send_Msg = "1";

                    sendMsgImg.setImageResource(R.drawable.check_img);
                }

                break;

            case R.id.showPhoneImg:

                if (show_Phone.equals("1"))
                {
                    show_Phone = "0";

                    showPhoneImg.setImageResource(R.drawable.un_check_img);
                }
                else
                {
                    show_Phone = "1";

                    showPhoneImg.setImageResource(R.drawable.check_img);
                }

                break;

            case R.id.pickerDoneBtn:

                // The picker is hidden before the selection is read. picker.getValue() is still
                // the index of the highlighted row, and it indexes the lists filled by the last
                // load of the current type.
                pickerLayout.startAnimation(endAnim);
                pickerLayout.setVisibility(View.GONE);

                // Picking a category resets everything below it. Both sub labels are emptied, and
                // the sub rows are shown or hidden by that row's next-level flag, so Submit asks
                // for the sub levels again whenever they apply.
                if (type.equals("Category"))
                {
                    lblCategory.setText(categoryNameArrList.get(picker.getValue()));
                    cat_Id = categoryIdArrList.get(picker.getValue());
                    // For example, a category with id "7" sets cat_Id and param_cat_Id to "7". A
                    // later sub-category pick overwrites param_cat_Id, so the ad carries the
                    // deepest level chosen.
                    param_cat_Id = cat_Id;

                    // A new category drops any car model and year chosen earlier, and the
                    // deepest category id that the models are fetched for.
                    car_Year_Model_Id = "";
                    car_Model_Id = "";
                    lblYearModel.setText("");
                    sub_Sub_Cat_Id = "";

                    // The model and year rows appear only when the English name of the chosen
                    // category is exactly "Cars", whichever language is displayed.
                    if (categoryNameEnArrList.get(picker.getValue()).equals("Cars"))
                    {
                        lblModel.setText("");
                        selectModelLayout.setVisibility(View.VISIBLE);

                        selectYearModelLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lblModel.setText("");
                        selectModelLayout.setVisibility(View.GONE);

                        selectYearModelLayout.setVisibility(View.GONE);
                    }
                    // A flag of "1" shows both the sub and sub-sub rows; the sub-category's own
                    // flag can hide the sub-sub row again later.
                    if (nextLevel1ArrList.get(picker.getValue()).equals("1"))
                    {
                        lblSubCategory.setText("");

                        lblSubSubCategory.setText("");

                        selectSubCategoryLayout.setVisibility(View.VISIBLE);

                        selectSubSubCategoryLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lblSubCategory.setText("");

                        lblSubSubCategory.setText("");

                        selectSubCategoryLayout.setVisibility(View.GONE);

                        selectSubSubCategoryLayout.setVisibility(View.GONE);
                    }

                }
                else if (type.equals("Sub Category"))
                {
                    // A sub-category pick also drops the model and year, since loadCarModelsData
                    // fetches models by the deepest category id.
                    lblSubCategory.setText(subCategoryNameArrList.get(picker.getValue()));
                    sub_Cat_Id = subCategoryIdArrList.get(picker.getValue());
                    param_cat_Id = sub_Cat_Id;

                    car_Year_Model_Id = "";
                    car_Model_Id = "";
                    lblModel.setText("");
                    lblYearModel.setText("");

                    // When the sub-category has no further level, its own id becomes
                    // sub_Sub_Cat_Id so that model lookups key on it. For example, a sub-category
                    // "12" without children gives param_cat_Id = sub_Sub_Cat_Id = "12".
                    if (nextLevel2ArrList.get(picker.getValue()).equals("1"))
                    {
                        lblSubSubCategory.setText("");
                        sub_Sub_Cat_Id = "";
                        selectSubSubCategoryLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lblSubSubCategory.setText("");
                        selectSubSubCategoryLayout.setVisibility(View.GONE);

                        sub_Sub_Cat_Id = subCategoryIdArrList.get(picker.getValue());
                    }
                }
                else if (type.equals("Sub Sub Category"))
                {
                    // This is the deepest level, so the id serves both as the model lookup key and
                    // as the category sent with the ad.
                    lblSubSubCategory.setText(subSubCategoryNameArrList.get(picker.getValue()));
                    sub_Sub_Cat_Id = subSubCategoryIdArrList.get(picker.getValue());
                    param_cat_Id = sub_Sub_Cat_Id;

                    car_Year_Model_Id = "";
                    car_Model_Id = "";
                    lblModel.setText("");
                    lblYearModel.setText("");
                }
                else if (type.equals("Model"))
                {
                    // Model and year picks only set their own label and id; no other selection
                    // depends on them.
                    lblModel.setText(modelNameArrList.get(picker.getValue()));
                    car_Model_Id = modelIdArrList.get(picker.getValue());
                }
                else if (type.equals("Year Model"))
                {
                    lblYearModel.setText(modelYearNameArrList.get(picker.getValue()));
                    car_Year_Model_Id = modelYearIdArrList.get(picker.getValue());
                }
                else if (type.equals("Title"))
                {
                    lblTitle.setText(titleNameArrList.get(picker.getValue()));
                    sub_Sub_Cat_Id = titleIdArrList.get(picker.getValue());
                }
                else if (type.equals("Country"))
                {
                    // Changing the country empties the area label, so both the area row and Submit
                    // demand a fresh area. governrate_Id keeps the old value until a new area is
                    // picked.
                    lblCountry.setText(countryNameArrList.get(picker.getValue()));
                    country_Id = countryIdArrList.get(picker.getValue());

                    lblArea.setText("");
                }
                else if (type.equals("Area"))
                {
                    // governrate_Id is the value the upload sends as the area.
                    lblArea.setText(areaNameArrList.get(picker.getValue()));
                    governrate_Id = areaIdArrList.get(picker.getValue());
                }

                break;

            case R.id.pickerCancelBtn:

                // Cancel hides the picker without touching any label or id.
                pickerLayout.startAnimation(endAnim);
                pickerLayout.setVisibility(View.GONE);

                break;

            case R.id.videoLayout:

                // The media kind is recorded before the permission check because the chooser opens
                // either right away or later, when EasyPermissions calls the method again.
                media_type = "Video";
                permission_for_write_external_storage ();
                break;

            case R.id.imageView1:
                // The slot number is stored now; the activity result reads it to decide which
                // image view and which path field to fill.
                media_type = "Image";
                image_No = "1";
                permission_for_write_external_storage ();
                break;
            case R.id.imageView2:
                media_type = "Image";
                image_No = "2";
                permission_for_write_external_storage ();
                break;
            case R.id.imageView3:
                media_type = "Image";
                image_No = "3";
                permission_for_write_external_storage ();
                break;
            case R.id.imageView4:
                media_type = "Image";
                image_No = "4";
                permission_for_write_external_storage ();
                break;
            case R.id.imageView5:
                media_type = "Image";
                image_No = "5";
                permission_for_write_external_storage ();
                break;
            case R.id.btn_take_photo:
                // Creates the capture directory if needed, then gives the camera a FileProvider
                // content URI for a new file to write into. The authority string has to match the
                // provider declared in the manifest, or getUriForFile throws. The result arrives
                // as request code 1.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                fileName = General.GET_DEFAULT_FILE_NAME();

                if (!new General(getActivity()).dir_exists(General.GET_DEFAULT_CAPTURED_IMAGE_PATH())) {
                    File file = new File(General.GET_DEFAULT_CAPTURED_IMAGE_PATH());
                    file.mkdirs();
                }

                // This assigns the field, not the local above; that local only serves mkdirs, and
                // onActivityResult reads the field to find the photo.
                file = new File(General.GET_DEFAULT_CAPTURED_IMAGE_PATH(), General.GET_DEFAULT_FILE_NAME());

                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.fenvedex.bargain.provider",
                        file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(intent, 1);

                media_dialog.dismiss();
                break;

            case R.id.btn_take_video:

                Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // The size limit extra is given in bytes, and the recorded video comes back as
                // request code 3.
                i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 15728550L);

                startActivityForResult(i, 3);

                video_dialog.dismiss();
                break;

            case R.id.btn_cancel:

                media_dialog.dismiss();

                break;
            case R.id.btn_video_cancel:

                video_dialog.dismiss();

                break;
            case R.id.btn_choose_gallery:

                // Gallery photo picks return as request code 2 with a content URI, which
                // onActivityResult turns into a file path.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(photoPickerIntent, 2);

                media_dialog.dismiss();
                break;

            case R.id.btn_choose_video_gallery:

                // Gallery video picks return as request code 4.
                Intent videoPickerIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                videoPickerIntent.setType("video/*");
                startActivityForResult(videoPickerIntent, 4);

                video_dialog.dismiss();
                break;

            case R.id.selectCategoryLayout:

                type = "Category";

                // categoryNameArr is null until the load started in onCreateView has succeeded, so
                // an early tap or a failed load ends in the error dialog instead of the picker.
                if (categoryNameArr != null) {
                    picker.setDisplayedValues(null);
                    picker.setMinValue(0);
                    picker.setMaxValue(categoryNameArr.length - 1);
                    picker.setWrapSelectorWheel(false);
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                    categoryPickerDialog();
                }
                else
                {
                    General.showErrorDialog(getActivity(), "No Categories Found");
                }

                break;

            case R.id.selectSubCategoryLayout:

                // A sub level needs the level above it chosen first, which is checked through that
                // level's label. `type` is changed only when a load will actually start.
                if (lblCategory.getText().toString().equals(""))
                {
                    General.showErrorDialog(getActivity(), "Please select the category");
                }
                else
                {
                    type = "Sub Category";
                    loadSubCategoriesData();
                }

                break;

            case R.id.selectSubSubCategoryLayout:

                if (lblSubCategory.getText().toString().equals(""))
                {
                    General.showErrorDialog(getActivity(), "Please select the sub category");
                }
                else
                {
                    type = "Sub Sub Category";
                    loadSubSubCategoriesData();
                }

                break;

            // The model and year rows load with no prerequisite check; the model request sends
            // whatever sub_Sub_Cat_Id currently holds.
            case R.id.selectModelLayout:

                type = "Model";
                loadCarModelsData();

                break;

            case R.id.selectYearModelLayout:

                type = "Year Model";
                loadCarYearModelsData();

                break;

            case R.id.selectTitleLayout:

                type = "Title";

                break;

            case R.id.selectCountryLayout:

                type = "Country";
                loadCountriesData();

                break;

            case R.id.selectAreaLayout:

                if (lblCountry.getText().toString().equals(""))
                {
                    General.showErrorDialog(getActivity(), "Please select the country");
                }
                else
                {
                    type = "Area";
                    loadAreaData();
                }

                break;

            // Opens the map, or first asks for location permission when none is held.
            case R.id.selectYourLocationLayout:

                fetchLocation();

                break;

            case R.id.termsImg:

                if (accept_Terms.equals("1"))
                {
                    accept_Terms = "0";

                    termsImg.setImageResource(R.drawable.un_check_img);
                }
                else
                {
                    accept_Terms = "1";

                    termsImg.setImageResource(R.drawable.check_img);
                }

                break;

            case R.id.termsAndConditionsTxt:

                // Only opens the terms screen; acceptance is recorded by the termsImg toggle, not
                // by this link.
                startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class));

                break;

            default:

                break;
        }
    }

    @AfterPermissionGranted(REQUEST_STORAGE_PERMISSION)
    public void permission_for_write_external_storage () {

        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms))
        {
            // Already have permission, do the thing
            if (media_type.equals("Image")) {
                media_dialog.show();

            } else if (media_type.equals("Video")) {
                video_dialog.show();
            }
        }
        else
        {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.permission_storage), REQUEST_STORAGE_PERMISSION, perms);
        }
    }

    /**
     * Forwards the storage request to EasyPermissions, which triggers the annotated method. For
     * the location request only the first result, fine location, is checked, and fetchLocation
     * then runs again to open the map.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case REQUEST_STORAGE_PERMISSION:
            {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
                break;
            }
            case REQUEST_CODE:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    fetchLocation();
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        Log.d("Language", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * Only logs; a denial leaves the chooser closed and the slot unchanged.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        Log.d("Language", "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }

    /**
     * Builds the photo chooser once per view as a full-width sheet at the bottom of the screen
     * with a transparent window background. Back cancels it, and its buttons are looked up later
     * by idMappings.
     */
    public void generateMediaDialog () {
        media_dialog = new Dialog(context, R.style.MediaCustomDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.media_selector, null);
        media_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        media_dialog.setContentView(layout);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only the width, height and gravity
        // change.
        wmlp.copyFrom(media_dialog.getWindow().getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        media_dialog.getWindow().setAttributes(wmlp);

        media_dialog.setCancelable(true);
        media_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        media_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel (DialogInterface dialog) {
                media_dialog.dismiss();
            }
        });
    }

    /**
     * Builds the same bottom sheet for the video chooser, with its own layout and buttons.
     */
    public void generateVideoDialog () {
        video_dialog = new Dialog(context, R.style.MediaCustomDialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.video_selector, null);
        video_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        video_dialog.setContentView(layout);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(video_dialog.getWindow().getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        video_dialog.getWindow().setAttributes(wmlp);

        video_dialog.setCancelable(true);

        video_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        video_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel (DialogInterface dialog) {
                video_dialog.dismiss();
            }
        });
    }

    /**
     * Reads the stream to the end in 1024-byte chunks and returns everything read; an empty stream
     * gives an empty array. The stream is not closed here, so the caller keeps ownership of it.
     */
    public byte[] getBytes (InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Decodes the image at newFilePath, turns it by its EXIF angle around its centre and writes it
     * back over the same path as a quality-100 JPEG. The bounds-only decode supplies the width and
     * height passed to createBitmap.
     */
    public void rotateImage (String newFilePath) throws IOException {

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(newFilePath, bmpFactoryOptions);

        Bitmap bitmap = BitmapFactory.decodeFile(newFilePath, new BitmapFactory.Options());
        // The angle is read from newFilePath; the URI built from the file field only feeds the
        // change notification.
        int orientation = getCameraPhotoOrientation(context, Uri.fromFile(file), newFilePath); // get Rotated

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(orientation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, rotateMatrix, true);
        FileOutputStream out = new FileOutputStream(newFilePath);
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();

    }

    /**
     * Maps the EXIF orientation tag to degrees. The three rotate tags give 90, 180 or 270, while
     * normal, undefined, mirrored values and any read failure give 0; a failure is only printed.
     */
    public static int getCameraPhotoOrientation (Context context, Uri imageUri,
                                                 String imagePath) {
        int rotate = 0;
        try {

            // Notifies observers of imageUri before reading; this has no bearing on the angle
            // returned.
            context.getContentResolver().notifyChange(imageUri, null);

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Shrinks the photo in `file` in place. It decodes the full bitmap, scales it to a width of
     * 720, re-encodes it as JPEG and overwrites the same file. If the file can't be decoded, it
     * returns and leaves the file as it was.
     */
    public void compressImage (final int number) {

        int actualHeight, actualWidth;
        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (null == bmp) {
            return;
        }

        float imgRatio = (float) bmp.getWidth() / (float) bmp.getHeight();

        actualHeight = 1024;
        actualWidth = 720;

        float maxHeight = 1024;
        float maxWidth = 720;

        // Since 720/1024 is below 1, the width stays 720 and the height becomes 720 divided by the
        // aspect ratio. A 4000×3000 photo (ratio 1.333) becomes 720×540, and a 3000×4000 one
        // (ratio 0.75) becomes 720×960.
        if (maxWidth / maxHeight > 1.0f) {
            actualWidth = (int) (maxHeight * imgRatio);

        } else {
            actualHeight = (int) (maxWidth / imgRatio);

        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, actualWidth, actualHeight, true);
        // Quality 40 gives up detail for size; the file sizes before and after the write are
        // logged.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);

        try {
            byte[] contents = out.toByteArray();
            Log.e("File Size before", "" + file.length());

            // Write failures are printed and swallowed, so the caller goes on to show and upload
            // whatever the file then holds.
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(contents);
            outputStream.flush();
            outputStream.close();

            Log.e("File Size After", "" + file.length());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a filesystem path from the first row of the DATA column, or null when there is no
     * cursor, no row or no path. The cursor is closed on every exit.
     */
    public String getRealPathFromURI (Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the same lookup as getRealPathFromURI for video URIs; the Images DATA constant names
     * the same _data column that video rows have. It returns null when there is no cursor, no row
     * or no path, and closes the cursor on every exit.
     */
    public String getVideoRealPathFromURI (Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Handles the four chooser results: 1 camera photo, 2 gallery photo, 3 camera video and 4
     * gallery video. Any result other than RESULT_OK, including a cancel, changes nothing. Photos
     * go into the slot named by image_No and are shown through Picasso with CircleTransform, and
     * the stored path is the value the upload sends.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Uri selectedImage;

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {

                // The camera wrote into `file`, which is compressed in place before being shown,
                // so the preview and the upload both use the smaller version.
                if (file != null) {

                    compressImage(1);

                    // Only the slot matching image_No changes; picking for a slot that already
                    // holds a photo replaces its path.
                    if (image_No.equals("1")) {

                        Picasso.with(getActivity()).load(Uri.fromFile(file))
                                .transform(new CircleTransform())
                                .into(imageView1);

                        imageAddress1 = file.getAbsolutePath();
                    }
                    else if (image_No.equals("2")) {

                        Picasso.with(getActivity()).load(Uri.fromFile(file))
                                .transform(new CircleTransform())
                                .into(imageView2);

                        imageAddress2 = file.getAbsolutePath();

                    }
                    else if (image_No.equals("3")) {

                        Picasso.with(getActivity()).load(Uri.fromFile(file))
                                .transform(new CircleTransform())
                                .into(imageView3);

                        imageAddress3 = file.getAbsolutePath();

                    }
                    else if (image_No.equals("4")) {

                        Picasso.with(getActivity()).load(Uri.fromFile(file))
                                .transform(new CircleTransform())
                                .into(imageView4);

                        imageAddress4 = file.getAbsolutePath();

                    }
                    else if (image_No.equals("5")) {

                        Picasso.with(getActivity()).load(Uri.fromFile(file))
                                .transform(new CircleTransform())
                                .into(imageView5);

                        imageAddress5 = file.getAbsolutePath();
                    }

                }

            } else if (requestCode == 2) {

                // Gallery photos are used from their original path and are not compressed.
                selectedImage = imageReturnedIntent.getData();

                fileName = General.GET_DEFAULT_FILE_NAME();

                String path = getRealPathFromURI(context, selectedImage);

                // An item without a file path is ignored, as a cancelled pick is.
                if (path == null) {
                    return;
                }

                file = new File(path);

                if (image_No.equals("1")) {

                    Picasso.with(getActivity()).load(Uri.fromFile(file))
                            .transform(new CircleTransform())
                            .into(imageView1);

                    imageAddress1 = file.getAbsolutePath();
                }
                else if (image_No.equals("2")) {

                    Picasso.with(getActivity()).load(Uri.fromFile(file))
                            .transform(new CircleTransform())
                            .into(imageView2);

                    imageAddress2 = file.getAbsolutePath();

                }
                else if (image_No.equals("3")) {

                    Picasso.with(getActivity()).load(Uri.fromFile(file))
                            .transform(new CircleTransform())
                            .into(imageView3);

                    imageAddress3 = file.getAbsolutePath();

                }
                else if (image_No.equals("4")) {

                    Picasso.with(getActivity()).load(Uri.fromFile(file))
                            .transform(new CircleTransform())
                            .into(imageView4);

                    imageAddress4 = file.getAbsolutePath();

                }
                else if (image_No.equals("5")) {

                    Picasso.with(getActivity()).load(Uri.fromFile(file))
                            .transform(new CircleTransform())
                            .into(imageView5);

                    imageAddress5 = file.getAbsolutePath();
                }
            } else if (requestCode == 3) {

                // The capture returns a content URI in the intent, and its file path replaces the
                // provisional videoFile built just below.
                selectedImage = imageReturnedIntent.getData();

                fileName = GET_DEFAULT_VIDEO_FILE_NAME();

                videoFile = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);

                String path = getVideoRealPathFromURI(context, selectedImage);

                if (path == null) {
                    return;
                }

                videoFile = new File(path);

                videoAddress1 = videoFile.getAbsolutePath();

                // The thumbnail is made from the file path; createVideoThumbnail returns null when
                // it fails, which leaves the box blank.
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoAddress1, MediaStore.Images.Thumbnails.MINI_KIND);

                videoImage2.setImageBitmap(thumb);

            } else if (requestCode == 4) {

                selectedImage = imageReturnedIntent.getData();

                String path = getVideoRealPathFromURI(context, selectedImage);

                if (path == null) {
                    return;
                }

                // A picked video replaces any earlier one, since there is a single video slot.
                videoFile = new File(path);

                videoAddress1 = videoFile.getAbsolutePath();

                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoAddress1, MediaStore.Images.Thumbnails.MINI_KIND);

                videoImage2.setImageBitmap(thumb);
            }
        }
    }

    /**
     * Appends the current time in milliseconds; a time of 123456 gives "Video123456.mp4".
     */
    public static String GET_DEFAULT_VIDEO_FILE_NAME () {
        return "Video" + System.currentTimeMillis() + ".mp4";
    }

    // NumberPicker has no public API for the divider colour, so it is set through reflection
    private void setDividerColor (NumberPicker picker, int color) {

        // Scans the declared fields for the one named mSelectionDivider. If the platform has no
        // such field, nothing changes, and any failure to set it is only printed. The loop stops
        // at the first match.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Asks whether the ad should be featured. The dialog can't be cancelled, so one of its two
     * buttons has to close it. Yes replaces this fragment with SelectPackageFragment on the back
     * stack; No only stores an empty package id and leaves the form open for another Submit.
     */
    public void postFeaturedDialog () {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.post_ad_dialog);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog.findViewById(R.id.title_txt);
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

        if (language.equals("English")) {
            title.setText(getResources().getString(R.string.do_you_want_this_post_as_featured_post));
            btnYes.setText(getResources().getString(R.string.yes));
            btnNo.setText(getResources().getString(R.string.no));
        }
        else {
            title.setText(getResources().getString(R.string.do_you_want_this_post_as_featured_post_ar));
            btnYes.setText(getResources().getString(R.string.yes_ar));
            btnNo.setText(getResources().getString(R.string.no_ar));
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                dialog.cancel();

                SelectPackageFragment selectPackageFragment = new SelectPackageFragment();
                ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, selectPackageFragment).addToBackStack(null).commit();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                dialog.cancel();

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit();
                editor.putString("PackageId", "");
                editor.commit();
            }
        });

        dialog.show();
    }

    /**
     * Fetches the country list and, on success, opens the picker on it. The lists are cleared
     * before the request so their indices match only the new response. The picker opens from
     * onSuccess, after the click has already set `type` to "Country".
     */
    private void loadCountriesData ()
    {
        if (General.hasConnection(getActivity())) {

            showLoading();

            countryIdArrList.clear();
            countryCodeArrList.clear();
            countryFlagArrList.clear();
            countryNameArrList.clear();
            country_arraylist.clear();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            client.post(BargainUtil.COUNTRIES_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                    // The loading dialog is dismissed before the isAdded check, so it closes even
                    // after the fragment is detached. The check then keeps getString and
                    // getActivity from being used on a detached fragment, where getString throws.
                    hideLoading ();
                    if (!isAdded()) return;
                    String data = new String(responseBody);
                    Log.d("onSuccess", data);
                    try {
                        JSONObject object = new JSONObject(data);

                        // Only a success of 1 fills the lists. Any other value, or a reply missing
                        // the expected keys, shows the generic error.
                        if (object.getInt("success") == 1) {

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                // Values become strings by concatenation, so a JSON null shows up
                                // as "null".
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String nameAr = "" + jsonArray.getJSONObject(i).get("countrynamear");
                                String code = "" + jsonArray.getJSONObject(i).get("countrycode");
                                String flag = "" + jsonArray.getJSONObject(i).get("image");

                                countryIdArrList.add(id);
                                countryCodeArrList.add(code);
                                countryFlagArrList.add(flag);

                                String name;

                                // The displayed name depends on the language, while the id, code
                                // and flag are the same in both.
                                if (language.equals("English")) {

                                    name = "" + jsonArray.getJSONObject(i).get("countryname");

                                    countryNameArrList.add(name);
                                }
                                else {

                                    name = "" + jsonArray.getJSONObject(i).get("countrynamear");

                                    countryNameArrList.add(nameAr);
                                }

                                countryDetails = new Country_Details(id, name, code, flag);
                                country_arraylist.add(countryDetails);
                            }

                            countryIdArr = countryIdArrList.toArray(new String[countryIdArrList.size()]);
                            countryCodeArr = countryCodeArrList.toArray(new String[countryCodeArrList.size()]);
                            countryFlagArr = countryFlagArrList.toArray(new String[countryFlagArrList.size()]);
                            countryNameArr = countryNameArrList.toArray(new String[countryNameArrList.size()]);

                            if (countryNameArr != null) {

                                // Displayed values are cleared before the range changes, because
                                // NumberPicker needs its displayed array to cover the whole range
                                // and the previous list may be shorter. countryPickerDialog then
                                // sets the new array.
                                picker.setDisplayedValues(null);
                                picker.setMinValue(0);
                                picker.setMaxValue(countryNameArr.length - 1);
                                picker.setWrapSelectorWheel(false);
                                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                                countryPickerDialog ();
                            }

                        }
                        else {

                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {

                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }

                        }

                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {

                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable
                        error) {
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }
                    else {

                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }

                }
            });

        } else {

            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {

                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }

        }

    }

    /**
     * Loads the areas of country_Id, which the area row's click ensures has been chosen. Success 1
     * opens the area picker, success 0 reports that no places were found, and anything else shows
     * the generic error.
     */
    private void loadAreaData ()
    {
        if (General.hasConnection(getActivity())) {
            areaIdArrList.clear();
            areaNameArrList.clear();
            area_arraylist.clear();

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();

            // country_Id is sent as the countryid parameter.
            params.put("countryid", country_Id);

            client.post(BargainUtil.AREA_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;

                    String data = new String(responseBody);
                    Log.d("onSuccess", data);

                    try {
                        JSONObject object = new JSONObject(data);

                        if (object.getInt("success") == 1) {

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String countryid = "" + jsonArray.getJSONObject(i).get("countryid");
                                String areacode = "" + jsonArray.getJSONObject(i).get("areacode");
                                String area = "" + jsonArray.getJSONObject(i).get("area");

                                String areaName;

                                if (language.equals("English")) {

                                    // English uses areafullname and other languages use
                                    // area_arabic; the short area field is kept only in
                                    // AreaDetails.
                                    areaName = "" + jsonArray.getJSONObject(i).get("areafullname");
                                }
                                else {

                                    areaName = "" + jsonArray.getJSONObject(i).get("area_arabic");
                                }
                                String gov_code = "" + jsonArray.getJSONObject(i).get("gov_code");

                                // Ids and names are added in the same iteration, so their indices
                                // stay aligned with the picker rows.
                                areaIdArrList.add(id);

                                areaNameArrList.add(areaName);

                                areaDetails = new AreaDetails(id, countryid, areacode, area, areaName, gov_code);

                                area_arraylist.add(areaDetails);
                            }

                            areaIdArr = areaIdArrList.toArray(new String[areaIdArrList.size()]);
                            areaNameArr = areaNameArrList.toArray(new String[areaNameArrList.size()]);

                            if (areaNameArr != null) {

                                picker.setDisplayedValues(null);
                                picker.setMinValue(0);
                                picker.setMaxValue(areaNameArr.length - 1);
                                picker.setWrapSelectorWheel(false);
                                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                                areaPickerDialog ();
                            }

                        }
                        else if (object.getInt("success") == 0) {
                            General.showErrorDialog(getActivity(), "No places found");
                        }
                        else {

                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {

                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }

                        }

                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {

                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable
                        error) {
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English")) {
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    }
                    else {

                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }

                }
            });

        } else {

            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {

                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }

        }
    }

    /**
     * Fetches the top-level categories. Unlike the other loaders it opens no picker; it only fills
     * the category lists and arrays for the category row to use later.
     */
    private void loadCategoriesData() {

        if (General.hasConnection(getActivity())) {

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();

            client.post(BargainUtil.CATEGORIES_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;

                    String data = new String(responseBody);
                    Log.d("onSuccess", data);

                    try {
                        JSONObject object = new JSONObject(data);

                        if (object.getInt("success") == 1) {

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String parentId = "" + jsonArray.getJSONObject(i).get("parent_category");
                                String catNameEn = "" + jsonArray.getJSONObject(i).get("subcatname");
                                String catNameAr = "" + jsonArray.getJSONObject(i).get("subcatnamear");
                                String nextLevel = "" + jsonArray.getJSONObject(i).get("subcat");

                                categoryIdArrList.add(id);
                                // The English name is stored in every language because the "Cars"
                                // test in the Done handler compares against it.
                                categoryNameEnArrList.add(catNameEn);

                                if (language.equals("English")) {

                                    categoryNameArrList.add(catNameEn);
                                }
                                else {

                                    categoryNameArrList.add(catNameAr);
                                }

                                // subcat becomes this row's next-level flag.
                                nextLevel1ArrList.add(nextLevel);
                            }

                            // Building these arrays is what makes categoryNameArr non-null, which
                            // enables the category picker.
                            categoryNameArr = categoryNameArrList.toArray(new String[categoryNameArrList.size()]);
                            categoryIdArr = categoryIdArrList.toArray(new String[categoryIdArrList.size()]);
                            nextLevel1Arr = nextLevel1ArrList.toArray(new String[nextLevel1ArrList.size()]);

                        }
                        else {

                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {

                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {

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
                    }
                    else {

                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });

        } else {

            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {

                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }

    }

    /**
     * Loads the children of cat_Id; a success of 0 means there are none.
     */
    private void loadSubCategoriesData ()
    {
        if (General.hasConnection(getActivity())) {
            subCategoryIdArrList.clear();
            subCategoryNameArrList.clear();
            nextLevel2ArrList.clear();

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();

            params.put("catid", cat_Id);

            client.post(BargainUtil.SUB_CATEGORIES_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;

                    String data = new String(responseBody);
                    Log.d("onSuccess", data);

                    try {
                        JSONObject object = new JSONObject(data);

                        if (object.getInt("success") == 1) {

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String parentId = "" + jsonArray.getJSONObject(i).get("parent_category");
                                String catNameEn = "" + jsonArray.getJSONObject(i).get("subcatname");
                                String catNameAr = "" + jsonArray.getJSONObject(i).get("subcatnamear");
                                String nextLevel = "" + jsonArray.getJSONObject(i).get("subcat");

                                subCategoryIdArrList.add(id);

                                if (language.equals("English")) {

                                    subCategoryNameArrList.add(catNameEn);
                                }
                                else {

                                    subCategoryNameArrList.add(catNameAr);
                                }

                                // Each row's subcat flag decides in the Done handler whether the
                                // sub-sub row is shown.
                                nextLevel2ArrList.add(nextLevel);
                            }

                            subCategoryNameArr = subCategoryNameArrList.toArray(new String[subCategoryNameArrList.size()]);
                            subCategoryIdArr = subCategoryIdArrList.toArray(new String[subCategoryIdArrList.size()]);
                            nextLevel2Arr = nextLevel2ArrList.toArray(new String[nextLevel2ArrList.size()]);

                            // Same reset as in loadCountriesData before subCategoryPickerDialog
                            // sets the names.
                            picker.setDisplayedValues(null);
                            picker.setMinValue(0);
                            picker.setMaxValue(subCategoryNameArr.length - 1);
                            picker.setWrapSelectorWheel(false);
                            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                            subCategoryPickerDialog ();

                        } else if (object.getInt("success") == 0) {
                            General.showErrorDialog(getActivity(), "No Sub Categories Found");
                        }
                        else {

                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {

                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {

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
                    }
                    else {

                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });

        } else {

            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {

                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }

    }

    /**
     * Loads the children of sub_Cat_Id. These rows carry no next-level flag, since this is the
     * deepest level.
     */
    private void loadSubSubCategoriesData ()
    {
        if (General.hasConnection(getActivity())) {
            subSubCategoryIdArrList.clear();
            subSubCategoryNameArrList.clear();

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();

            params.put("subcatid", sub_Cat_Id);

            client.post(BargainUtil.SUB_SUB_CATEGORIES_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;

                    String data = new String(responseBody);
                    Log.d("onSuccess", data);

                    try {
                        JSONObject object = new JSONObject(data);

                        if (object.getInt("success") == 1) {

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String parentId = "" + jsonArray.getJSONObject(i).get("parent_category");
                                String catNameEn = "" + jsonArray.getJSONObject(i).get("subcatname");
                                String catNameAr = "" + jsonArray.getJSONObject(i).get("subcatnamear");

                                subSubCategoryIdArrList.add(id);

                                if (language.equals("English")) {

                                    subSubCategoryNameArrList.add(catNameEn);
                                }
                                else {

                                    subSubCategoryNameArrList.add(catNameAr);
                                }
                            }

                            subSubCategoryNameArr = subSubCategoryNameArrList.toArray(new String[subSubCategoryNameArrList.size()]);
                            subSubCategoryIdArr = subSubCategoryIdArrList.toArray(new String[subSubCategoryIdArrList.size()]);

                            if (subSubCategoryNameArr != null) {

                                picker.setDisplayedValues(null);
                                picker.setMinValue(0);
                                picker.setMaxValue(subSubCategoryNameArr.length - 1);
                                picker.setWrapSelectorWheel(false);
                                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                                subSubCategoryPickerDialog ();
                            }

                        } else if (object.getInt("success") == 0) {
                            General.showErrorDialog(getActivity(), "No Sub Sub Categories Found");
                        }
                        else {

                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {

                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {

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
                    }
                    else {

                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });

        } else {

            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {

                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }

    }

    /**
     * Loads the car models for sub_Sub_Cat_Id, the deepest category chosen; a success of 0 means
     * it has none.
     */
    private void loadCarModelsData ()
    {
        if (General.hasConnection(getActivity())) {
            modelNameArrList.clear();
            modelIdArrList.clear();

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();

            params.put("lastsubcategory", sub_Sub_Cat_Id);

            client.post(BargainUtil.CAR_MODELS_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;

                    String data = new String(responseBody);
                    Log.d("onSuccess", data);

                    try {
                        JSONObject object = new JSONObject(data);

                        if (object.getInt("success") == 1) {

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String carCategory = "" + jsonArray.getJSONObject(i).get("carcategory");
                                String modelNameEn = "" + jsonArray.getJSONObject(i).get("modelname");
                                String modelNameAr = "" + jsonArray.getJSONObject(i).get("modelname_ar");

                                modelIdArrList.add(id);

                                if (language.equals("English")) {

                                    modelNameArrList.add(modelNameEn);
                                }
                                else {

                                    modelNameArrList.add(modelNameAr);
                                }
                            }

                            modelNameArr = modelNameArrList.toArray(new String[modelNameArrList.size()]);
                            modelIdArr = modelIdArrList.toArray(new String[modelIdArrList.size()]);

                            if (modelNameArr != null) {

                                picker.setDisplayedValues(null);
                                picker.setMinValue(0);
                                picker.setMaxValue(modelNameArr.length - 1);
                                picker.setWrapSelectorWheel(false);
                                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                                carModelPickerDialog ();
                            }

                        } else if (object.getInt("success") == 0) {
                            General.showErrorDialog(getActivity(), "No Car Models Found");
                        }
                        else {

                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {

                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {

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
                    }
                    else {

                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });

        } else {

            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {

                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }

    }

    /**
     * Loads model years with no parameters, so the list doesn't depend on the chosen model.
     */
    private void loadCarYearModelsData ()
    {
        if (General.hasConnection(getActivity())) {
            modelYearNameArrList.clear();
            modelYearIdArrList.clear();

            showLoading();

            AsyncHttpClient client = new AsyncHttpClient();

            RequestParams params = new RequestParams();

            client.post(BargainUtil.CAR_YEAR_MODELS_URL, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (!isAdded()) return;

                    String data1 = new String(responseBody);
                    Log.d("onSuccess", data1);

                    try {
                        // An outer reply without "output", or an inner string that isn't JSON,
                        // throws JSONException and ends in the generic error.
                        JSONObject object1 = new JSONObject(data1);

                        // the actual result is a JSON string nested under "output"
                        JSONObject object = new JSONObject(object1.getString("output"));

                        if (object.getInt("success") == 1) {

                            JSONArray jsonArray = object.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length() ; i++) {

                                // Each array entry is a plain value, used as both id and label in
                                // every language.
                                String modelYear = "" + jsonArray.getString(i);

                                modelYearIdArrList.add(modelYear);

                                if (language.equals("English")) {

                                    modelYearNameArrList.add(modelYear);
                                }
                                else {

                                    modelYearNameArrList.add(modelYear);
                                }
                            }

                            modelYearNameArr = modelYearNameArrList.toArray(new String[modelYearNameArrList.size()]);
                            modelYearIdArr = modelYearIdArrList.toArray(new String[modelYearIdArrList.size()]);

                            if (modelYearNameArr != null) {

                                picker.setDisplayedValues(null);
                                picker.setMinValue(0);
                                picker.setMaxValue(modelYearNameArr.length - 1);
                                picker.setWrapSelectorWheel(false);
                                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                                carYearModelPickerDialog ();
                            }

                        } else if (object.getInt("success") == 0) {
                            General.showErrorDialog(getActivity(), "No Car Models Found");
                        }
                        else {

                            if (language.equals("English")) {
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            }
                            else {

                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        }
                        else {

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
                    }
                    else {

                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }
            });

        } else {

            if (language.equals("English")) {
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            }
            else {

                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
            }
        }

    }

    /**
     * Creates the loading dialog on first use and shows the same one afterwards, so overlapping
     * requests share a single dialog.
     */
    private void showLoading() {

        if (dlgLoading == null)
            dlgLoading = General.showLoading(getActivity());
        else
            dlgLoading.show();
    }

    /**
     * Needs a prior showLoading call. Every loader calls showLoading before its request, so
     * dlgLoading exists by the time a callback runs.
     */
    private void hideLoading() {

        dlgLoading.dismiss();
    }

    /**
     * Slides the shared picker up and loads it with the category names, starting at row 0. The
     * range is set before setDisplayedValues, so the array length equals the range, as
     * NumberPicker requires.
     */
    public void categoryPickerDialog()
    {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(categoryNameArr.length - 1);
        picker.setValue(0);

        picker.setDisplayedValues(categoryNameArr);

        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Works like categoryPickerDialog for sub-categories; the Done handler reads the picked index
     * against the sub-category lists.
     */
    public void subCategoryPickerDialog()
    {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(subCategoryNameArr.length - 1);
        picker.setValue(0);

        picker.setDisplayedValues(subCategoryNameArr);

        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Works like categoryPickerDialog for sub-sub-categories, matched by index to
     * subSubCategoryIdArrList.
     */
    public void subSubCategoryPickerDialog()
    {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(subSubCategoryNameArr.length - 1);
        picker.setValue(0);

        picker.setDisplayedValues(subSubCategoryNameArr);

        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Works like categoryPickerDialog for car models, matched by index to modelIdArrList.
     */
    public void carModelPickerDialog()
    {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(modelNameArr.length - 1);
        picker.setValue(0);

        picker.setDisplayedValues(modelNameArr);

        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Works like categoryPickerDialog for model years, matched by index to modelYearIdArrList.
     */
    public void carYearModelPickerDialog()
    {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(modelYearNameArr.length - 1);
        picker.setValue(0);

        picker.setDisplayedValues(modelYearNameArr);

        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Works like categoryPickerDialog for countries, matched by index to countryIdArrList.
     */
    public void countryPickerDialog()
    {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(countryNameArr.length - 1);
        picker.setValue(0);

        picker.setDisplayedValues(countryNameArr);

        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Works like categoryPickerDialog for areas, matched by index to areaIdArrList.
     */
    public void areaPickerDialog()
    {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(areaNameArr.length - 1);
        picker.setValue(0);

        picker.setDisplayedValues(areaNameArr);

        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Shows a message with an OK link. OK empties the whole back stack and then opens
     * HomeFragmentNew, adding it to the back stack. The dialog is cancelable, and closing it with
     * Back leaves the form on screen.
     */
    public void alertDialog2(String message)
    {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_alert_dialog_box);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView txt = (TextView) dialog.findViewById(R.id.alertMessage);
        TextView okText = (TextView) dialog.findViewById(R.id.okText);

        txt.setText(message);

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                ((MainActivity) context).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                HomeFragmentNew fragment = new HomeFragmentNew();
                ((MainActivity)getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                        .addToBackStack(null).commit();
            }
        });

        dialog.show();

    }

    /**
     * Shows a map for picking the ad's location. It starts from the last network-provider location
     * when that provider is on and a permission is held, otherwise from the stored coordinates,
     * which are 0,0 at first. A long press or a marker drag moves the single marker, updates the
     * coordinates and geocodes a new address.
     */
    public void mapDialogBox()
    {
        final Dialog mapDialogBox = new Dialog(getActivity(), R.style.MapDialogTheme);
        mapDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mapDialogBox.setContentView(R.layout.map_location_dialog);
        mapDialogBox.setCanceledOnTouchOutside(false);

        TextView mapTitle = (TextView) mapDialogBox.findViewById(R.id.mapTitle);
        Button mapBackBtn = (Button) mapDialogBox.findViewById(R.id.mapBackBtn);
        Button mapDoneBtn = (Button) mapDialogBox.findViewById(R.id.mapDoneBtn);

        mapDoneBtn.setVisibility(View.VISIBLE);

        if (language.equals("English")) {
            mapTitle.setText("Map");
            mapDoneBtn.setText("Done");
        } else {
            // Arabic title and button text, used for every language other than English.
            mapTitle.setText("الخريطة");
            mapDoneBtn.setText("إختر");
        }

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            // Without either location permission the method returns before the dialog is shown.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            // A null last location keeps the previous coordinates.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null) {
                presentLatitude1 = location.getLatitude();
                presentLongitude1 = location.getLongitude();
                Log.v("PresentLati", "" + presentLatitude1);
                Log.v("PresentLongi", "" + presentLongitude1);
            }

        }

        MapView mapView = (MapView) mapDialogBox.findViewById(R.id.mapView);
        // MapView needs its lifecycle methods forwarded, and the dialog forwards none, so onCreate
        // and onResume are called directly here.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mGoogleMap = map;
                MapsInitializer.initialize(getContext());

                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }

                // Shows the device-location layer; this call requires a location permission, which
                // is why the check just above returns early.
                mGoogleMap.setMyLocationEnabled(true);

                //Place current location marker
                LatLng latLng = new LatLng(presentLatitude1, presentLongitude1);

                mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(presentLatitude1,presentLongitude1)).draggable(true));

                // Zoom level 16 is used here and after every move.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                try {
                    // The first address line of the first result becomes the pending address. If
                    // the lookup finds no address, the earlier one is kept; if it throws
                    // IOException, a Toast is shown and the earlier address is kept as well.
                    List<Address> addresses = geocoder.getFromLocation(presentLatitude1, presentLongitude1, 1);

                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        param_Address = address.getAddressLine(0);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Only the drag end acts: the map is cleared and one marker is redrawn at the
                // dropped point, so only one marker remains.
                mGoogleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker arg0) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker drag) {

                        mGoogleMap.clear();

                        presentLatitude1= drag.getPosition().latitude;
                        presentLongitude1= drag.getPosition().longitude;

                        Log.v("PresentLati", "" + presentLatitude1);
                        Log.v("PresentLongi", "" + presentLongitude1);

                        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(presentLatitude1,presentLongitude1)).draggable(true));

                        LatLng latLng = new LatLng(presentLatitude1, presentLongitude1);

                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                        try {
                            List<Address> addresses = geocoder.getFromLocation(presentLatitude1, presentLongitude1, 1);

                            if (addresses != null && !addresses.isEmpty()) {
                                Address address = addresses.get(0);
                                param_Address = address.getAddressLine(0);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onMarkerDrag(Marker arg0) {

                    }
                });

                // A long press moves the location the same way a drag does, putting the marker
                // where the user pressed.
                mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {

                        mGoogleMap.clear();

                        presentLatitude1 = latLng.latitude;
                        presentLongitude1 = latLng.longitude;

                        Log.v("PresentLati", "" + presentLatitude1);
                        Log.v("PresentLongi", "" + presentLongitude1);

                        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(presentLatitude1, presentLongitude1)).draggable(true));

                        LatLng latLng2 = new LatLng(presentLatitude1, presentLongitude1);

                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng2, 16));
                        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                        try {
                            // The Geocoder runs on the main thread here, and a lookup with no
                            // result keeps the previous address.
                            List<Address> addresses = geocoder.getFromLocation(presentLatitude1, presentLongitude1, 1);

                            if (addresses != null && !addresses.isEmpty()) {
                                Address address = addresses.get(0);
                                param_Address = address.getAddressLine(0);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Back closes the dialog without touching the label, but the coordinates moved on the map
        // stay in the fields and are still sent with the ad.
        mapBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mGoogleMap is still null when the first map is closed before it is ready.
                if (mGoogleMap != null) mGoogleMap.clear();
                mapDialogBox.dismiss();
            }
        });

        // Done copies the last geocoded address into the label. If no lookup has succeeded yet,
        // param_Address is null and the label shows nothing.
        mapDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mGoogleMap != null) mGoogleMap.clear();
                mapDialogBox.dismiss();

                lblSelectLocation.setText(param_Address);
            }
        });

        mapDialogBox.show();
    }

    /**
     * Opens the map when fine or coarse location is held. Otherwise it asks for fine location
     * under REQUEST_CODE, and onRequestPermissionsResult calls back here after a grant so that the
     * map opens then.
     */
    private void fetchLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            return;
        }
        else
        {
            mapDialogBox();
        }
    }

    /**
     * Posts the ad off the main thread. Its field initializers run when the task is created on the
     * main thread, so the title, price, description, coordinates and activity are captured at
     * Submit time. The remaining values are fragment fields read when doInBackground runs.
     */
    private class postAdTask extends AsyncTask<File, Void, String> {

        /**
         * update_status holds the server's success value as a string and stays null when the reply
         * is missing or isn't JSON.
         */
        String update_status, message;
        private File f = null;
        String post_name = titleEdit.getText().toString();
        String price = priceEdit.getText().toString();
        String description = detailsEdit.getText().toString();
        // The point chosen on the map; nothing while none was chosen (both still 0).
        String latitude = presentLatitude1 == 0 && presentLongitude1 == 0 ? "" : String.valueOf(presentLatitude1);
        String longitude = presentLatitude1 == 0 && presentLongitude1 == 0 ? "" : String.valueOf(presentLongitude1);
        // Kept for the toasts, as the screen may be gone before the answer.
        Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable progress dialog, separate from the shared loading dialog, covers
            // the upload.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

            pDialog.show();
        }

        @Override
        protected String doInBackground(File... params) {

            // Sends the deepest category, the captured texts, the chosen ids, the two "1"/"0"
            // flags, the package id, the five image paths (empty for unused slots), the video path
            // and the year. The reply is handled as a JSON string, and null counts as no reply.
            String response_from_server = UserFunction.doPostAd(param_cat_Id, post_name, car_Model_Id, price, governrate_Id,
                    country_Id, latitude, longitude, user_Id, description, show_Phone, can_Send_Msg, package_Id,
                    imageAddress1, imageAddress2, imageAddress3, imageAddress4, imageAddress5, videoAddress1, car_Year_Model_Id);

            Log.v("Response", String.valueOf(response_from_server));

            if (response_from_server != null) {
                try {
                    JSONObject json_response = new JSONObject(response_from_server);
                    // A reply without a success key also lands in the catch, since getString
                    // throws JSONException.
                    update_status = json_response.getString("success");

                } catch (final JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "Json parsing error: " + e.getMessage(), Toast
                                    .LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, "Couldn't get data from the server.", Toast
                                .LENGTH_LONG).show();
                    }
                });
            }
            // onPostExecute reads update_status, not this value.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is closed first, even when the fragment is no longer added.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (!isAdded()) return;

            // Only a success of "1" counts. The stored package id is reset to "0", so the next ad
            // asks about featuring again, and the success dialog leads home. Any other value
            // leaves the form as it is.
            if ("1".equals(update_status)) {

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit();
                editor.putString("PackageId", "0");
                editor.commit();

                if (language.equals("English")) {
                    alertDialog2("Posted successfully");
                }
                else {
                    alertDialog2("Posted successfully");
                }
            }

        }
    }
}
