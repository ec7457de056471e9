/*
 * Builds a home screen with a banner carousel, a four-column category grid and six country flags,
 * using English or Arabic layouts and messages according to the saved "Language" preference. The
 * first time the view is built, it fetches the home data, and once that response parses it fetches
 * the country list whose ids back the flag taps. A flag tap posts that country's id, refills a
 * shared area list and opens a full-window dialog, where picking an area saves the country and
 * area ids to the "Bargain" preferences. One loading dialog is shown before each request and
 * dismissed in that request's callbacks. The chat icon and the category taps replace
 * MainActivity's content frame and add the change to the back stack.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.AreaAdapter;
import com.fenvedex.bargain.adapters.HomeCategoriesAdapter;
import com.fenvedex.bargain.adapters.HomeImagesAdapter;
import com.fenvedex.bargain.parser.AreaDetails;
import com.fenvedex.bargain.parser.HomeCategoryDetails;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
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
 * Implements View.OnClickListener so that one onClick method handles the chat icon and all six
 * flags.
 */
public class HomeFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * Built once per fragment instance. Later onCreateView calls return this same view without
     * fetching data again.
     */
    View rootView;

    Context context;

    /**
     * Created on the first showLoading call and reused by every later request, so at most one
     * loading dialog exists per fragment.
     */
    Dialog dlgLoading = null;

    /**
     * Both are re-read from preferences on each onCreateView. Any language value other than
     * "English" selects the Arabic layout and the "_ar" messages.
     */
    String user_Id, language;

    Bundle savedInstanceState;

    ViewPager vPagerImages;
    TabLayout tabDots;
    /**
     * Raw lists filled in parallel from the banner array, so index i of each describes the same
     * banner. arrImages is what the pager adapter receives.
     */
    ArrayList arrId, arrImages;
    /**
     * Appended to for each home response. The category click listener indexes it by adapter
     * position, so it must stay the list the adapter shows.
     */
    ArrayList<HomeCategoryDetails> home_category_arraylist = new ArrayList<>();
    HomeCategoryDetails homeCategoryDetails;
    HomeImagesAdapter homeImagesAdapter;
    HomeCategoriesAdapter homeCategoriesAdapter;
    RecyclerView rvItems;

    AreaDetails areaDetails;
    AreaAdapter areaAdapter;
    /**
     * Parallel lists appended in the order the countries arrive. The name list holds English or
     * Arabic names depending on language.
     */
    ArrayList<String> countryIdArrList = new ArrayList<>();
    ArrayList<String> countryNameArrList = new ArrayList<>();
    ArrayList<String> countryCodeArrList = new ArrayList<>();
    ArrayList<String> countryFlagArrList = new ArrayList<>();
    /**
     * Defaults to "1" until a flag tap sets it. It is then sent as "countryid" for areas and saved
     * as "CountryId" when an area is picked.
     */
    String country_Id="1";

    ImageView chatImg;
    ImageView flag1, flag2, flag3, flag4, flag5, flag6;

    /**
     * Built from the lists after a successful countries response. countryIdArr stays null until
     * then, which is what the flag cases check.
     */
    String[] countryIdArr;
    String[] countryNameArr;
    String[] countryCodeArr;
    String[] countryFlagArr;

    /**
     * Shared by loadAreaData, which clears and fills it, and by areaDialog, whose adapter shows it
     * and whose click listener reads it by position.
     */
    ArrayList<AreaDetails> area_arraylist = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
        user_Id = sharedPreferences.getString("UserId", "0");
        language = sharedPreferences.getString("Language", "English");
        if (rootView == null) {
            // Inflation happens only on the first call. The layout choice is made from the
            // language read just above.
            if (language.equals("English"))
                rootView = inflater.inflate(R.layout.home_fragment_new, container, false);
            else
                rootView = inflater.inflate(R.layout.home_fragment_new_ar, container, false);
            // idMappings must run first because setOnClickListeners uses the views it assigns.
            idMappings();
            setOnClickListeners();

            // The lists must exist before the request starts, because onSuccess adds banner ids
            // and images to them.
            arrId = new ArrayList();
            arrImages = new ArrayList();

            // Starts the load chain: home data first, then countries from inside its success
            // handler.
            loadBannersAndCategoriesData();
        }
        return rootView;
    }

    /**
     * Looks up the chat icon, flags, pager, dots and grid, gives the flags their starting images
     * and sets up the category grid's layout and spacing.
     */
    private void idMappings() {
        chatImg = rootView.findViewById(R.id.chatImg);
        flag1 = rootView.findViewById(R.id.flag1);
        flag2 = rootView.findViewById(R.id.flag2);
        flag3 = rootView.findViewById(R.id.flag3);
        flag4 = rootView.findViewById(R.id.flag4);
        flag5 = rootView.findViewById(R.id.flag5);
        flag6 = rootView.findViewById(R.id.flag6);
        // flag1 starts in its "_2" image, the same image a flag1 tap sets, while the other five
        // start in their "home_" images.
        flag1.setImageResource(R.drawable.kuwait_flag_2);
        flag2.setImageResource(R.drawable.home_uae_flag);
        flag3.setImageResource(R.drawable.home_qatar_flag);
        flag4.setImageResource(R.drawable.home_iran_flag);
        flag5.setImageResource(R.drawable.home_bahrainm_flag);
        flag6.setImageResource(R.drawable.home_sa_flag);

        vPagerImages = rootView.findViewById(R.id.vPagerImages);
        tabDots = rootView.findViewById(R.id.tabDots);
        rvItems = rootView.findViewById(R.id.rvItems);

        // Four columns with a 10dp gap that includes the outer edges. dpToPx turns the gap into
        // pixels for this screen's density.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        rvItems.setLayoutManager(gridLayoutManager);
        rvItems.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(10), true));
        rvItems.setItemAnimator(new DefaultItemAnimator());
        rvItems.setNestedScrollingEnabled(false);
    }

    private void setOnClickListeners() {
        chatImg.setOnClickListener(this);
        flag1.setOnClickListener(this);
        flag2.setOnClickListener(this);
        flag3.setOnClickListener(this);
        flag4.setOnClickListener(this);
        flag5.setOnClickListener(this);
        flag6.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chatImg:
                // The cast means the host activity must be MainActivity. addToBackStack lets Back
                // return to this screen, where the cached rootView is reused.
                ChatListFragment chatListFragment = new ChatListFragment();
                FragmentManager fragmentManager = ((MainActivity) getActivity()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, chatListFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            // Each flag case shows only the tapped flag in its "_2" image and resets the other
            // five. It then takes the country id at the same index, 0..5, and loads that country's
            // areas. Until the countries have arrived, and for a flag past their number, a tap
            // does nothing.
            case R.id.flag1:
                if (countryIdArr == null || countryIdArr.length < 1) break;
                flag1.setImageResource(R.drawable.kuwait_flag_2);
                flag2.setImageResource(R.drawable.home_uae_flag);
                flag3.setImageResource(R.drawable.home_qatar_flag);
                flag4.setImageResource(R.drawable.home_iran_flag);
                flag5.setImageResource(R.drawable.home_bahrainm_flag);
                flag6.setImageResource(R.drawable.home_sa_flag);
                country_Id=countryIdArr[0];
                loadAreaData();
                break;
            case R.id.flag2:
                if (countryIdArr == null || countryIdArr.length < 2) break;
                flag1.setImageResource(R.drawable.home_kuwait_flag);
                flag2.setImageResource(R.drawable.uae_flag_2);
                flag3.setImageResource(R.drawable.home_qatar_flag);
                flag4.setImageResource(R.drawable.home_iran_flag);
                flag5.setImageResource(R.drawable.home_bahrainm_flag);
                flag6.setImageResource(R.drawable.home_sa_flag);
                country_Id=countryIdArr[1];
                loadAreaData();
                break;
            case R.id.flag3:
                if (countryIdArr == null || countryIdArr.length < 3) break;
                flag1.setImageResource(R.drawable.home_kuwait_flag);
                flag2.setImageResource(R.drawable.home_uae_flag);
                flag3.setImageResource(R.drawable.qatar_flag_2);
                flag4.setImageResource(R.drawable.home_iran_flag);
                flag5.setImageResource(R.drawable.home_bahrainm_flag);
                flag6.setImageResource(R.drawable.home_sa_flag);
                country_Id=countryIdArr[2];
                loadAreaData();
                break;
            case R.id.flag4:
                if (countryIdArr == null || countryIdArr.length < 4) break;
                flag1.setImageResource(R.drawable.home_kuwait_flag);
                flag2.setImageResource(R.drawable.home_uae_flag);
                flag3.setImageResource(R.drawable.home_qatar_flag);
                flag4.setImageResource(R.drawable.iran_flag_2);
                flag5.setImageResource(R.drawable.home_bahrainm_flag);
                flag6.setImageResource(R.drawable.home_sa_flag);
                country_Id=countryIdArr[3];
                loadAreaData();
                break;
            case R.id.flag5:
                if (countryIdArr == null || countryIdArr.length < 5) break;
                flag1.setImageResource(R.drawable.home_kuwait_flag);
                flag2.setImageResource(R.drawable.home_uae_flag);
                flag3.setImageResource(R.drawable.home_qatar_flag);
                flag4.setImageResource(R.drawable.home_iran_flag);
                flag5.setImageResource(R.drawable.bahrain_flag_2);
                flag6.setImageResource(R.drawable.home_sa_flag);
                country_Id=countryIdArr[4];
                loadAreaData();
                break;
            case R.id.flag6:
                if (countryIdArr == null || countryIdArr.length < 6) break;
                flag1.setImageResource(R.drawable.home_kuwait_flag);
                flag2.setImageResource(R.drawable.home_uae_flag);
                flag3.setImageResource(R.drawable.home_qatar_flag);
                flag4.setImageResource(R.drawable.home_iran_flag);
                flag5.setImageResource(R.drawable.home_bahrainm_flag);
                flag6.setImageResource(R.drawable.saudi_arabia_flag_2);
                country_Id=countryIdArr[5];
                loadAreaData();
                break;
        }
    }

    /**
     * Sends a GET to HOME_PAGE_URL with no parameters. Without a connection it only shows the
     * no-internet message, so countries are never requested and every flag tap stays a no-op.
     */
    private void loadBannersAndCategoriesData() {
        if (General.hasConnection(getActivity())) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            client.get(BargainUtil.HOME_PAGE_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The dialog is dismissed before the isAdded check, so it closes even if the
                    // fragment has left its activity.
                    hideLoading();
                    // getActivity and getString need an attached fragment. Once detached, the
                    // response is dropped and countries are not requested.
                    if (!isAdded()) return;
                    String resObj = new String(response);
                    Log.d("onSuccess", "" + resObj);
                    try {
                        JSONObject jsonObject = new JSONObject(resObj);
                        // getInt throws JSONException if "success" is missing or not numeric,
                        // which lands in the catch below.
                        if (jsonObject.getInt("success") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("slidingbanners");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Concatenating with "" turns any JSON value into a string, for
                                // example the number 5 into "5" and a JSON null into "null". A
                                // missing key throws JSONException, which skips all later steps,
                                // including the countries request.
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String image = "" + jsonArray.getJSONObject(i).get("image");

                                arrId.add(id);
                                arrImages.add(image);
                            }

                            // The adapter is built after the whole banner loop. setupWithViewPager
                            // with autoRefresh true makes the dots follow the pager's pages.
                            homeImagesAdapter = new HomeImagesAdapter(getActivity(), arrImages);
                            vPagerImages.setAdapter(homeImagesAdapter);
                            tabDots.setupWithViewPager(vPagerImages, true);

                            // Categories are parsed only after the banners, so a malformed banner
                            // entry leaves the grid empty.
                            JSONArray jsonArray1 = jsonObject.getJSONArray("categories");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                String id = "" + jsonArray1.getJSONObject(i).get("id");
                                String parent_category = "" + jsonArray1.getJSONObject(i).get("parent_category");
                                String subcatname = "" + jsonArray1.getJSONObject(i).get("subcatname");
                                String caption = "" + jsonArray1.getJSONObject(i).get("caption");
                                String subcatnamear = "" + jsonArray1.getJSONObject(i).get("subcatnamear");
                                String captionar = "" + jsonArray1.getJSONObject(i).get("captionar");
                                String image = "" + jsonArray1.getJSONObject(i).get("image");
                                String subcat = "" + jsonArray1.getJSONObject(i).get("subcat");

                                // The constructor takes image before the Arabic name and caption,
                                // which differs from the order the fields are read above.
                                homeCategoryDetails = new HomeCategoryDetails(id, parent_category, subcatname, caption, image, subcatnamear, captionar, subcat);
                                home_category_arraylist.add(homeCategoryDetails);
                            }

                            // The adapter gets the same list the click listener indexes, so a
                            // position in the grid maps to the same entry.
                            homeCategoriesAdapter = new HomeCategoriesAdapter(getActivity(), home_category_arraylist);
                            rvItems.setAdapter(homeCategoriesAdapter);
                            homeCategoriesAdapter.setOnClickListener(new HomeCategoriesAdapter.ClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    // Only the value "1" opens the subcategory screen. Any other
                                    // value, including "null", opens the product list. Both get
                                    // the category id and name.
                                    if (home_category_arraylist.get(position).getSubCategory().equals("1")) {
                                        Fragment fragment = new Category_1_Fragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("CategoryId", home_category_arraylist.get(position).getId().toString());
                                        // The name passed as CategoryName follows the language
                                        // setting: English name or Arabic name.
                                        if (language.equals("English"))
                                            bundle.putString("CategoryName", home_category_arraylist.get(position).getSubCategoryName().toString());
                                        else
                                            bundle.putString("CategoryName", home_category_arraylist.get(position).getSubCategoryNameAR().toString());
                                        fragment.setArguments(bundle);
                                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.content_frame, fragment)
                                                .addToBackStack(null)
                                                .commit();
                                    } else {
                                        Fragment fragment = new ProductsListFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("CategoryId", home_category_arraylist.get(position).getId().toString());
                                        if (language.equals("English"))
                                            bundle.putString("CategoryName", home_category_arraylist.get(position).getSubCategoryName().toString());
                                        else
                                            bundle.putString("CategoryName", home_category_arraylist.get(position).getSubCategoryNameAR().toString());
                                        fragment.setArguments(bundle);
                                        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.content_frame, fragment)
                                                .addToBackStack(null)
                                                .commit();
                                    }
                                }
                            });
                        } else {
                            // Any success value other than 1 shows the generic error, yet
                            // execution still reaches the countries request below.
                            if (language.equals("English"))
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            else
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }

                        // Runs whether success was 1 or not. It is skipped only when a
                        // JSONException is thrown earlier in the try block.
                        loadCountriesData();
                    } catch (JSONException e) {
                        // A parse error shows the generic message and skips the countries request,
                        // so the flags stay inactive.
                        if (language.equals("English"))
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        else
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English"))
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    else
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));

                }
            });
        } else {
            if (language.equals("English"))
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            else
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
        }
    }

    /**
     * POSTs to COUNTRIES_URL with no parameters. On success 1 it appends each country to the
     * parallel lists and then builds the arrays that enable the flags.
     */
    private void loadCountriesData() {
        if (General.hasConnection(getActivity())) {
            // Re-shows the same dialog that the home callback dismissed just before this call.
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();

            client.post(BargainUtil.COUNTRIES_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    hideLoading();
                    if (!isAdded()) return;
                    String resObj = new String(response);
                    Log.d("onSuccess", "" + resObj);
                    try {
                        JSONObject jsonObject = new JSONObject(resObj);
                        if (jsonObject.getInt("success") == 1) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String countryname = "" + jsonArray.getJSONObject(i).get("countryname");
                                String countrynamear = "" + jsonArray.getJSONObject(i).get("countrynamear");
                                String countrycode = "" + jsonArray.getJSONObject(i).get("countrycode");
                                String image = "" + jsonArray.getJSONObject(i).get("image");

                                // The lists are appended to without clearing, and the arrays below
                                // are built from the whole lists.
                                countryIdArrList.add(id);
                                countryCodeArrList.add(countrycode);
                                countryFlagArrList.add(image);
                                // Only the name list depends on language. Ids, codes and flag
                                // images are stored as received.
                                if (language.equals("English"))
                                    countryNameArrList.add(countryname);
                                else
                                    countryNameArrList.add(countrynamear);
                            }

                            // Assigning countryIdArr is what activates the flags. Flag k uses
                            // index k-1, so a response with four countries leaves flags 5 and 6
                            // doing nothing.
                            countryIdArr = countryIdArrList.toArray(new String[countryIdArrList.size()]);
                            countryCodeArr = countryCodeArrList.toArray(new String[countryCodeArrList.size()]);
                            countryFlagArr = countryFlagArrList.toArray(new String[countryFlagArrList.size()]);

                        } else {
                            // On a non-1 success, the arrays stay null and flag taps keep being
                            // ignored.
                            if (language.equals("English"))
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            else
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    } catch (JSONException e) {
                        if (language.equals("English"))
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        else
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English"))
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    else
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                }
            });
        } else {
            if (language.equals("English"))
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            else
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
        }
    }


    /**
     * POSTs countryid=country_Id to AREA_URL. Success 1 fills area_arraylist and opens the picker,
     * success 0 reports that no places were found, and any other value shows the generic error.
     */
    private void loadAreaData() {
        if (General.hasConnection(getActivity())) {
            // Clearing before the request means the dialog shows only the current country's areas
            // instead of adding to the last country's list.
            area_arraylist.clear();
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("countryid", country_Id);

            client.post(BargainUtil.AREA_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    hideLoading();
                    if (!isAdded()) return;
                    String resObj = new String(response);
                    Log.d("onSuccess", "" + resObj);
                    try {
                        JSONObject jsonObject = new JSONObject(resObj);
                        if (jsonObject.getInt("success") == 1) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String countryid = "" + jsonArray.getJSONObject(i).get("countryid");
                                String areacode = "" + jsonArray.getJSONObject(i).get("areacode");
                                String area = "" + jsonArray.getJSONObject(i).get("area");
                                // The display name comes from "areafullname" in English or
                                // "area_arabic" otherwise. Either key missing throws and ends
                                // parsing.
                                String areafullname = "";
                                if (language.equals("English"))
                                    areafullname = "" + jsonArray.getJSONObject(i).get("areafullname");
                                else
                                    areafullname = "" + jsonArray.getJSONObject(i).get("area_arabic");

                                String gov_code = "" + jsonArray.getJSONObject(i).get("gov_code");

                                // The list is filled in server order, and the dialog's positions
                                // index into it in that same order.
                                areaDetails = new AreaDetails(id, countryid, areacode, area, areafullname, gov_code);
                                area_arraylist.add(areaDetails);
                            }
                            // Opened only after the loop, so the dialog's adapter sees the
                            // complete list.
                            areaDialog();
                        } else if (jsonObject.getInt("success") == 0) {
                            General.showErrorDialog(getActivity(), "No places found");
                        } else {
                            if (language.equals("English"))
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                            else
                                General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                        }
                    } catch (JSONException e) {
                        if (language.equals("English"))
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                        else
                            General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                    hideLoading();
                    if (!isAdded()) return;
                    if (language.equals("English"))
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error));
                    else
                        General.showErrorDialog(getActivity(), getString(R.string.msg_error_ar));
                }
            });
        } else {
            if (language.equals("English"))
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet));
            else
                General.showErrorDialog(getActivity(), getString(R.string.msg_no_internet_ar));
        }
    }


    /**
     * The first call creates the dialog through General.showLoading and keeps it. Later calls show
     * that same instance again.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(getActivity());
        } else {
            dlgLoading.show();
        }
    }

    /**
     * Every caller runs in a callback of a request that called showLoading first, so dlgLoading is
     * already set when this runs.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    /**
     * applyDimension multiplies dp by the screen density, then the result is rounded. For example,
     * 10dp at density 2.75 gives 27.5, which rounds to 28 pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Sets per-item offsets in a grid so that items are separated by equal gaps. Depending on
     * includeEdge, the outer edges either get the same gap or none.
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
            // Items fill rows left to right, so the remainder gives the column. With 4 columns,
            // position 6 falls in column 2.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Splits the gap so adjacent cells add up to one full gap. With spacing 28 and 4
                // columns, column 0 gets left 28 and right 7, column 1 gets left 21 and right 14,
                // and column 3 gets left 7 and right 28. Column 0's right 7 plus column 1's left
                // 21 makes 28. Integer division can drop a pixel when spacing is not a multiple of
                // spanCount.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top gap. Every row gets a bottom gap, so rows end up
                // one gap apart and the list has gaps above and below.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get 0. With spacing 28 and 4 columns, column 0
                // has left 0 and column 3 has right 28 - 28 = 0, while inner sides still add up to
                // 28.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Every row except the first gets a top gap, so there is no gap above the first
                // row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Builds a full-window, untitled dialog listing area_arraylist in one column with 5dp gaps. An
     * outside touch does not close it, and Cancel closes it without saving anything.
     */
    public void areaDialog(){
        final Dialog areaDialog = new Dialog(getActivity(), R.style.FullWindowDialogTheme);
        areaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        areaDialog.setContentView(R.layout.area_dialog);
        areaDialog.setCanceledOnTouchOutside(false);

        RecyclerView places_recyclerView = areaDialog.findViewById(R.id.places_recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        places_recyclerView.setLayoutManager(gridLayoutManager);
        places_recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        places_recyclerView.setItemAnimator(new DefaultItemAnimator());
        places_recyclerView.setNestedScrollingEnabled(false);

        Button cancelBtn = areaDialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaDialog.dismiss();
            }
        });

        // Bound to the shared area list that loadAreaData has just filled. The click listener
        // reads from that same list by position.
        areaAdapter = new AreaAdapter(getActivity(), area_arraylist);
        places_recyclerView.setAdapter(areaAdapter);
        areaAdapter.setOnClickListener(new AreaAdapter.ClickListener() {
            @Override
            public void OnItemClick(int position, View v) {
                // Saves the flag's country id together with the picked area's id under
                // "GovernrateId". commit writes to preferences synchronously before returning.
                areaDialog.dismiss();
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit();
                editor.putString("CountryId", country_Id);
                editor.putString("GovernrateId", area_arraylist.get(position).getId());
                editor.commit();
            }
        });
        // Shown only after the adapter and listeners are attached, so the first frame already
        // lists the areas.
        areaDialog.show();
    }
}
