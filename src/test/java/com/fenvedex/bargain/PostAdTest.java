/*
 * Robolectric tests that post ads through the main screen's post form on a fixed 360x640 dp
 * screen, so the map and lists are laid out with real sizes. openForm signs in one server user per
 * test instance, writes preferences, grants or withholds permissions and opens the form. pick,
 * type and choices drive the form's NumberPicker rows, and message() reads and dismisses alert
 * dialogs. Results are checked twice: through the app's own lists (category, search, My posts) and
 * through the server's adsbymyself answer via myAd. Geocoder lookups go to the GeocoderService
 * shadow named in @Config.
 */
package com.fenvedex.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.fragments.SelectPackageFragment;
import com.fenvedex.bargain.utils.BargainUtil;
import com.google.android.gms.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** Posting an ad from the main screen's post button, against the stand-in, in English and Arabic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = PostAdTest.GeocoderService.class)
public class PostAdTest {

    /** The phone's geocoding service: it names a point by its coordinates, and finds no address at 0,0 in the sea. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        /**
         * Replaces Geocoder.getFromLocation and ignores max; the line uses four decimals in US
         * locale so the decimal mark is always a dot, which lets the test rebuild the same text
         * from an ad's saved coordinates. An exact 0,0 gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            if (latitude == 0 && longitude == 0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "Street at %.4f, %.4f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /**
     * The activity from the latest openForm; every helper reads views from it, so a second
     * openForm in a test moves them all to a new form.
     */
    private MainActivity main;
    /**
     * Created by the first openForm and reused after that; JUnit 4 makes a new instance for each
     * test method, so each test gets its own server user.
     */
    private String user;

    /**
     * Runs once before the tests; both the app and Device.call reach this server.
     */
    @BeforeClass
    public static void server() throws Exception {
        Device.startServer();
    }

