/*
 * Shows one category's listings from a server, in a two-column grid or a one-column list, sorted
 * by price on request and optionally narrowed to a single model. onCreateView reads the user's
 * stored settings and the category argument, builds the view once and starts loadProductsData. Its
 * response fills product_arraylist and models_arraylist, and new adapters are attached over them.
 * Tapping a model calls loadProductsData2 for that model's listings. Tapping a product stores its
 * id and goes through permission_for_location, which opens the detail fragment once location
 * permission is held. One NumberPicker panel serves both fields of the filter popup, and the type
 * field records which popup label the Done button fills.
 */
package com.fenvedex.bargain.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.ModelsAdapter;
import com.fenvedex.bargain.adapters.ProductsAdapter;
import com.fenvedex.bargain.parser.ModelDetails;
import com.fenvedex.bargain.parser.ProductListDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts both as click listener for its own controls and as the EasyPermissions callback target, so
 * one instance receives button taps and also the permission result that resumes navigation.
 */
public class ProductsListFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks
{
    /**
     * Kept across onCreateView calls, so a return from the back stack reuses the built view
     * instead of inflating and fetching again.
     */
    View rootView;
    Bundle savedInstanceState;
    ConstraintLayout mainLayout;
    Button backBtn, filterBtn, thumbnailBtn, listBtn;
    TextView lblBestMatch, lblPriceLowToHigh, lblPriceHighToLow;
    RecyclerView products_recyclerView, products_recyclerView2, models_recyclerView;
    ProductsAdapter productsAdapter;
    ModelsAdapter modelsAdapter;
    Context context;
    /**
     * Backs both product recyclers through one adapter. Each load clears it before the request and
     * refills it in the response handler, and the click handlers index into it by adapter
     * position.
     */
    ArrayList<ProductListDetails> product_arraylist = new ArrayList<ProductListDetails>();
    ProductListDetails productDetails;
    /**
     * Id of the last tapped product. It is stored before permission_for_location so it survives
     * the permission round trip and reaches the detail fragment.
     */
    String add_Id;

    TextView lblView, lblCategory;
    private PopupWindow mPopupWindow;
    /**
     * Picker display arrays copied from the name lists in onCreateView; the picker's value is an
     * index into both the array and its list.
     */
    String[] viewIdArr, viewNameArr, categoryIdArr, categoryNameArr;
    ArrayList<String>viewIdArrList=new ArrayList<String>();
    ArrayList<String>viewNameArrList=new ArrayList<String>();
    ArrayList<String>categoryIdArrList=new ArrayList<String>();
    ArrayList<String>categoryNameArrList=new ArrayList<String>();
    /**
     * Holds "View" or "Category". It is set when a popup row opens the picker and read by the Done
     * button to choose which popup label gets the picked name.
     */
    String type;

    /**
     * Created on the first showLoading and reused for every later request.
     */
    Dialog dlgLoading = null;

    /**
     * Request code that ties the permission request to the annotated permission_for_location
     * method.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;

    /**
     * One picker panel shared by both popup fields; the row listeners in showPopup and the two
     * dialog methods reconfigure it each time it opens.
     */
    NumberPicker picker;
    RelativeLayout pickerLayout;
    Button pickerDoneBtn, pickerCancelBtn;
    private Animation startAnim, endAnim;

    String user_Id, language, country_Id, governrate_Id, category_Id;
    /**
     * sort_price is sent as sortprice: empty for best match, "ASC" or "DESC". model_Id holds the
     * id of the last tapped model for loadProductsData2.
     */
    String sort_price = "", model_Id="";

    /**
     * Holds only the models with status "1" from the last full load; tapping an entry in the strip
     * reads its id by position.
     */
    ArrayList<ModelDetails> models_arraylist = new ArrayList<ModelDetails>();
    ModelDetails modelDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Defaults apply when a key is absent: user "0", English, country "1" and an empty
        // governorate. Country and governorate are sent as they stand in the list request.
        SharedPreferences prefs = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = prefs.getString("UserId", "0");
        language = prefs.getString("Language", "English");
        country_Id = prefs.getString("CountryId", "1");
        governrate_Id = prefs.getString("GovernrateId", "");

