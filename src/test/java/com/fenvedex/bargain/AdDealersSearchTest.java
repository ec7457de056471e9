/*
 * Robolectric tests that drive MainActivity on a 360 by 640 dp screen through the dealers list,
 * its map, dealer ads, ad details with favourite, share, call, report and chat, and search. Each
 * scenario seeds the "Bargain" preferences through main() and builds a new activity, so language,
 * user and area are set before the screens read them. The helpers navigate by tapping ids, find
 * shown text by walking the visible view tree, climb from a text to its list row, read and close
 * the last message dialog and read the map markers by reflection. Expected names, prices and
 * coordinates are the data the server gives.
 */
package com.fenvedex.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.DealerProductsAdapter;
import com.fenvedex.bargain.adapters.FindDealersAdapter;
import com.fenvedex.bargain.adapters.SearchResultAdapter;
import com.fenvedex.bargain.fragments.ChattingFragment;
import com.fenvedex.bargain.fragments.DealerProductsFragment;
import com.fenvedex.bargain.fragments.DealersFragment;
import com.fenvedex.bargain.fragments.DealersLocationsFragment;
import com.fenvedex.bargain.fragments.FindDealersFragment;
import com.fenvedex.bargain.fragments.MoreFragment;
import com.fenvedex.bargain.fragments.MyFavouritesFragment;
import com.fenvedex.bargain.fragments.ProductDescriptionFragment;
import com.fenvedex.bargain.fragments.ProfileFragment;
import com.fenvedex.bargain.fragments.ReportFragment;
import com.fenvedex.bargain.fragments.Search_Fragment;
import com.fenvedex.bargain.fragments.Search_Result_Fragment;
import com.fenvedex.bargain.utils.BargainUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Ad details, dealers and search, from the main screen against the stand-in, in English and Arabic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AdDealersSearchTest {

    /**
     * Granted and denied as a pair, so the screens that ask for location see both permissions at
     * once.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @BeforeClass
    public static void server() throws Exception {
        // @BeforeClass runs this once, before any test in the class.
        Device.startServer();
    }

    @Test
    public void dealersOfTheAreaOpenTheirAdsAndTheMapShowsThemNearBy() throws Exception {
        // The same steps run in both languages; the dealer and ad names are expected unchanged in
        // Arabic.
        for (String language : new String[]{"English", "Arabic"}) {
            // User 1 in area 1, whose dealers include Capital Car Centre and Tower Motors but not
            // Hawalli Homes.
            MainActivity main = main(language, "1", "1");
            main.findViewById(R.id.dealersLayout).performClick();
            DealersFragment dealers = await(main, DealersFragment.class);
            assertNotNull(row(main, "Capital Car Centre"));
            assertNotNull(row(main, "Tower Motors"));
            assertNull(find(main, "Hawalli Homes"));

            // The map asks for location first; allow answers that request with a grant.
            main.findViewById(R.id.mapPinBtn).performClick();
            allow(main);
            DealersLocationsFragment near = await(main, DealersLocationsFragment.class);
            // Marker order is checked too: the first marker is Capital Car Centre, and the second
            // sits at latitude 29.3935.
            assertTrue(Device.waitFor(() -> markers(near).size() == 2));
            assertEquals("Capital Car Centre", markers(near).get(0).getTitle());
            assertEquals(29.3935, markers(near).get(1).getPosition().latitude, 1e-6);

            main.onBackPressed();
            // Identity, not type: back must return to the same DealersFragment instance.
            assertTrue(Device.waitFor(() -> shown(main) == dealers));
            main.findViewById(R.id.mapPinBtn).performClick(); // and left before its map is ready
            // Adds the map screen at once, so the back press below removes it before its map can
            // become ready.
            main.getSupportFragmentManager().executePendingTransactions();
            main.onBackPressed();
            assertTrue(Device.waitFor(() -> shown(main) == dealers));
            Device.settle(200); // the box's restored text has filtered the rows again: a tap waits for their layout
            row(main, "Capital Car Centre").performClick();
            await(main, DealerProductsFragment.class);
            assertNotNull(find(main, "Capital Car Centre"));
            row(main, "Falcon F1 2019, one owner").performClick();
            await(main, ProductDescriptionFragment.class);
            assertTrue(Device.waitFor(() -> find(main, "Falcon F1 2019, one owner") != null));
            // Denied again at the end of each pass so that the next language's map asks afresh and
            // allow finds a request.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);

            // the search box narrows Hawalli's dealers by name, and the row left opens that dealer's ads
            MainActivity hawalli = main(language, "1", "2");
            hawalli.findViewById(R.id.dealersLayout).performClick();
            await(hawalli, DealersFragment.class);
            EditText box = hawalli.findViewById(R.id.dealersEdit);
            assertNotNull(row(hawalli, "Gadget Corner"));
            // "HOMES" in capitals still finds Hawalli Homes, and "gadget" below in lower case
            // finds Gadget Corner, so the name match ignores case.
            box.setText("HOMES");
            assertTrue(Device.waitFor(() -> find(hawalli, "Gadget Corner") == null));
            assertNotNull(row(hawalli, "Hawalli Homes"));
            // Emptying the box brings every row back.
            box.setText("");
            assertNotNull(row(hawalli, "Gadget Corner"));
            assertNotNull(row(hawalli, "Hawalli Homes"));
            box.setText("gadget");
            assertTrue(Device.waitFor(() -> find(hawalli, "Hawalli Homes") == null));
            row(hawalli, "Gadget Corner").performClick();
            await(hawalli, DealerProductsFragment.class);
            assertNotNull(row(hawalli, "Smart phone 128 GB, boxed"));
            RecyclerView.Adapter products = ((RecyclerView) shown(hawalli).getView().findViewById(R.id.dealers_recyclerView)).getAdapter();
            ((DealerProductsAdapter) products).filter("BOXED");
            assertEquals(1, products.getItemCount());

            // turned with text in the box: the Dealers tab comes back and fills again
            ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
            turned.get().findViewById(R.id.dealersLayout).performClick();
            await(turned.get(), DealersFragment.class);
            ((EditText) turned.get().findViewById(R.id.dealersEdit)).setText("gadget");
            // Recreating the activity with "gadget" still in the box must bring the Dealers screen
            // back and fill its list again.
            turned.recreate();
            await(turned.get(), DealersFragment.class);
            assertNotNull(row(turned.get(), "Gadget Corner"));
        }
    }

    @Test
    public void theDealersListNarrowsByTheDealerNameItShows() throws Exception {
        MainActivity main = main("English", "1", "1");
        // The fragment is placed straight into content_frame by a transaction instead of a tab
        // tap.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FindDealersFragment()).commit();
        await(main, FindDealersFragment.class);
        assertNotNull(row(main, "Capital Car Centre"));
        RecyclerView rows = main.findViewById(R.id.dealers_recyclerView);
        ((FindDealersAdapter) rows.getAdapter()).filter("tower");
        assertTrue(Device.waitFor(() -> find(main, "Capital Car Centre") == null));
        assertNotNull(row(main, "Tower Motors"));
    }

    @Test
    public void adDetailsShowTheAdAndItsFavouriteShareCallAndReport() throws Exception {
        // A new user, so the favourites list starts empty and the chat is a new conversation.
        String user = Device.newUser("favourites@example.com");
        for (String language : new String[]{"English", "Arabic"}) {
            boolean english = language.equals("English");
            // Granted at the start of each pass, so the ad page can place its marker without
            // asking.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
            MainActivity main = main(language, user, "1");
            ProductDescriptionFragment first = openAd(main, "falcon f1", "Falcon F1 2019, one owner");
            View page = first.getView();
            assertEquals("3500", text(page, R.id.lblPrice));
            assertEquals("Capital Governorate", text(page, R.id.lblArea));
            assertEquals(english ? "Sedans" : "سيدان", text(page, R.id.lblCategory));
            assertEquals(english ? "Falcon Motors" : "فالكون موتورز", text(page, R.id.lblType));
            assertEquals("Capital Car Centre", text(page, R.id.lblPostedUserName));
            // Only a lower bound is checked for the view count.
            assertTrue(Integer.parseInt(text(page, R.id.lblNoOfViews)) > 14);
            // The ad carries two pictures in its pager.
            assertEquals(2, ((ViewPager) page.findViewById(R.id.homeImagePager)).getAdapter().getCount());
            assertTrue(Device.waitFor(() -> markers(first).size() == 1));
            assertEquals("Falcon F1 2019, one owner", markers(first).get(0).getTitle());
            assertEquals(48.0011, markers(first).get(0).getPosition().longitude, 1e-6);
            // favorite_img_1 is the empty heart of an ad that is not a favourite; favorite_img_2
            // below is the full one.
            assertEquals(R.drawable.favorite_img_1, heart(page));

            // favourite on: the ad shows in My favourites and, opened again, with the full heart
            page.findViewById(R.id.favoriteImg).performClick();
            assertEquals(english ? "Added to favorites" : "تمت الإضافة إلى المفضلة", message());
            // favourites() navigates away from the ad, so the ad is opened again to see its heart.
            assertNotNull(favourites(main, "Falcon F1 2019, one owner"));
            page = openAd(main, "falcon f1", "Falcon F1 2019, one owner").getView();
            assertEquals(R.drawable.favorite_img_2, heart(page));
            // favourite off: it leaves My favourites
            page.findViewById(R.id.favoriteImg).performClick();
            assertEquals(english ? "Removed from favorites" : "تمت إزالته من المفضلة", message());
            assertEquals(R.drawable.favorite_img_1, heart(page));
            assertNull(favourites(main, "Falcon F1 2019, one owner"));
            // Removing the only favourite leaves the list empty, which shows the "No favorites"
            // message.
            assertEquals(english ? "No favorites" : "لا مفضلات", message());

            page = openAd(main, "falcon f1", "Falcon F1 2019, one owner").getView();
            page.findViewById(R.id.shareLayout).performClick();
            // The share is wrapped in a chooser; the text inside starts with the ad title and a
            // newline.
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Falcon F1 2019, one owner\n"));

            // call: the poster's number, once the user allows phone calls
            page.findViewById(R.id.contactImage).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.view2).getVisibility());
            page.findViewById(R.id.phoneImg).performClick();
            // Without CALL_PHONE no call is started; the page asks for that permission instead.
            assertNull(dialled(main));
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            // Forwarding the granted result is enough for the pending call to go to the poster's
            // number.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals("tel:+96550000003", dialled(main));

            // report: an empty text is refused, a text is sent and cleared
            page.findViewById(R.id.reportLayout).performClick();
            await(main, ReportFragment.class);
            // An empty report is refused; the same English message is expected in both languages.
            main.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Please enter the text about us", message());
            EditText comments = main.findViewById(R.id.aboutUsEdit);
            comments.setText("The price is wrong");
            main.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Sent Successfully", message());
            // A sent report clears its text box.
            assertEquals("", comments.getText().toString());
            // Cancel returns to the ad page it came from.
            main.findViewById(R.id.btnCancel).performClick();
            await(main, ProductDescriptionFragment.class);
            assertNotNull(find(main, "Falcon F1 2019, one owner"));
            // Denied again so that the next language's call asks for the permission once more.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);

            // chat: the conversation with the poster opens, and a text reaches the poster
            page.findViewById(R.id.chatImg).performClick();
            ChattingFragment chat = await(main, ChattingFragment.class);
            assertTrue(Device.waitFor(() -> text(chat.getView(), R.id.lblReceiverName).equals("Capital Car Centre")));
            String said = english ? "Is the Falcon still for sale?" : "هل فالكون ما زالت للبيع؟";
            EditText message = main.findViewById(R.id.msgEdit);
            message.setText(said);
            main.findViewById(R.id.sendBtn).performClick();
            // The box empties and the sent line appears on screen.
            assertTrue(Device.waitFor(() -> message.length() == 0 && find(main, said) != null));
            // Read back from the poster's side, as user 3: the last message in the conversation is
            // the one sent, posted by the new user.
            JSONArray talk = Device.call("chatdetails", "userid", "3", "receiverid", user).getJSONArray("data");
            assertEquals(said, talk.getJSONObject(talk.length() - 1).getString("message"));
            assertEquals(user, talk.getJSONObject(talk.length() - 1).getString("msgpostedby"));
            // The poster's chat list puts this conversation first, with the new user as receiver
            // and the sent text as the latest message.
            JSONObject latest = Device.call("chats", "userid", "3").getJSONArray("data").getJSONObject(0);
            assertEquals(user, latest.getString("receiverid"));
            assertEquals(said, latest.getString("message"));
        }
    }

    @Test
    public void anAdWithItsPhoneHiddenAndNoPlaceCallsNobodyAndDrawsNoMarker() throws Exception {
        // Both permissions are granted up front, so neither a missing marker nor a missing call
        // can come from a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // User 2 opens an ad with no phone number and no place.
        MainActivity main = main("English", "2", "1");
        ProductDescriptionFragment ad = openAd(main, "villa", "Villa with garden");
        assertEquals("Omar Saleh", text(ad.getView(), R.id.lblPostedUserName));
        assertEquals("Emirate of Abu Dhabi", text(ad.getView(), R.id.lblArea));
        // Gives the map time to place a marker before its absence is checked.
        Device.settle(300);
        assertTrue(markers(ad).isEmpty());
        ad.getView().findViewById(R.id.contactImage).performClick();
        ad.getView().findViewById(R.id.phoneImg).performClick();
        // Still null even though CALL_PHONE is held.
        assertNull(dialled(main));
    }

    @Test
    public void theAdPageCopesWithLocationTakenBackLeavingEarlyAndNoConnection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MainActivity main = main("English", "1", "1");
        // The tab with id profileLayout opens the search screen.
        main.findViewById(R.id.profileLayout).performClick();
        await(main, Search_Fragment.class);
        EditText box = main.findViewById(R.id.searchEdit);
        box.setText("falcon f1");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(main, Search_Result_Fragment.class);

        // location taken back while the ad loads: the whole ad still shows, with its place
        row(main, "Falcon F1 2019, one owner").performClick();
        // Denied right after the tap, while the ad page is still loading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        ProductDescriptionFragment ad = await(main, ProductDescriptionFragment.class);
        assertTrue(Device.waitFor(() -> find(main, "Falcon F1 2019, one owner") != null));
        assertEquals("3500", text(ad.getView(), R.id.lblPrice));
        assertEquals("Capital Car Centre", text(ad.getView(), R.id.lblPostedUserName));
        assertEquals("Falcon Motors", text(ad.getView(), R.id.lblType));
        // The ad's place still draws its one marker.
        assertEquals(1, markers(ad).size());

        // the pictures slide while the ad shows and stop once it is left
        ViewPager pager = ad.getView().findViewById(R.id.homeImagePager);
        // Runs pending work first, so the starting page is read after the pager is set up.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = pager.getCurrentItem();
        // After 3000 ms of main-looper time the pager must have moved to another page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shown != pager.getCurrentItem());
        main.onBackPressed();
        assertTrue(Device.waitFor(() -> shown(main) instanceof Search_Result_Fragment));
        shown = pager.getCurrentItem();
        // Once the ad is left, the same 3000 ms leave the page unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(shown, pager.getCurrentItem());

        // the ad left before its answer arrives: the answer is dropped
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        row(main, "Falcon F1 2019, one owner").performClick();
        // The ad page is added at once and left straight away; the 1500 ms settle lets its answer
        // arrive, and the results screen must stay shown.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof ProductDescriptionFragment);
        main.onBackPressed();
        Device.settle(1500);
        assertTrue(shown(main) instanceof Search_Result_Fragment);

        // no connection: the ad cannot load, and its heart still answers
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(main, "Falcon F1 2019, one owner").performClick();
        ProductDescriptionFragment offline = await(main, ProductDescriptionFragment.class);
        // Opening the ad offline gives the no-internet message, and the heart tap gives it again.
        assertEquals(main.getString(R.string.msg_no_internet), message());
        offline.getView().findViewById(R.id.favoriteImg).performClick();
        assertEquals(main.getString(R.string.msg_no_internet), message());
    }

    @Test
    public void anAreaWithoutDealersAndADealerWithoutAdsSayNoneFound() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Area 3 has no dealers: both the list and the map say so, and the map stays without
        // markers.
        MainActivity main = main("English", "1", "3");
        main.findViewById(R.id.dealersLayout).performClick();
        await(main, DealersFragment.class);
        assertEquals("No dealers found", message());
        main.findViewById(R.id.mapPinBtn).performClick();
        DealersLocationsFragment near = await(main, DealersLocationsFragment.class);
        assertEquals("No dealers found", message());
        assertTrue(markers(near).isEmpty());

        main = main("English", "1", "1");
        main.findViewById(R.id.dealersLayout).performClick();
        // Tower Motors in area 1 has no ads.
        row(main, "Tower Motors").performClick();
        await(main, DealerProductsFragment.class);
        assertEquals("No Products found", message());
    }

    @Test
    public void searchListsTheMatchingAdsAndAPastTermOpensThemAgain() throws Exception {
        for (String language : new String[]{"English", "Arabic"}) {
            // Denied so that the ad page asks, and allow then grants it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
            MainActivity main = main(language, "1", "1");
            main.findViewById(R.id.profileLayout).performClick();
            Search_Fragment search = await(main, Search_Fragment.class);
            EditText box = main.findViewById(R.id.searchEdit);
            // An empty search is refused and the search screen stays shown.
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals("Please enter search item", message());
            assertTrue(shown(main) == search);

            box.setText("phone");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            await(main, Search_Result_Fragment.class);
            assertNotNull(row(main, "Fast phone charger"));
            row(main, "Smart phone 128 GB, boxed").performClick();
            allow(main);
            await(main, ProductDescriptionFragment.class);
            assertTrue(Device.waitFor(() -> find(main, "Smart phone 128 GB, boxed") != null));

            main.onBackPressed();
            // Two backs: ad to results, then results to search, where the box is found empty.
            main.onBackPressed();
            assertTrue(Device.waitFor(() -> shown(main) == search));
            assertEquals("", box.getText().toString());
            box.setText("no such thing");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // A term with no matches answers with "No Items Found"; back then returns to the
            // search screen.
            assertEquals("No Items Found", message());
            main.onBackPressed();
            assertTrue(Device.waitFor(() -> shown(main) == search));
            // The earlier term "phone" shows as a row and runs the search again.
            row(main, "phone").performClick();
            await(main, Search_Result_Fragment.class);
            assertNotNull(row(main, "Smart phone 128 GB, boxed"));
            RecyclerView results = shown(main).getView().findViewById(R.id.search_item_recyclerView);
            ((SearchResultAdapter) results.getAdapter()).filter("charger");
            assertTrue(Device.waitFor(() -> find(main, "Smart phone 128 GB, boxed") == null));
            assertNotNull(row(main, "Fast phone charger"));
        }
    }

    @Test
    public void dealersTheirAdsAReportAndResultsLeftBeforeTheAnswerStayQuiet() throws Exception {
        MainActivity main = main("English", "1", "1");
        // Each call must report true; the trailing strings are name and value pairs such as
        // DealerId 3.
        assertTrue(Device.leaveBeforeTheAnswer(main, new DealersFragment(), null));
        assertTrue(Device.leaveBeforeTheAnswer(main, new DealerProductsFragment(), null, "DealerId", "3", "DealerName", "Capital Car Centre"));
        // a report on an ad that is no longer there
        assertTrue(Device.leaveBeforeTheAnswer(main, new ReportFragment(), () -> {
            ((EditText) main.findViewById(R.id.aboutUsEdit)).setText("The price is wrong");
            main.findViewById(R.id.btnSubmit).performClick();
        }, "AddId", "0"));
        // The search results URL is handed over with a lambda that assigns
        // BargainUtil.SEARCH_RESULTS_URL, so Device can point it elsewhere.
        assertTrue(Device.leaveBeforeAFailure(main, new Search_Result_Fragment(), BargainUtil.SEARCH_RESULTS_URL, url -> BargainUtil.SEARCH_RESULTS_URL = url, "SearchedName", "phone"));
    }

    // ---- helpers ----

    /** Searches for the term from the search tab and opens the ad with this title. */
    private static ProductDescriptionFragment openAd(MainActivity main, String term, String title) throws InterruptedException {
        // The profileLayout tab opens the search screen; a term is searched and its result row
        // tapped.
        main.findViewById(R.id.profileLayout).performClick();
        await(main, Search_Fragment.class);
        EditText box = main.findViewById(R.id.searchEdit);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(main, Search_Result_Fragment.class);
        row(main, title).performClick();
        ProductDescriptionFragment ad = await(main, ProductDescriptionFragment.class);
        // The fragment can show before its data; waiting for the title proves the ad has loaded.
        assertTrue(Device.waitFor(() -> find(main, title) != null));
        return ad;
    }

    /** My favourites (More, My profile, My favourites): the row with this title, or null when it is not there. */
    private static View favourites(MainActivity main, String title) throws InterruptedException {
        main.findViewById(R.id.moreLayout).performClick();
        await(main, MoreFragment.class);
        main.findViewById(R.id.myProfileLayout).performClick();
        await(main, ProfileFragment.class);
        main.findViewById(R.id.myFavoriteLayout).performClick();
        MyFavouritesFragment list = await(main, MyFavouritesFragment.class);
        RecyclerView rows = main.findViewById(R.id.my_favourites_recyclerView);
        // The adapter is set only once the list has arrived; the short settle then lets the rows
        // lay out.
        assertTrue(Device.waitFor(() -> rows.getAdapter() != null));
        Device.settle(200);
        return find(list.getView(), title);
    }

    /** The number of the last call the app has placed, or null. */
    private static String dialled(MainActivity main) {
        String number = null;
        // Drains every started activity and keeps the last ACTION_CALL, so anything read from the
        // started activities must be read before this runs.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                number = next.getDataString();
            }
        }
        return number;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int heart(View page) {
        // Robolectric records the resource id each drawable was created from, which tells the two
        // hearts apart.
        return shadowOf(((ImageView) page.findViewById(R.id.favoriteImg)).getDrawable()).getCreatedFromResId();
    }

    private static MainActivity main(String language, String userId, String areaId) {
        // commit writes synchronously, so the activity built next reads these values; the country
        // is always "1" and areaId goes under "GovernrateId".
        RuntimeEnvironment.getApplication().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit()
                .putString("Language", language).putString("UserId", userId)
                .putString("CountryId", "1").putString("GovernrateId", areaId).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user allows the location the screen has just asked for. */
    private static void allow(FragmentActivity activity) throws InterruptedException {
        // The settle gives the screen time to ask; both location grants are then forwarded under
        // the request's own code.
        Device.settle(200);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("asked for location", asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private static Fragment shown(FragmentActivity activity) {
        // Whatever fragment currently fills content_frame, or null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) throws InterruptedException {
        // The fragment type's name is the failure message.
        assertTrue(type.getSimpleName(), Device.waitFor(() -> type.isInstance(shown(activity))));
        return type.cast(shown(activity));
    }

    /** The shown text view with this text on the main screen, or null. */
    private static TextView find(FragmentActivity activity, String text) {
        return find(activity.findViewById(R.id.content_frame), text);
    }

    private static TextView find(View view, String text) {
        // Both GONE and INVISIBLE skip the view and its whole subtree, so rows hidden by a filter
        // are not found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the exact characters, so case and spacing must match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows this text, once it has arrived. */
    private static View row(FragmentActivity activity, String text) throws InterruptedException {
        assertTrue(text, Device.waitFor(() -> find(activity, text) != null));
        View view = find(activity, text);
        // Climbs to the view that is a direct child of the RecyclerView, the row a tap should go
        // to.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The message of the dialog shown last, which it then closes. */
    private static String message() throws InterruptedException {
        // Waits for a dialog that uses the one-button message layout, with its alertMessage view.
        assertTrue(Device.waitFor(() -> Device.dialog() != null && Device.dialog().findViewById(R.id.alertMessage) != null));
        Dialog dialog = Device.dialog();
        String text = ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString();
        // Closed after reading, so the next step runs with the message out of the way.
        dialog.dismiss();
        return text;
    }

    /** The markers on the map that the fragment keeps. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Fragment fragment) {
        try {
            // Reads the fragment's private map field; a map that is not ready yet counts as no
            // markers.
            Field map = fragment.getClass().getDeclaredField("google_Map");
            map.setAccessible(true);
            if (map.get(fragment) == null) {
                return new ArrayList<>();
            }
            // GoogleMap's private markers list holds the markers added to that map.
            Field markers = GoogleMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            return (List<Marker>) markers.get(map.get(fragment));
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test loudly instead of reading as an empty map.
            throw new IllegalStateException(e);
        }
    }
}