    @Test
    public void anAdWithACameraPictureAPlaceAndAPackageShowsInItsCategorySearchAndMyPosts() throws Exception {
        // English with all permissions granted; the title includes the user id, so search and myAd
        // find only this test's ad.
        openForm("English", true);
        String title = "Falcon F1 number " + user;
        // The rows are picked top-down because each row's choices depend on the row above it.
        pick(R.id.selectCategoryLayout, "Cars");
        pick(R.id.selectSubCategoryLayout, "Sedans");
        pick(R.id.selectSubSubCategoryLayout, "Falcon Motors");
        pick(R.id.selectModelLayout, "Falcon F1");
        pick(R.id.selectYearModelLayout, "2020");
        type(R.id.titleEdit, title);
        pick(R.id.selectCountryLayout, "Kuwait");
        pick(R.id.selectAreaLayout, "Hawalli Governorate");
        type(R.id.priceEdit, "4100");
        type(R.id.detailsEdit, "One owner, white.");

        // The place: the map opens where the phone is; a long press moves the marker, then the marker is dragged.
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A last known network location makes the map open at 29.3375, 48.0193.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(29.3375);
        here.setLongitude(48.0193);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Settling lets the map dialog lay out; a zero width would put every touch at 0,0, which
        // the x > 0 check rules out.
        main.findViewById(R.id.selectYourLocationLayout).performClick();
        Device.settle(300);
        Dialog map = Device.dialog();
        MapView mapView = map.findViewById(R.id.mapView);
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        assertTrue(x > 0);
        // Two long presses, then a move and an up event that start from the centre; the place
        // label must still begin with a latitude of 29.3 but differ from the starting point, which
        // shows the marker's moves reached the geocoder.
        mapView.performLongClick(x + 80, y + 40);
        mapView.performLongClick(x, y);
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x - 20, y + 30, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x - 40, y + 60, 0));
        map.findViewById(R.id.mapDoneBtn).performClick();
        String place = text(R.id.lblSelectLocation);
        assertTrue(place, place.startsWith("Street at 29.3") && !place.equals("Street at 29.3375, 48.0193"));

        // The empty slot's drawable is kept so the wait below can tell when the picture replaces
        // it.
        ImageView slot = main.findViewById(R.id.imageView1);
        Drawable empty = slot.getDrawable();
        main.findViewById(R.id.imageView1).performClick();
        Device.dialog().findViewById(R.id.btn_take_photo).performClick();
        // The camera Intent carries an output Uri; the JPEG is written to the path after
        // "/external/" under external storage, and RESULT_OK comes back with no data, so the app
        // must load the file it asked for.
        Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(Device.waitFor(() -> slot.getDrawable() != null && slot.getDrawable() != empty));

        // A single tap; the saved ad later has showphone "0" and cansendmsg "1".
        main.findViewById(R.id.showPhoneImg).performClick();
        // The terms screen gets its text from the server, hence the wait; its back button finishes
        // it.
        main.findViewById(R.id.termsAndConditionsTxt).performClick();
        Activity terms = Device.startNext(main);
        TextView termsText = terms.findViewById(R.id.lblTermsAndConditions);
        assertTrue(Device.waitFor(() -> termsText.getText().toString().contains("Post only things you own")));
        terms.findViewById(R.id.backBtn).performClick();
        assertTrue(terms.isFinishing());

        // Featured: Yes lists the packages; the chosen one brings the form back as it was and goes with the ad.
        main.findViewById(R.id.btnSubmit).performClick();
        Device.dialog().findViewById(R.id.btnYes).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The Silver package costs "5 KWD"; choosing it returns to the form with its entries
        // intact (the model still reads Falcon F1), and the next Submit posts the ad.
        View silver = row(main.findViewById(R.id.select_post_recyclerView), "Silver");
        assertEquals("5 KWD", ((TextView) silver.findViewById(R.id.lblPostDesc)).getText().toString());
        silver.findViewById(R.id.btnYes).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Falcon F1", text(R.id.lblModel));
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Posted successfully", message());
        main.getSupportFragmentManager().executePendingTransactions();

        // The server kept category id 13, model 1, year 2020 and package 2; rebuilding the label
        // from the saved coordinates must give the same street the form showed.
        JSONObject ad = myAd(title);
        assertEquals("13", ad.getString("catid"));
        assertEquals("1", ad.getString("model"));
        assertEquals("2020", ad.getString("yearmodel"));
        assertEquals("2", ad.getString("package"));
        assertEquals("0", ad.getString("showphone"));
        assertEquals("1", ad.getString("cansendmsg"));
        assertEquals(place, String.format(Locale.US, "Street at %.4f, %.4f", ad.getDouble("latitudes"), ad.getDouble("longitudes")));

        // The ad, with its picture from the stand-in, in its category's list, in search and in My posts.
        row(main.findViewById(R.id.rvItems), "Cars").performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        row(main.findViewById(R.id.category_recyclerView), "Sedans").performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        row(main.findViewById(R.id.category_recyclerView), "Falcon Motors").performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertPictureShows(row(main.findViewById(R.id.products_recyclerView), title));
        assertPictureShows(row(search("number " + user), title));
        // More, My profile, All my posts; tapping the ad opens its details, which must show the
        // text typed earlier.
        tap(R.id.moreLayout);
        tap(R.id.myProfileLayout);
        tap(R.id.allMyPostLayout);
        View mine = row(main.findViewById(R.id.my_post_recyclerView), title);
        assertPictureShows(mine);
        mine.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(Device.waitFor(() -> find(main.findViewById(R.id.content_frame), showing("One owner, white.")) != null));
    }

    @Test
    public void inArabicAnAdWithAGalleryPictureAVideoAndNoPackageKeepsItsArabicText() throws Exception {
        // Arabic with permissions; the electronics category hides the model row as soon as it is
        // picked.
        openForm("Arabic", true);
        String title = "هاتف رقم " + user;
        pick(R.id.selectCategoryLayout, "إلكترونيات");
        assertEquals(View.GONE, main.findViewById(R.id.selectModelLayout).getVisibility());
        pick(R.id.selectSubCategoryLayout, "هواتف");
        pick(R.id.selectSubSubCategoryLayout, "هواتف ذكية");
        type(R.id.titleEdit, title);
        pick(R.id.selectCountryLayout, "الكويت");
        pick(R.id.selectAreaLayout, "محافظة حولي");
        type(R.id.priceEdit, "120");
        type(R.id.detailsEdit, "بحالة ممتازة");

        // The picture goes into the app's external files and is registered for pictureItem through
        // Device.mediaItem.
        File picture = new File(main.getExternalFilesDir(null), "gallery-" + user + ".jpg");
        writePicture(picture);
        Uri pictureItem = Uri.parse("content://media/external/images/media/" + user);
        Device.mediaItem(pictureItem, picture);
        // Items the media store has no file for (no path, no row) leave the slot as it was.
        Uri noPath = Uri.parse("content://media/external/images/media/none-" + user);
        // noPath is registered with no file, and the "gone-" Uri is never registered at all.
        Device.MediaStoreProvider.items.put(noPath, null);
        ImageView slot = main.findViewById(R.id.imageView2);
        Drawable empty = slot.getDrawable();
        // The three results come in this order; the first two must leave the slot untouched, and
        // the reference check item == pictureItem holds only on the last pass.
        for (Uri item : new Uri[] {noPath, Uri.parse("content://media/external/images/media/gone-" + user), pictureItem}) {
            main.findViewById(R.id.imageView2).performClick();
            Device.dialog().findViewById(R.id.btn_choose_gallery).performClick();
            Intent gallery = shadowOf(main).peekNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(item));
            Device.settle(200);
            assertTrue(item == pictureItem || slot.getDrawable() == empty);
        }
        assertTrue(Device.waitFor(() -> slot.getDrawable() != null && slot.getDrawable() != empty));

        // A text file named .mp4, registered as a video item; unlike the camera result, the
        // recorder result carries the video's Uri as its data.
        File video = new File(main.getExternalFilesDir(null), "video-" + user + ".mp4");
        Files.write(video.toPath(), "a recorded video".getBytes(StandardCharsets.US_ASCII));
        Uri videoItem = Uri.parse("content://media/external/video/media/" + user);
        Device.mediaItem(videoItem, video);
        main.findViewById(R.id.videoLayout).performClick();
        Device.dialog().findViewById(R.id.btn_take_video).performClick();
        Intent recorder = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.getAction());
        shadowOf(main).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(videoItem));

        // Featured: No posts nothing yet; the next Submit posts without a package.
        main.findViewById(R.id.btnSubmit).performClick();
        // The featured question is the Arabic string; No closes it and posts nothing (myAd is
        // null), and the next Submit posts without asking again and leaves PackageId at "0".
        assertEquals(main.getString(R.string.do_you_want_this_post_as_featured_post_ar),
                ((TextView) Device.dialog().findViewById(R.id.title_txt)).getText().toString());
        Device.dialog().findViewById(R.id.btnNo).performClick();
        Device.settle(500);
        assertNull(Device.dialog());
        assertNull(myAd(title));
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Posted successfully", message());
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("0", main.getSharedPreferences("Bargain", Context.MODE_PRIVATE).getString("PackageId", null));

        // Without a package, a place or a model, those fields come back as empty strings, while
        // image1 and video hold non-empty values.
        JSONObject ad = myAd(title);
        assertEquals("", ad.getString("package"));
        assertEquals("", ad.getString("latitudes"));
        assertEquals("", ad.getString("model"));
        assertTrue(ad.getString("image1").length() > 0);
        assertTrue(ad.getString("video").length() > 0);

        // Waits until the home list has rows before searching by the full title; the found row
        // must show the Arabic details and its picture.
        RecyclerView home = main.findViewById(R.id.rvItems);
        assertTrue(Device.waitFor(() -> home.getChildCount() > 0));
        View found = row(search(title), title);
        assertNotNull(find(found, showing("بحالة ممتازة")));
        assertPictureShows(found);
    }

    @Test
    public void submitAsksForEachMissingEntryInTurnWithItsMessage() throws Exception {
        // English without permissions, since nothing here needs them.
        openForm("English", false);
        // Parallel arrays: at step i, row i gets steps[i] (step 0 fills nothing), then Submit must
        // show messages[i], the message for the next entry still missing; after the details, it is
        // the terms.
        String[] steps = {null, "Cars", "Sedans", "Falcon Motors", "Falcon F1", "2021", "title", "Kuwait", "Capital Governorate", "price", "details"};
        int[] rows = {0, R.id.selectCategoryLayout, R.id.selectSubCategoryLayout, R.id.selectSubSubCategoryLayout, R.id.selectModelLayout,
                R.id.selectYearModelLayout, R.id.titleEdit, R.id.selectCountryLayout, R.id.selectAreaLayout, R.id.priceEdit, R.id.detailsEdit};
        int[] messages = {R.string.please_select_category, R.string.please_select_sub_category, R.string.please_select_sub_sub_category,
                R.string.please_select_model, R.string.please_select_year, R.string.please_enter_the_title, R.string.select_country,
                R.string.select_area, R.string.enter_price, R.string.enter_the_description, R.string.please_accept_the_terms};
        // Terms are toggled once before the loop and once after it; only after the second tap does
        // Submit move past the terms check to the featured question.
        main.findViewById(R.id.termsImg).performClick();
        for (int i = 0; i < steps.length; i++) {
            // Rows that are EditText views get typed text; the other rows are picked by their
            // label.
            if (rows[i] != 0 && main.findViewById(rows[i]) instanceof EditText) {
                type(rows[i], steps[i]);
            } else if (rows[i] != 0) {
                pick(rows[i], steps[i]);
            }
            main.findViewById(R.id.btnSubmit).performClick();
            if (i < messages.length) {
                assertEquals(main.getString(messages[i]), message());
            }
        }
        main.findViewById(R.id.termsImg).performClick();
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.do_you_want_this_post_as_featured_post),
                ((TextView) Device.dialog().findViewById(R.id.title_txt)).getText().toString());

        // A fresh Arabic form; its first check reports the missing category with the _ar string.
        openForm("Arabic", false);
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.please_select_category_ar), message());
    }

    @Test
    public void thePickersCascadeAndOnlyCarsAskForModelAndYear() throws Exception {
        // Picking Cars makes both the model row and the year row visible.
        openForm("English", false);
        pick(R.id.selectCategoryLayout, "Cars");
        assertEquals(View.VISIBLE, main.findViewById(R.id.selectModelLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.selectYearModelLayout).getVisibility());
        pick(R.id.selectSubCategoryLayout, "Sedans");
        pick(R.id.selectSubSubCategoryLayout, "Oasis Auto");
        // Oasis Auto has two models; the year list starts with the current calendar year, then the
        // year before, so the expected values follow the clock.
        assertEquals(Arrays.asList("Oasis City", "Oasis Grand"), choices(R.id.selectModelLayout));
        List<String> years = choices(R.id.selectYearModelLayout);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), years.get(0));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), years.get(1));

        // Another sub-sub-category, sub-category or category empties the model and year chosen before.
        pick(R.id.selectModelLayout, "Oasis City");
        pick(R.id.selectYearModelLayout, years.get(1));
        pick(R.id.selectSubSubCategoryLayout, "Falcon Motors");
        // Both labels are empty, so Submit stops at the model check.
        assertEquals("", text(R.id.lblModel) + text(R.id.lblYearModel));
        main.findViewById(R.id.btnSubmit).performClick();
        assertEquals(main.getString(R.string.please_select_model), message());
        pick(R.id.selectModelLayout, "Falcon F1");
        pick(R.id.selectYearModelLayout, years.get(1));

        // A sub-category without children hides the third row and is itself the models' category.
        pick(R.id.selectSubCategoryLayout, "Spare Parts");
        assertEquals("", text(R.id.lblModel) + text(R.id.lblYearModel));
        assertEquals(View.GONE, main.findViewById(R.id.selectSubSubCategoryLayout).getVisibility());
        // Spare Parts has no models on the server, so tapping the model row shows a message
        // instead of the picker, while the year can still be picked.
        main.findViewById(R.id.selectModelLayout).performClick();
        assertEquals("No Car Models Found", message());
        pick(R.id.selectYearModelLayout, years.get(1));

        // Property hides the model and year rows and clears the sub-category; switching back to
        // Cars leaves the year empty.
        pick(R.id.selectCategoryLayout, "Property");
        assertEquals(View.GONE, main.findViewById(R.id.selectModelLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.selectYearModelLayout).getVisibility());
        assertEquals("", text(R.id.lblSubCategory));
        assertEquals(Arrays.asList("For Rent", "For Sale"), choices(R.id.selectSubCategoryLayout));
        pick(R.id.selectCategoryLayout, "Cars");
        assertEquals("", text(R.id.lblYearModel));

        // A new country empties the area and lists its own areas.
        pick(R.id.selectCountryLayout, "Kuwait");
        pick(R.id.selectAreaLayout, "Capital Governorate");
        pick(R.id.selectCountryLayout, "UAE");
        assertEquals("", text(R.id.lblArea));
        assertTrue(choices(R.id.selectAreaLayout).contains("Emirate of Dubai"));

        // In Arabic the car category asks for its model and year too.
        openForm("Arabic", false);
        pick(R.id.selectCategoryLayout, "سيارات");
        assertEquals(View.VISIBLE, main.findViewById(R.id.selectModelLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.selectYearModelLayout).getVisibility());
        pick(R.id.selectSubCategoryLayout, "سيدان");
        pick(R.id.selectSubSubCategoryLayout, "فالكون موتورز");
        pick(R.id.selectModelLayout, "فالكون F1");
    }

    @Test
    public void theMapAndThePictureChoiceOpenOnceThePhoneAllowsThem() throws Exception {
        // Without permission, the location row only requests it and shows no dialog; after allow()
        // the map opens with no known location, at 0,0, so Done leaves the label empty.
        openForm("English", false);
        main.findViewById(R.id.selectYourLocationLayout).performClick();
        assertNull(Device.dialog());
        allow(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone knows no place yet: the map opens at 0,0, where the geocoder finds no address.
        assertNotNull(Device.dialog().findViewById(R.id.mapView));
        Device.dialog().findViewById(R.id.mapDoneBtn).performClick();
        assertEquals("", text(R.id.lblSelectLocation));

        // A fresh form; the picture slot asks for the camera and both storage permissions, and
        // once they are granted the choice dialog shows.
        openForm("English", false);
        main.findViewById(R.id.imageView3).performClick();
        assertNull(Device.dialog());
        allow(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNotNull(Device.dialog().findViewById(R.id.btn_take_photo));
    }

    @Test
    public void thePackagesLeftBeforeTheServerAnswersStayQuiet() throws Exception {
        // Passes the packages fragment, the current packages URL and a setter for the static
        // BargainUtil.PACKAGES_URL to Device.leaveBeforeAFailure; the test passes only when that
        // call returns true.
        openForm("English", false);
        assertTrue(Device.leaveBeforeAFailure(main, new SelectPackageFragment(), BargainUtil.PACKAGES_URL, url -> BargainUtil.PACKAGES_URL = url));
    }

    // ---- the device's and the user's parts ----

    /** A new signed-in user on the main screen, the post form open and its categories loaded. */
    private void openForm(String language, boolean allowed) throws Exception {
        // One user per test instance, reused by later calls to openForm in the same test.
        if (user == null) {
            user = Device.newUser("poster@example.com");
        }
        // A signed-in user with country "1" and area "2", and the language that picks the form's
        // strings.
        RuntimeEnvironment.getApplication().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit()
                .putString("UserId", user).putString("CountryId", "1").putString("GovernrateId", "2")
                .putString("Language", language).commit();
        // Without the grant, taps that need a permission only request it, and allow() answers that
        // request later.
        if (allowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Every call builds a new MainActivity, so a second call starts from an empty form; the
        // wait for no dialog comes after the post tap so that the form's loading has ended.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.postAddBtn).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(Device.waitFor(() -> Device.dialog() == null));
    }

    /** The user taps Allow on the permission prompt the app has shown. */
    private void allow(String... permissions) throws Exception {
        // Grants at the app level first, so permission checks agree, then replays the last request
        // code with every result granted, as an Allow tap does; settling lets the resulting dialog
        // appear.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(code, permissions, granted);
        Device.settle(300);
    }

    /**
     * Tapping a row shows the inline picker; the wait needs the picker visible and no dialog over
     * it.
     */
    private NumberPicker open(int row) throws Exception {
        main.findViewById(row).performClick();
        assertTrue(Device.waitFor(() -> main.findViewById(R.id.pickerLayout).getVisibility() == View.VISIBLE && Device.dialog() == null));
        return main.findViewById(R.id.picker);
    }

    private List<String> choices(int row) throws Exception {
        // Cancel closes the picker and leaves the row's value as it was.
        List<String> shown = Arrays.asList(open(row).getDisplayedValues());
        main.findViewById(R.id.pickerCancelBtn).performClick();
        return shown;
    }

    private void pick(int row, String label) throws Exception {
        NumberPicker picker = open(row);
        // The picker value is taken as the label's index in the displayed values; a missing label
        // fails with the list shown, and Done must hide the picker.
        int i = Arrays.asList(picker.getDisplayedValues()).indexOf(label);
        assertTrue(label + " in " + Arrays.toString(picker.getDisplayedValues()), i >= 0);
        picker.setValue(i);
        main.findViewById(R.id.pickerDoneBtn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.pickerLayout).getVisibility());
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The message the app shows, read and closed with OK. */
    private static String message() throws Exception {
        // Only dialogs with an alertMessage view count, so question dialogs are skipped; OK
        // dismisses the message so the next call waits for a new one.
        assertTrue(Device.waitFor(() -> Device.dialog() != null && Device.dialog().findViewById(R.id.alertMessage) != null));
        Dialog dialog = Device.dialog();
        String text = ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString();
        dialog.findViewById(R.id.okText).performClick();
        return text;
    }

    private static void writePicture(File file) throws Exception {
        // An 800x600 single-colour JPEG at quality 90; mkdirs creates the parent folders the
        // destination needs.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The list's row that shows this text, once the list has it. */
    private static View row(RecyclerView list, String text) throws Exception {
        // A one-element array lets the lambda keep the row it finds; each waitFor pass rescans the
        // children, because rows bind later, and a scan stops at the first match.
        View[] row = new View[1];
        assertTrue(text, Device.waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                row[0] = find(list.getChildAt(i), showing(text)) != null ? list.getChildAt(i) : null;
            }
            return row[0] != null;
        }));
        return row[0];
    }

    private static Predicate<View> showing(String text) {
        return view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text);
    }

    /** The first view in this tree that passes the test, or null. */
    private static View find(View view, Predicate<View> test) {
        // Depth-first, with the view itself tested first: if it passes, the loop never runs and it
        // is returned; otherwise the first match in the children wins, in child order.
        for (int i = 0; !test.test(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return test.test(view) ? view : null;
    }

    private static void assertPictureShows(View row) throws Exception {
        // The row's first ImageView; its drawable arrives after loading, so the check waits for
        // it.
        ImageView picture = (ImageView) find(row, view -> view instanceof ImageView);
        assertTrue(Device.waitFor(() -> picture.getDrawable() != null));
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** The search tab's results for this term. */
    private RecyclerView search(String term) {
        // The profileLayout tab holds the search box; IME_ACTION_SEARCH runs the search, and the
        // results list is read after pending fragment changes are applied.
        tap(R.id.profileLayout);
        EditText box = main.findViewById(R.id.searchEdit);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.findViewById(R.id.search_item_recyclerView);
    }

    /** This user's ad with this title as the stand-in keeps it; null when there is none. */
    private JSONObject myAd(String title) throws Exception {
        // Scans the server's ads for this user and returns the first whose postname equals the
        // title; null means nothing with that title has been posted.
        JSONArray ads = Device.call("adsbymyself", "postedby", user).getJSONArray("data");
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString("postname").equals(title)) {
                return ads.getJSONObject(i);
            }
        }
        return null;
    }
}