        // The category is overwritten only when the argument carries one, so otherwise category_Id
        // keeps any earlier value. It is sent as catid.
        if (getArguments().getString("CategoryId") != null)
        {
            category_Id = getArguments().getString("CategoryId");
        }

        // Only the first call inflates, maps views, wires listeners and fetches. Later calls
        // return the cached view without reloading.
        if (rootView == null)
        {
            // Any language value other than "English" selects the Arabic layout. Both layouts must
            // contain every view id that idMappings looks up.
            if (language.equals("English"))
                rootView = inflater.inflate(R.layout.products_list_fragment, container, false);
            else rootView = inflater.inflate(R.layout.products_list_fragment_ar, container, false);
            idMappings();
            setOnClickListeners();

            loadProductsData();
        }

        // Names for the View field of the popup: index 0 is "Thumbnail" and index 1 is "List".
        viewNameArrList.add("Thumbnail");
        viewNameArrList.add("List");
        viewNameArr = viewNameArrList.toArray(new String[viewNameArrList.size()]);

        // Five category names, so the category picker runs from 0 to 4.
        categoryNameArrList.add("SUV");
        categoryNameArrList.add("Sedan");
        categoryNameArrList.add("Hatch Back");
        categoryNameArrList.add("MPV");
        categoryNameArrList.add("Crossover");
        categoryNameArr = categoryNameArrList.toArray(new String[categoryNameArrList.size()]);

