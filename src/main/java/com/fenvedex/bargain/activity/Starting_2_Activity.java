/*
 * Runs a sign-up screen. It picks an English or Arabic layout from the stored language, then posts
 * for a country list and fills parallel lists and a list of Country_Details objects from the
 * reply. The user picks a country from a bottom dialog, or from a slide-up number picker that
 * reads the same lists. That choice sets country_Id and the CountryId preference. Pressing the
 * keyboard's Done action on the mobile field checks the country, email and mobile, then posts the
 * sign-up. A success value of 1 or 0 shows a message whose OK button opens VerifyActivity with the
 * code, number and email.
 */
package com.fenvedex.bargain.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.R;
import com.fenvedex.bargain.adapters.CountriesAdapter;
import com.fenvedex.bargain.parser.Country_Details;
import com.fenvedex.bargain.utils.BargainUtil;
import com.fenvedex.bargain.utils.General;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the country-code row and the picker's Done and Cancel buttons. The loading
 * dialog, the chosen country and the country lists are shared by the two network callbacks and the
 * selection handlers.
 */
public class Starting_2_Activity extends AppCompatActivity implements View.OnClickListener {
    ImageView flagImg;
    TextView lblMobileNoCode;
    EditText mobileNoEdit,emailEdit;
    NumberPicker picker;
    LinearLayout codeLayout;
    RelativeLayout pickerLayout;
    Button pickerDoneBtn, pickerCancelBtn;
    Activity act;
    /**
     * Filled from the lists once a country reply has been parsed. countryCodeArr supplies the
     * picker's displayed values, so the picker can only be set up after a successful load.
     */
    String[] countryIdArr,countryNameArr,countryCodeArr,countryFlagArr;
    /**
     * Only the exact value "English" picks English layouts and strings; any other stored value
     * picks the _ar variants.
     */
    String language, user_Id;
    /**
     * Created on the first showLoading call and reused after that, so each request shows the same
     * dialog object again.
     */
    Dialog dlgLoading = null;
    /**
     * These four lists run in parallel: index i in each refers to the i-th entry of the reply's
     * data array. The picker's value is used as an index into all of them.
     */
    ArrayList<String> countryIdArrList = new ArrayList<>();
    ArrayList<String> countryNameArrList = new ArrayList<>();
    ArrayList<String> countryCodeArrList = new ArrayList<>();
    ArrayList<String> countryFlagArrList = new ArrayList<>();
    /**
     * Stays empty until a country reply is parsed or a country is chosen. Done validation refuses
     * to sign up while it is empty.
     */
    String country_Id = "";
    Country_Details countryDetails;
    private Animation startAnim, endAnim;
    /**
     * Backs the selection dialog's adapter. While it is empty, clicking the code row opens
     * nothing.
     */
    ArrayList<Country_Details> country_arraylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the same preferences file that the selection handlers write CountryId to. A
        // missing UserId reads as "0", and a missing Language reads as "English".
        SharedPreferences pref = getSharedPreferences("Bargain", MODE_PRIVATE);
        user_Id = pref.getString("UserId", "0");
        language = pref.getString("Language", "English");
        if (language.equals("English")) {
            setContentView(R.layout.starting_2_activity);

        } else {
            setContentView(R.layout.starting_2_activity_ar);
        }
        country_arraylist = new ArrayList<>();
        act = this;
        // Views must be bound before listeners are set and before loading starts, since both use
        // these fields.
        idMappings();
        setOnClickListeners();
        // The request runs asynchronously, so onCreate finishes before any country is known.
        loadCountriesData();
        // Sign-up starts only from this field's editor action; no button triggers it in this
        // class.
        mobileNoEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other actions return false, so the default editor handling still runs for them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Checks run in order: country, empty email, email pattern, empty mobile. The
                    // first one that fails shows its message, and the rest are skipped.
                    if (country_Id.equals("")) {
                        if (language.equals("English")) {
                            General.showErrorDialog(act, getResources().getString(R.string.please_select_country_code));
                        } else {
                            General.showErrorDialog(act, getResources().getString(R.string.please_select_country_code_ar));
                        }

                    } else if (emailEdit.getText().toString().equals("")) {
                        if (language.equals("English")) {
                            General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_email));
                        } else {
                            General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_email_ar));
                        }

                    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()) {
                        if (language.equals("English")) {
                            General.showErrorDialog(act, getResources().getString(R.string.please_enter_a_valid_email_id));
                        } else {
                            General.showErrorDialog(act, getResources().getString(R.string.please_enter_a_valid_email_id_ar));
                        }
                    } else if (mobileNoEdit.getText().toString().equals("")) {
                        if (language.equals("English")) {
                            General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_valid_mobile_number));
                        } else {
                            General.showErrorDialog(act, getResources().getString(R.string.please_enter_your_valid_mobile_number_ar));
                        }
                    } else {
                        userSignUp();
                    }
                    // The Done action is reported as handled whether validation passed or failed.
                    return true;
                }
                return false;
            }
        });
    }

    private void idMappings() {
        flagImg = (ImageView) findViewById(R.id.flagImg);
        // The flag stays hidden until the picker's Done button loads an image into it.
        flagImg.setVisibility(View.INVISIBLE);
        lblMobileNoCode = (TextView) findViewById(R.id.lblMobileNoCode);
        codeLayout = (LinearLayout) findViewById(R.id.codeLayout);
        mobileNoEdit = (EditText) findViewById(R.id.mobileNoEdit);
        // Gives the keyboard a Done action, which the editor listener in onCreate checks for.
        mobileNoEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailEdit = (EditText) findViewById(R.id.emailEdit);
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pickerLayout = (RelativeLayout) findViewById(R.id.pickerLayout);
        picker = (NumberPicker) findViewById(R.id.picker);
        // Paints the picker's selection divider grey through reflection.
        setDividerColor(picker, Color.parseColor("#BDBDBD"));
        pickerDoneBtn = (Button) findViewById(R.id.pickerDoneBtn);
        pickerCancelBtn = (Button) findViewById(R.id.pickerCancelBtn);
        // startAnim is played when the picker panel opens, and endAnim when it closes.
        startAnim = AnimationUtils.loadAnimation(this, R.anim.sliding_up);
        endAnim = AnimationUtils.loadAnimation(this, R.anim.sliding_down);
    }

    private void setOnClickListeners() {
        codeLayout.setOnClickListener(this);
        pickerDoneBtn.setOnClickListener(this);
        pickerCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.codeLayout:
                // Clicks made before countries arrive, or after the load failed, do nothing.
                if (country_arraylist.size() > 0) {
                    countrySelectionDialog();
                }
                break;
            case R.id.pickerDoneBtn:
                pickerLayout.startAnimation(endAnim);
                pickerLayout.setVisibility(View.GONE);
                // The picker value indexes the parallel lists. For example, value 2 takes the
                // third code, id and flag from the reply.
                lblMobileNoCode.setText(countryCodeArrList.get(picker.getValue()));
                country_Id = countryIdArrList.get(picker.getValue());
                // The flag address is BargainUtil.IMAGE_URL followed by the reply's image field
                // for that country.
                Picasso.with(this).load(BargainUtil.IMAGE_URL + countryFlagArrList.get(picker.getValue())).into(flagImg);
                flagImg.setVisibility(View.VISIBLE);
                SharedPreferences pref = getSharedPreferences("Bargain", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("CountryId", country_Id);
                // Choosing through the picker also clears GovernrateId; the dialog path and the
                // default selection leave it untouched.
                editor.putString("GovernrateId", "");
                // commit writes to storage synchronously, before the click handler returns.
                editor.commit();
                break;
            case R.id.pickerCancelBtn:
                // Cancel only hides the panel; the current selection and preferences stay as they
                // were.
                pickerLayout.startAnimation(endAnim);
                pickerLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens the slide-up picker over the range 0 to countryCodeArr.length - 1, so countryCodeArr
     * must already be filled. The selection resets to the first country each time the picker
     * opens.
     */
    public void countryPickerDialog() {
        pickerLayout.startAnimation(startAnim);
        pickerLayout.setVisibility(View.VISIBLE);
        picker.setMinValue(0);
        picker.setMaxValue(countryCodeArr.length - 1);
        picker.setValue(0);
        picker.setDisplayedValues(countryCodeArr);
        picker.setWrapSelectorWheel(false);
        // Blocks focus on the picker's inner text field, so values can only be scrolled, not
        // typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Looks through NumberPicker's declared fields for one named "mSelectionDivider" and replaces
     * its drawable with a solid ColorDrawable. If no field has that name, the loop ends and
     * nothing changes. Reflection errors are printed, not thrown.
     */
    private void setDividerColor(NumberPicker picker, int color) {

        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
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
                // Stops after the first matching field.
                break;
            }
        }
    }

    /* Load Countries Data*/
    private void loadCountriesData() {
        // Without a connection, no request is sent and only the no-internet message appears.
        if (General.hasConnection(Starting_2_Activity.this)) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The request is posted with no parameters.
            client.post(BargainUtil.COUNTRIES_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The loading dialog is dismissed before the lifecycle check, so it is closed
                    // even if the screen is finishing.
                    hideLoading();
                    // Once the activity is finishing or destroyed, the reply is dropped and no
                    // views or dialogs are touched.
                    if (isFinishing() || isDestroyed()) return;
                    // The bytes are decoded with the platform's default charset.
                    String response = new String(responseBody);
                    Log.d("onSuccess", response);
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // A missing or non-numeric "success" key throws JSONException, which the
                        // catch below turns into the generic error message.
                        int success = responseObject.getInt("success");
                        if (success == 1) {
                            JSONArray jsonArray = responseObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Concatenating with "" turns any JSON value into text. For
                                // example, the number 5 becomes "5", and a JSON null becomes
                                // "null".
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String nameAr = "" + jsonArray.getJSONObject(i).get("countrynamear");
                                String code = "" + jsonArray.getJSONObject(i).get("countrycode");
                                String image = "" + jsonArray.getJSONObject(i).get("image");

                                countryIdArrList.add(id);
                                countryCodeArrList.add(code);
                                countryFlagArrList.add(image);

                                // The Country_Details name comes from "countryname" for English
                                // and from "countrynamear" otherwise. The name list gets the same
                                // Arabic value through nameAr.
                                String name;
                                if (language.equals("English")) {
                                    name = "" + jsonArray.getJSONObject(i).get("countryname");
                                    countryNameArrList.add(name);
                                } else {
                                    name = "" + jsonArray.getJSONObject(i).get("countrynamear");
                                    countryNameArrList.add(nameAr);
                                }
                                countryDetails = new Country_Details(id, name, code, image);
                                country_arraylist.add(countryDetails);

                            }
                            // Copies the lists into arrays for the picker, in the same order.
                            countryIdArr = countryIdArrList.toArray(new String[countryIdArrList.size()]);
                            countryCodeArr = countryCodeArrList.toArray(new String[countryCodeArrList.size()]);
                            countryFlagArr = countryFlagArrList.toArray(new String[countryFlagArrList.size()]);
                            // The first country in the reply becomes the default code and id.
                            lblMobileNoCode.setText(country_arraylist.get(0).getCountryCode());
                            country_Id = country_arraylist.get(0).getId();
                            // The default selection shows no flag; only the picker's Done button
                            // makes the flag visible.
                            flagImg.setVisibility(View.INVISIBLE);
                            SharedPreferences pref = getSharedPreferences("Bargain", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // Saves the default CountryId right away, so the preference is set
                            // before the user makes any choice.
                            editor.putString("CountryId", country_Id);
                            editor.commit();
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(Starting_2_Activity.this, getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(Starting_2_Activity.this, getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(Starting_2_Activity.this, getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(Starting_2_Activity.this, getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    if (language.equals("English")) {
                        General.showErrorDialog(Starting_2_Activity.this, getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(Starting_2_Activity.this, getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            if (language.equals("English")) {
                General.showErrorDialog(this, getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(this, getString(R.string.msg_no_internet_ar));
            }
        }
    }

    /**
     * Posts the chosen country id and the raw mobile and email text as form parameters.
     */
    private void userSignUp() {
        if (General.hasConnection(act)) {
            showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("countryid", country_Id);
            params.put("mobile", mobileNoEdit.getText().toString());
            params.put("email", emailEdit.getText().toString());
            client.post(BargainUtil.USER_SIGN_UP_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    String response = new String(responseBody);
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        int success = responseObject.getInt("success");
                        // For a success value of 1, each entry in data is read field by field, and
                        // a message dialog is shown once per entry. Each get throws JSONException
                        // if a field is missing, which leads to the generic error.
                        if (success == 1) {
                            JSONArray jsonArray = responseObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String id = "" + jsonArray.getJSONObject(i).get("id");
                                String name = "" + jsonArray.getJSONObject(i).get("name");
                                String code = "" + jsonArray.getJSONObject(i).get("countrycode");
                                String countryid = "" + jsonArray.getJSONObject(i).get("countryid");
                                String mobile = "" + jsonArray.getJSONObject(i).get("mobile");
                                String auth = "" + jsonArray.getJSONObject(i).get("auth");
                                String email = "" + jsonArray.getJSONObject(i).get("email");
                                String image = "" + jsonArray.getJSONObject(i).get("image");
                                String date = "" + jsonArray.getJSONObject(i).get("date");
                                String packageName = "" + jsonArray.getJSONObject(i).get("package");
                                showDialog(Starting_2_Activity.this, "Please enter the code send to your email address");
                            }
                        } else if (success == 0) {
                            showDialog(Starting_2_Activity.this, "Please enter the code send to your email address");
                        } else {
                            if (language.equals("English")) {
                                General.showErrorDialog(act, getString(R.string.msg_error));
                            } else {
                                General.showErrorDialog(act, getString(R.string.msg_error_ar));
                            }
                        }
                    } catch (JSONException e) {
                        if (language.equals("English")) {
                            General.showErrorDialog(act, getString(R.string.msg_error));
                        } else {
                            General.showErrorDialog(act, getString(R.string.msg_error_ar));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    if (isFinishing() || isDestroyed()) return;
                    if (language.equals("English")) {
                        General.showErrorDialog(act, getString(R.string.msg_error));
                    } else {
                        General.showErrorDialog(act, getString(R.string.msg_error_ar));
                    }
                }
            });
        } else {
            if (language.equals("English")) {
                General.showErrorDialog(act, getString(R.string.msg_no_internet));
            } else {
                General.showErrorDialog(act, getString(R.string.msg_no_internet_ar));
            }
        }
    }


    /**
     * Builds a borderless message dialog from the alert layout. Tapping its OK text closes it and
     * opens VerifyActivity. Back also closes it, because it is cancelable, but that path does not
     * navigate.
     */
    public void showDialog(final Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_alert_dialog_box);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        // The transparent window background lets only the layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        TextView txMsg = (TextView) dialog.findViewById(R.id.alertMessage);
        txMsg.setText(message);
        TextView txBack = (TextView) dialog.findViewById(R.id.okText);
        txBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Starting_2_Activity.this, VerifyActivity.class);
                Bundle bundle = new Bundle();
                // The code, number and email are read when OK is tapped, not when the request was
                // sent.
                bundle.putString("PhoneCode", lblMobileNoCode.getText().toString());
                bundle.putString("PhoneNumber", mobileNoEdit.getText().toString());
                bundle.putString("Email", emailEdit.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        dialog.show();
    }


    /**
     * The first call stores whatever General.showLoading returns, and later calls show that same
     * dialog again.
     */
    private void showLoading() {
        if (dlgLoading == null) {
            dlgLoading = General.showLoading(act);
        } else {
            dlgLoading.show();
        }
    }

    /**
     * Needs showLoading to have run first. Both request methods call it before posting, so the
     * field is set when their callbacks arrive.
     */
    private void hideLoading() {
        dlgLoading.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still in flight must not leave its dialog on a screen that is gone.
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }
    /*Country Selection Dialog*/
    public void countrySelectionDialog() {
        // Builds a full-width dialog anchored to the bottom of the screen that lists
        // country_arraylist.
        final Dialog areaDialog = new Dialog(this, R.style.CustomDialog);
        areaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        areaDialog.setContentView(R.layout.country_selection_activity);
// To move to Bottom
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // copyFrom keeps the window's existing attributes, so only the width, height and gravity
        // set below are changed.
        wmlp.copyFrom(areaDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;
        areaDialog.getWindow().setAttributes(wmlp);
        areaDialog.setCancelable(true);
        areaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        areaDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                areaDialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it; the back key still does, since the dialog is
        // cancelable.
        areaDialog.setCanceledOnTouchOutside(false);

        RecyclerView recyclerView = (RecyclerView) areaDialog.findViewById(R.id.places_recyclerView);
        // A grid with one span acts as a single-column list; the decoration below is given the
        // same span count of 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // With one span and edges included, each card gets 5dp on the left, right and bottom, and
        // the first card also gets 5dp on top.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        Button backBtn = (Button) areaDialog.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                areaDialog.dismiss();
            }
        });
        // The adapter is given the same list object that the load callback fills.
        CountriesAdapter countriesAdapter = new CountriesAdapter(this, country_arraylist);
        recyclerView.setAdapter(countriesAdapter);
        countriesAdapter.setOnClickListener(new CountriesAdapter.ClickListener() {
                                                @Override
                                                public void OnItemClick(int position, View v) {
                                                    areaDialog.dismiss();
                                                    lblMobileNoCode.setText(country_arraylist.get(position).getCountryCode());
                                                    country_Id = country_arraylist.get(position).getId();
                                                    flagImg.setVisibility(View.INVISIBLE);
                                                    SharedPreferences pref = getSharedPreferences("Bargain", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    editor.putString("CountryId", country_Id);
                                                    editor.commit();

                                                }
                                            }
        );
        areaDialog.show();
    }

    /*Space between two cards in recycler view*/
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * This is the number of columns that item positions are spread over; position % spanCount
         * gives an item's column.
         */
        private int spanCount;
        private int spacing;
        /**
         * When true, spacing is also added outside the first and last columns and above the first
         * row.
         */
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
                // The edges add up so that every gap equals spacing. For example, with 2 columns
                // and spacing 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and
                // right 10. Integer division rounds each part down.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only items in the first row get top spacing; every row gets bottom spacing,
                // which fills the gaps between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with 2 columns and spacing 10, column 0 gets left 0 and right 5,
                // and column 1 gets left 5 and right 0. Rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /*Converting dp to pixel*/
    private int dpToPx(int dp) {
        // applyDimension multiplies the dp value by the screen density, and the result is rounded.
        // For example, 5dp is 10px at density 2.0, and 7.5 rounds to 8px at density 1.5.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


}