        return rootView;
    }

    /*
     ***********************************************************************************************
     * InitializingControls :                                                            	       *
     ***********************************************************************************************
     */
    private void idMappings()
    {
        // Must run after rootView is inflated, since every lookup goes through it;
        // setOnClickListeners depends on these fields already being set.
        mainLayout = rootView.findViewById(R.id.mainLayout);
        backBtn = rootView.findViewById(R.id.backBtn);
        filterBtn = rootView.findViewById(R.id.filterBtn);
        // The filter button starts hidden, so the filter case in onClick only runs once the button
        // is made visible.
        filterBtn.setVisibility(View.INVISIBLE);
        thumbnailBtn = rootView.findViewById(R.id.thumbnailBtn);
        listBtn = rootView.findViewById(R.id.listBtn);
        lblBestMatch = rootView.findViewById(R.id.lblBestMatch);
        lblPriceLowToHigh = rootView.findViewById(R.id.lblPriceLowToHigh);
        lblPriceHighToLow = rootView.findViewById(R.id.lblPriceHighToLow);
        // Best match starts highlighted to match the empty sort_price of the first load. onClick
        // moves the red color to whichever sort label is tapped and greys the other two.
        lblBestMatch.setTextColor(Color.parseColor("#CC4951"));
        lblPriceLowToHigh.setTextColor(Color.parseColor("#696969"));
        lblPriceHighToLow.setTextColor(Color.parseColor("#696969"));

        // filling recyclerview
        products_recyclerView = rootView.findViewById(R.id.products_recyclerView);
        // Thumbnail mode uses two columns, with 5 dp spacing on the outer edges as well as between
        // items.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        products_recyclerView.setLayoutManager(mLayoutManager);
        products_recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));
        products_recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off, so this list does not pass nested scroll events to a scrolling
        // parent.
        products_recyclerView.setNestedScrollingEnabled(false);

        // List mode uses one item per row over the same adapter; only one of the two product
        // recyclers is visible at a time.
        products_recyclerView2 = rootView.findViewById(R.id.products_recyclerView2);
        GridLayoutManager mLayoutManager2 = new GridLayoutManager(context, 1);
        products_recyclerView2.setLayoutManager(mLayoutManager2);
        products_recyclerView2.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        products_recyclerView2.setItemAnimator(new DefaultItemAnimator());
        products_recyclerView2.setNestedScrollingEnabled(false);

        models_recyclerView = rootView.findViewById(R.id.models_recyclerView);
        // Horizontal strip of models, kept hidden until a response carries a models value.
        models_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        models_recyclerView.setVisibility(View.GONE);

        // Thumbnail mode is the starting view.
        products_recyclerView.setVisibility(View.VISIBLE);
        products_recyclerView2.setVisibility(View.GONE);

        // picker included layout
        pickerLayout = rootView.findViewById(R.id.pickerLayout);
        picker = rootView.findViewById(R.id.picker);
        // setDividerColor uses reflection to recolor the picker's selection lines.
        setDividerColor(picker, Color.parseColor("#BDBDBD"));
        pickerDoneBtn = rootView.findViewById(R.id.pickerDoneBtn);
        pickerCancelBtn = rootView.findViewById(R.id.pickerCancelBtn);

        // animations
        startAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_up);
        endAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.sliding_down);
    }

    /*
     ***********************************************************************************************
     * setting listener for ui control's   			                          		*
     ***********************************************************************************************
     */
    private void setOnClickListeners()
    {
        // Every control here routes to onClick, which tells them apart by view id. The popup's
        // rows get their own listeners in showPopup.
        backBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        lblBestMatch.setOnClickListener(this);
        lblPriceLowToHigh.setOnClickListener(this);
        lblPriceHighToLow.setOnClickListener(this);
        thumbnailBtn.setOnClickListener(this);
        listBtn.setOnClickListener(this);

        pickerDoneBtn.setOnClickListener(this);
        pickerCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Switching on the view id works because the fragment is the listener for every control
        // wired in setOnClickListeners.
        switch (v.getId())
        {
            case R.id.backBtn:
                getActivity().onBackPressed();
                break;

            case R.id.filterBtn:
                showPopup();
                break;

            case R.id.lblBestMatch:
                lblBestMatch.setTextColor(Color.parseColor("#CC4951"));
                lblPriceLowToHigh.setTextColor(Color.parseColor("#696969"));
                lblPriceHighToLow.setTextColor(Color.parseColor("#696969"));
                // Each sort label sets sort_price and refetches through loadProductsData. That
                // request sends an empty model, so listings shown for a tapped model are replaced
                // by the whole category.
                sort_price = "";
                loadProductsData();
                break;

            case R.id.lblPriceLowToHigh:
                lblBestMatch.setTextColor(Color.parseColor("#696969"));
                lblPriceLowToHigh.setTextColor(Color.parseColor("#CC4951"));
                lblPriceHighToLow.setTextColor(Color.parseColor("#696969"));
                // ASC asks the server for ascending price.
                sort_price = "ASC";
                loadProductsData();
                break;

            case R.id.lblPriceHighToLow:
                lblBestMatch.setTextColor(Color.parseColor("#696969"));
                lblPriceLowToHigh.setTextColor(Color.parseColor("#696969"));
                lblPriceHighToLow.setTextColor(Color.parseColor("#CC4951"));
                sort_price = "DESC";
                loadProductsData();
                break;

            // Thumbnail and list modes only swap visibility; both recyclers hold the same adapter,
            // so no reload is needed.
            case R.id.thumbnailBtn:
                products_recyclerView.setVisibility(View.VISIBLE);
                products_recyclerView2.setVisibility(View.GONE);
                break;

            case R.id.listBtn:
                products_recyclerView.setVisibility(View.GONE);
                products_recyclerView2.setVisibility(View.VISIBLE);
                break;

            case R.id.pickerDoneBtn:
                pickerLayout.startAnimation(endAnim);
                pickerLayout.setVisibility(View.GONE);
                // The picker value indexes the name list. For example, type "View" with value 1
                // writes "List" into lblView. The labels belong to the popup most recently built
                // by showPopup.
                if (type.equals("View"))
                    lblView.setText(viewNameArrList.get(picker.getValue()));
                else if (type.equals("Category"))
                    lblCategory.setText(categoryNameArrList.get(picker.getValue()));
                break;

            case R.id.pickerCancelBtn:
                // Cancel closes the panel without touching the popup labels.
                pickerLayout.startAnimation(endAnim);
                pickerLayout.setVisibility(View.GONE);
                break;
        }
    }

    // The method that displays the popup.
    private void showPopup()
    {
        // Inflates a fresh popup on each call. lblView and lblCategory are reassigned to its
        // labels so that the picker's Done button writes into this popup.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.products_filters_pop_up, null);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPopupWindow = new PopupWindow(popupView, width, height);
        // A focusable popup takes key input and focus. FOCUS_AFTER_DESCENDANTS lets its child
        // views take focus before the popup's root.
        mPopupWindow.setFocusable(true);
        ((ViewGroup) mPopupWindow.getContentView()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Elevation exists only from Lollipop on, so older devices show the popup without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mPopupWindow.setElevation(5.0f);

        RelativeLayout viewLayout = popupView.findViewById(R.id.viewLayout);
        RelativeLayout categoryLayout = popupView.findViewById(R.id.categoryLayout);
        lblView = popupView.findViewById(R.id.lblView);
        lblCategory = popupView.findViewById(R.id.lblCategory);
        Button applyFilterBtn = popupView.findViewById(R.id.applyFilterBtn);

        viewLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // type is set before the picker opens so that Done knows which label to fill.
                type = "View";
                if (viewNameArr != null)
                {
                    // Clears the old displayed values before changing the range, so an array of
                    // another length is never paired with the new range. viewPickerDialog sets
                    // them again afterwards.
                    picker.setDisplayedValues(null);
                    picker.setMinValue(0);
                    picker.setMaxValue(viewNameArr.length - 1);
                    picker.setWrapSelectorWheel(false);
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                    viewPickerDialog();
                }
            }
        });

        categoryLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                type = "Category";
                // Same preparation as the View row, but over the five category names;
                // categoryPickerDialog then shows the panel.
                if (categoryNameArr != null)
                {
                    picker.setDisplayedValues(null);
                    picker.setMinValue(0);
                    picker.setMaxValue(categoryNameArr.length - 1);
                    picker.setWrapSelectorWheel(false);
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                    categoryPickerDialog();
                }
            }
        });

        applyFilterBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Apply only closes the popup; the picked labels are not read here.
                mPopupWindow.dismiss();
            }
        });

        // this will show exactly below your view
        mPopupWindow.showAsDropDown(lblPriceHighToLow, 1, 1);
    }

    /*
     ***********************************************************************************************
     * Loading products Data :   						                          	       *
     ***********************************************************************************************
     */
    private void loadProductsData()
    {
        // With no connection only a message is shown, and the lists keep their current rows.
        if (General.hasConnection(getActivity()))
        {
            // Both lists are emptied before the request, so the adapters built in the response
            // hold only the new results.
            product_arraylist.clear();
            models_arraylist.clear();

            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // model and pricerange are always sent empty, so this request returns the category's
            // listings sorted by sort_price with no model filter.
            params.put("catid", category_Id);
            params.put("sortprice", sort_price);
            params.put("model", "");
            params.put("country", country_Id);
            params.put("governorate", governrate_Id);
            params.put("pricerange", "");

            client.post(BargainUtil.PRODUCTS_LIST_URL, params,
                    new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response)
                        {
                            // The dialog is dismissed before the isAdded check so it never stays
                            // up after the fragment has left. The check then stops the work that
                            // needs getActivity and getString.
                            hideLoading();
                            if (!isAdded()) return;
                            // Decodes the body with the platform default charset.
                            String strResponse = new String(response);
                            Log.d("onSuccess", strResponse);
                            JSONObject jsonObject = null;
                            try
                            {
                                jsonObject = new JSONObject(strResponse);
                                // success 1 carries data and models, 0 means nothing matched, and
                                // any other value is treated as a server error.
                                if (jsonObject.getInt("success") == 1)
                                {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        // Prefixing "" turns any JSON value into text, so numbers
                                        // keep their digits and a JSON null becomes "null". A
                                        // missing key throws JSONException, which ends the loop
                                        // and leaves the rows parsed so far in the list.
                                        String productId = "" + jsonArray.getJSONObject(i).get("id");
                                        String categoryId = "" + jsonArray.getJSONObject(i).get("catid");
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
                                        String latitudes = "" + jsonArray.getJSONObject(i).get("latitudes");
                                        String longitudes = "" + jsonArray.getJSONObject(i).get("longitudes");
                                        String postedBy = "" + jsonArray.getJSONObject(i).get("postedby");
                                        String user_type = "" + jsonArray.getJSONObject(i).get("usertype");
                                        String description = "" + jsonArray.getJSONObject(i).get("description");
                                        String show_phone = "" + jsonArray.getJSONObject(i).get("showphone");
                                        String can_sendMsg = "" + jsonArray.getJSONObject(i).get("cansendmsg");
                                        String postedOn = "" + jsonArray.getJSONObject(i).get("postedon");
                                        String noOfViews = "" + jsonArray.getJSONObject(i).get("noofviews");
                                        String categoriesPath = "" + jsonArray.getJSONObject(i).get("categoriespath");
                                        String packageType = "" + jsonArray.getJSONObject(i).get("package");

                                        productDetails = new ProductListDetails(productId, categoryId, postName, model, image1, image2, image3, image4, image5, video,
                                                price, area, governorate, country, latitudes, longitudes, postedBy, user_type, description, show_phone, can_sendMsg, postedOn, noOfViews, categoriesPath, packageType);
                                        product_arraylist.add(productDetails);
                                    }

                                    // models
                                    String models = "" + jsonObject.getString("models");
                                    if (models != null && !models.isEmpty() && !models.equals("null"))
                                    {
                                        JSONArray jsonArray1 = jsonObject.getJSONArray("models");
                                        for (int i = 0; i < jsonArray1.length(); i++)
                                        {
                                            String status = "" + jsonArray1.getJSONObject(i).get("status");

                                            // Only models with status "1" are added; all others
                                            // are skipped.
                                            if (status.equals("1"))
                                            {
                                                String modelId = "" + jsonArray1.getJSONObject(i).get("id");
                                                String carCategory = "" + jsonArray1.getJSONObject(i).get("carcategory");

                                                String modelName;
                                                // Arabic mode reads modelname_ar, and English reads
                                                // modelname.
                                                if (language.equals("English"))
                                                    modelName = "" + jsonArray1.getJSONObject(i).get("modelname");
                                                else
                                                    modelName = "" + jsonArray1.getJSONObject(i).get("modelname_ar");

                                                modelDetails = new ModelDetails(modelId, carCategory, modelName);
                                                models_arraylist.add(modelDetails);
                                            }
                                        }

                                        // Each response builds a new adapter rather than notifying
                                        // the old one.
                                        modelsAdapter = new ModelsAdapter(getActivity(), models_arraylist);
                                        models_recyclerView.setAdapter(modelsAdapter);
                                        models_recyclerView.setVisibility(View.VISIBLE);

                                        modelsAdapter.setOnClickListener(new ModelsAdapter.ClickListener()
                                        {
                                            @Override
                                            public void OnItemClick(int position, View v)
                                            {
                                                // Tapping a model keeps the model strip and replaces
                                                // only the product rows, through loadProductsData2.
                                                model_Id = models_arraylist.get(position).getId();
                                                loadProductsData2();
                                            }
                                        });
                                    }
                                    else models_recyclerView.setVisibility(View.GONE);

                                    // One adapter serves both recyclers, so thumbnail and list
                                    // modes show the same rows.
                                    productsAdapter = new ProductsAdapter(getActivity(), product_arraylist);
                                    products_recyclerView.setAdapter(productsAdapter);
                                    products_recyclerView2.setAdapter(productsAdapter);

                                    productsAdapter.setOnClickListener(new ProductsAdapter.ClickListener()
                                    {
                                        @Override
                                        public void OnItemClick(int position, View v)
                                        {
                                            // The position indexes product_arraylist, the list
                                            // handed to the adapter.
                                            add_Id = product_arraylist.get(position).get_Id();
                                            permission_for_location();
                                        }
                                    });
                                }
                                else if (jsonObject.getInt("success") == 0)
                                {
                                    // With no results, the adapters are set over the lists emptied
                                    // before the request, so the previous rows disappear and the
                                    // model strip is shown empty.
                                    General.showErrorDialog(getActivity(), "No models found");

                                    modelsAdapter = new ModelsAdapter(getActivity(), models_arraylist);
                                    models_recyclerView.setAdapter(modelsAdapter);
                                    models_recyclerView.setVisibility(View.VISIBLE);

                                    productsAdapter = new ProductsAdapter(getActivity(), product_arraylist);
                                    products_recyclerView.setAdapter(productsAdapter);
                                    products_recyclerView2.setAdapter(productsAdapter);
                                }
                                else
                                {
                                    // Any other success code shows the localized generic error.
                                    if (language.equals("English"))
                                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                                    else General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                                }
                            }
                            catch (JSONException e)
                            {
                                // Malformed or incomplete JSON ends here with the same generic
                                // message, and no new adapter is attached in this call.
                                if (language.equals("English"))
                                    General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                                else General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                        {
                            // AsyncHttpClient reports transport errors and non-2xx responses here;
                            // the same dismiss-then-isAdded order applies.
                            hideLoading();
                            if (!isAdded()) return;
                            if (language.equals("English"))
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            else General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    });
        }
        else
        {
            // The offline message follows the language setting, like the error messages.
            if (language.equals("English"))
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            else
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
        }
    }

    private void loadProductsData2()
    {
        // Fetches listings for model_Id alone. Unlike loadProductsData, it sends no category or
        // sort and leaves models_arraylist and the model strip in place.
        if (General.hasConnection(getActivity()))
        {
            // Only product rows are cleared, so the model strip stays usable for another tap.
            product_arraylist.clear();

            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("modelid", model_Id);

            client.post(BargainUtil.CARS_BY_MODEL_URL, params,
                    new AsyncHttpResponseHandler()
                    {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response)
                        {
                            hideLoading();
                            if (!isAdded()) return;
                            String strResponse = new String(response);
                            Log.d("onSuccess", strResponse);
                            JSONObject jsonObject = null;
                            try
                            {
                                jsonObject = new JSONObject(strResponse);
                                // Rows are parsed exactly as in loadProductsData; this response
                                // carries no models to read.
                                if (jsonObject.getInt("success") == 1)
                                {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        String productId = "" + jsonArray.getJSONObject(i).get("id");
                                        String categoryId = "" + jsonArray.getJSONObject(i).get("catid");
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
                                        String latitudes = "" + jsonArray.getJSONObject(i).get("latitudes");
                                        String longitudes = "" + jsonArray.getJSONObject(i).get("longitudes");
                                        String postedBy = "" + jsonArray.getJSONObject(i).get("postedby");
                                        String user_type = "" + jsonArray.getJSONObject(i).get("usertype");
                                        String description = "" + jsonArray.getJSONObject(i).get("description");
                                        String show_phone = "" + jsonArray.getJSONObject(i).get("showphone");
                                        String can_sendMsg = "" + jsonArray.getJSONObject(i).get("cansendmsg");
                                        String postedOn = "" + jsonArray.getJSONObject(i).get("postedon");
                                        String noOfViews = "" + jsonArray.getJSONObject(i).get("noofviews");
                                        String categoriesPath = "" + jsonArray.getJSONObject(i).get("categoriespath");
                                        String packageType = "" + jsonArray.getJSONObject(i).get("package");

                                        productDetails = new ProductListDetails(productId, categoryId, postName, model, image1, image2, image3, image4, image5, video,
                                                price, area, governorate, country, latitudes, longitudes, postedBy, user_type, description, show_phone, can_sendMsg, postedOn, noOfViews, categoriesPath, packageType);
                                        product_arraylist.add(productDetails);
                                    }

                                    // Rebuilt per response and shared by both recyclers, as in the
                                    // full load.
                                    productsAdapter = new ProductsAdapter(getActivity(), product_arraylist);
                                    products_recyclerView.setAdapter(productsAdapter);
                                    products_recyclerView2.setAdapter(productsAdapter);

                                    productsAdapter.setOnClickListener(new ProductsAdapter.ClickListener()
                                    {
                                        @Override
                                        public void OnItemClick(int position, View v)
                                        {
                                            add_Id = product_arraylist.get(position).get_Id();
                                            permission_for_location();
                                        }
                                    });
                                }
                                else if (jsonObject.getInt("success") == 0)
                                {
                                    // The empty list attached here clears the previous rows.
                                    General.showErrorDialog(getActivity(), "No models found");

                                    productsAdapter = new ProductsAdapter(getActivity(), product_arraylist);
                                    products_recyclerView.setAdapter(productsAdapter);
                                    products_recyclerView2.setAdapter(productsAdapter);
                                }
                                else
                                {
                                    if (language.equals("English"))
                                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                                    else General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                                }
                            }
                            catch (JSONException e)
                            {
                                if (language.equals("English"))
                                    General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                                else General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                        {
                            hideLoading();
                            if (!isAdded()) return;
                            if (language.equals("English"))
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            else General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    });
        }
        else
        {
            if (language.equals("English"))
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            else
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
        }
    }

    private void showLoading()
    {
        // The first call gets the dialog from General.showLoading, and later calls re-show that
        // same instance, which hideLoading dismisses.
        if (dlgLoading == null)
            dlgLoading = General.showLoading(getActivity());
        else dlgLoading.show();
    }

    private void hideLoading()
    {
        // Called first in every response handler, so the dialog closes on both success and
        // failure.
        dlgLoading.dismiss();
    }

    // for recyclerview spacing
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * spacing is in pixels; spanCount divides the position, so it must be positive.
         */
        private int spanCount, spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge)
        {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // The column is the adapter position modulo the span count. With includeEdge, each
            // row's outer margins equal spacing and the gaps between items also add up to spacing.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge)
            {
                // With spanCount 2 and spacing 10, column 0 gets left 10 and right 5, and column 1
                // gets left 5 and right 10. The outer edges are then 10 and the middle gap is 5 +
                // 5 = 10. With one column, each item gets 10 on both sides.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets a top offset, but every item gets a bottom one, so rows
                // end up exactly spacing apart.
                if (position < spanCount)
                {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;               // item bottom
            }
            else
            {
                // Without edges, column 0 of 2 with spacing 10 gets left 0 and right 5, and column
                // 1 gets left 5 and right 0. Rows after the first get the top gap.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount)
                {
                    outRect.top = spacing;           // item top
                }
            }
        }
    }

    private int dpToPx(int dp)
    {
        // Converts using the screen density and rounds to whole pixels; 5 dp at density 2.75 gives
        // 13.75, which rounds to 14 px.
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /*
     ***********************************************************************************************
     * OpenPicker DialogFor views                                                                  *
     ***********************************************************************************************
     */
    public void viewPickerDialog()
    {
        // Slides the shared panel up, then sets the range before the displayed values so that the
        // array length matches max - min + 1. With two names the range is 0 to 1.
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(viewNameArr.length - 1);
        // Each opening starts on the first entry, whatever the label currently shows.
        picker.setValue(0);
        picker.setDisplayedValues(viewNameArr);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /*
     ***********************************************************************************************
     * OpenPicker DialogFor category                                                               *
     ***********************************************************************************************
     */
    public void categoryPickerDialog()
    {
        // Works like viewPickerDialog over the five category names, with a range of 0 to 4.
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);

        picker.setMinValue(0);
        picker.setMaxValue(categoryNameArr.length - 1);
        picker.setValue(0);
        picker.setDisplayedValues(categoryNameArr);
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    // for changing divider color
    private void setDividerColor(NumberPicker picker, int color)
    {
        // Searches NumberPicker's own declared fields for the selection divider and swaps in a
        // plain color drawable. If no field has that name, the loop ends with nothing changed.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields)
        {
            if (pf.getName().equals("mSelectionDivider"))
            {
                // setAccessible is required to write a field that this class cannot otherwise
                // reach.
                pf.setAccessible(true);
                try
                {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Errors from writing the field are only printed, leaving the picker's default
                    // divider in place.
                    pf.set(picker, colorDrawable);
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                // Stops after the one matching field.
                break;
            }
        }
    }

    /*
     ***********************************************************************************************
     * permission for Location           					                                           *
     ***********************************************************************************************
     */
    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    public void permission_for_location()
    {
        String[] perms = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        // Opening the detail page needs both location permissions. When one is missing,
        // EasyPermissions shows the rationale string and asks, and once every permission is
        // granted the annotation makes it call this method again with the stored add_Id.
        if (EasyPermissions.hasPermissions(getActivity(), perms))
        {
            // The detail fragment gets the tapped product's id under "AddId" and replaces the
            // content frame. Adding to the back stack lets back return to this list, whose cached
            // rootView is then reused.
            Fragment fragment = new ProductDescriptionFragment();
            Bundle bundle = new Bundle();
            bundle.putString("AddId", add_Id);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        }
        else
            EasyPermissions.requestPermissions(this, getString(R.string.permission_location), REQUEST_LOCATION_PERMISSION, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-runs the annotated method when every permission was granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list)
    {
        // Only logs; navigation resumes through the annotated permission_for_location, not here.
        Log.d("Language", "onPermissionsGranted:" + requestCode + ":" + list.size());
    }

    /**
     * Denial does nothing, so the user stays on the list and no detail page opens.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list)
    {
    }
}
