/*
 * Drives MainActivity through Robolectric against the server that Device.startServer brings up
 * once for the class. The tests cover the home grid, two levels of sub-categories, ad lists with
 * their model filter, sorts and views, the country and area dialogs, and screens closed before
 * their answer arrives. Each test starts from main, which writes the signed-in user, country, area
 * and language into the Bargain preferences before the activity is built. Lists are read through
 * texts, which binds every adapter position into a fresh holder. waitForAdapter and tap gate each
 * step on the app filling or replacing an adapter.
 */
package com.fenvedex.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.adapters.Category_1_Adapter;
import com.fenvedex.bargain.adapters.Category_2_Adapter;
import com.fenvedex.bargain.adapters.HomeCategoriesAdapter;
import com.fenvedex.bargain.adapters.ProductsAdapter;
import com.fenvedex.bargain.fragments.Category_1_Fragment;
import com.fenvedex.bargain.fragments.Category_2_Fragment;
import com.fenvedex.bargain.fragments.ChatListFragment;
import com.fenvedex.bargain.fragments.HomeFragmentNew;
import com.fenvedex.bargain.fragments.ProductDescriptionFragment;
import com.fenvedex.bargain.fragments.ProductsListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home, the categories and the ad list, from the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndListsTest {

    /**
     * Runs once before any test in the class, so every test talks to the same server and relies on
     * the seeded categories, areas and ads it returns.
     */
    @BeforeClass
    public static void server() throws Exception {
        Device.startServer();
    }

    @Test
    public void aCategoryLeadsThroughItsSubCategoriesToItsAdsAndAnAdOpens() throws Exception {
        // The whole walk runs twice, and en picks each expected name. Ids such as the Falcon ad's
        // "1" and the categories "13" and "7" are asserted the same in both languages.
        for (String language : new String[]{"English", "Arabic"}) {
            boolean en = language.equals("English");
            MainActivity main = main(language, "1", "1");
            // each list's filter keeps the rows whose shown name holds the text, in the language shown
            RecyclerView home = main.findViewById(R.id.rvItems);
            // null as the old adapter means any adapter counts, so this only waits for the first
            // answer to be bound.
            waitForAdapter(home, null);
            ((HomeCategoriesAdapter) home.getAdapter()).filter(en ? "SERV" : "خدم");
            assertEquals(Arrays.asList(en ? "Services" : "خدمات"), texts(home, R.id.lblName));
            ((HomeCategoriesAdapter) home.getAdapter()).filter("");
            tap(home, 0);
            assertTrue(shown(main) instanceof Category_1_Fragment);
            assertEquals(en ? "Cars" : "سيارات", ((TextView) main.findViewById(R.id.lblCategoryTitle)).getText().toString());
            RecyclerView categories = main.findViewById(R.id.category_recyclerView);
            waitForAdapter(categories, null);
            assertEquals(en ? Arrays.asList("Sedans", "SUVs", "Spare Parts") : Arrays.asList("سيدان", "دفع رباعي", "قطع غيار"),
                    texts(categories, R.id.lblCategory));
            ((Category_1_Adapter) categories.getAdapter()).filter(en ? "spare" : "قطع");
            assertEquals(Arrays.asList(en ? "Spare Parts" : "قطع غيار"), texts(categories, R.id.lblCategory));
            ((Category_1_Adapter) categories.getAdapter()).filter("");

            // Position 0 is the first sub-category, Sedans in English.
            tap(categories, 0);
            assertTrue(shown(main) instanceof Category_2_Fragment);
            // Looked up again because the shown fragment changed, and the earlier reference
            // belonged to Category_1_Fragment's view.
            categories = main.findViewById(R.id.category_recyclerView);
            waitForAdapter(categories, null);
            assertEquals(en ? Arrays.asList("Falcon Motors", "Oasis Auto") : Arrays.asList("فالكون موتورز", "واحة أوتو"),
                    texts(categories, R.id.lblCategory));
            ((Category_2_Adapter) categories.getAdapter()).filter(en ? "oasis" : "واحة");
            assertEquals(Arrays.asList(en ? "Oasis Auto" : "واحة أوتو"), texts(categories, R.id.lblCategory));
            ((Category_2_Adapter) categories.getAdapter()).filter("");

            // Falcon Motors in Kuwait's Capital area: the seed's one-owner Falcon F1 among its ads, and the make's two models.
            tap(categories, 0);
            // The ad list receives the chosen sub-category's id as its CategoryId argument, and
            // tapping Falcon Motors gives 13.
            assertEquals("13", shown(main).getArguments().getString("CategoryId"));
            // Only the grid is waited on. The models list is read straight away, so the test
            // relies on it being bound by the time the grid's answer arrives.
            RecyclerView grid = main.findViewById(R.id.products_recyclerView), models = main.findViewById(R.id.models_recyclerView);
            waitForAdapter(grid, null);
            assertTrue(texts(grid, R.id.lblProductName).contains("Falcon F1 2019, one owner"));
            assertEquals(en ? Arrays.asList("Falcon F1", "Falcon F2") : Arrays.asList("فالكون F1", "فالكون F2"), texts(models, R.id.modelName));

            // The model filter: a model without ads says so and empties the list; the other lists its ads.
            RecyclerView.Adapter before = grid.getAdapter();
            // Position 1 is the second model, which has no ads. Passing the previous adapter makes
            // the wait end only when the filter's answer installs a new one, even an empty one.
            tap(models, 1);
            waitForAdapter(grid, before);
            assertEquals(0, grid.getAdapter().getItemCount());
            // The message is asserted in English even in the Arabic pass. The dialog is dismissed
            // before the next model is tapped.
            assertEquals("No models found", ((TextView) Device.dialog().findViewById(R.id.alertMessage)).getText().toString());
            Device.dialog().dismiss();
            before = grid.getAdapter();
            tap(models, 0);
            waitForAdapter(grid, before);
            assertTrue(texts(grid, R.id.lblProductName).contains("Falcon F1 2019, one owner"));
            assertFalse(texts(grid, R.id.lblProductName).contains("Oasis City 2021"));

            // The index is found by title rather than fixed, since the ad's place in the grid is
            // not pinned. Tapping it opens the description with AddId 1.
            tap(grid, texts(grid, R.id.lblProductName).indexOf("Falcon F1 2019, one owner"));
            assertTrue(shown(main) instanceof ProductDescriptionFragment);
            assertEquals("1", shown(main).getArguments().getString("AddId"));

            // Back to the sub-categories, where a leaf (Spare Parts) opens its ad list at once.
            for (int i = 0; i < 3; i++) {
                // Three backs undo the description, the ad list and Category_2_Fragment in turn.
                // Each settle lets a fragment change finish before the next back.
                main.onBackPressed();
                Device.settle(200);
            }
            assertTrue(shown(main) instanceof Category_1_Fragment);
            // Position 2 is Spare Parts. As a leaf, it skips Category_2_Fragment and opens
            // ProductsListFragment directly with CategoryId 7.
            tap(main.findViewById(R.id.category_recyclerView), 2);
            assertTrue(shown(main) instanceof ProductsListFragment);
            assertEquals("7", shown(main).getArguments().getString("CategoryId"));
        }
    }

    @Test
    public void homeShowsBannersEachFlagOpensItsCountrysAreasAChosenAreaIsStoredAndTheChatIconOpensTheChats() throws Exception {
        // Country 1 and area 1 are stored first, and each flag choice below overwrites both
        // preferences.
        MainActivity main = main("Arabic", "1", "1");
        RecyclerView grid = main.findViewById(R.id.rvItems);
        waitForAdapter(grid, null);
        // Index 4 of the home grid is Services, the same position the Services test taps.
        assertEquals("خدمات", texts(grid, R.id.lblName).get(4));
        ViewPager banners = main.findViewById(R.id.vPagerImages);
        // The server sends two banner pages. The wait passes once the first img view found in the
        // pager has a drawable.
        assertEquals(2, banners.getAdapter().getCount());
        assertTrue(Device.waitFor(() -> ((ImageView) banners.findViewById(R.id.img)).getDrawable() != null));
        // The three arrays run in parallel: the i-th flag opens country i+1, whose area list
        // starts with firstAreas[i] and ends with the area id lastAreaIds[i].
        int[] flags = {R.id.flag1, R.id.flag2, R.id.flag3, R.id.flag4, R.id.flag5, R.id.flag6};
        String[] firstAreas = {"محافظة العاصمة", "إمارة دبي", "بلدية الدوحة", "محافظة طهران", "محافظة العاصمة", "منطقة الرياض"};
        String[] lastAreaIds = {"3", "6", "8", "10", "12", "15"};
        for (int i = 0; i < flags.length; i++) {
            // The dialog already showing is remembered, so the wait can tell the new area dialog
            // from a leftover one.
            Dialog before = Device.dialog();
            main.findViewById(flags[i]).performClick();
            assertTrue(Device.waitFor(() -> Device.dialog() != null && Device.dialog() != before
                    && Device.dialog().findViewById(R.id.places_recyclerView) != null));
            Dialog areas = Device.dialog();
            RecyclerView places = areas.findViewById(R.id.places_recyclerView);
            assertEquals(firstAreas[i], texts(places, R.id.lblName).get(0));
            // Tapping the last row closes the dialog and stores both ids. For example, the second
            // flag stores CountryId 2 and GovernrateId 6.
            tap(places, places.getAdapter().getItemCount() - 1);
            assertFalse(areas.isShowing());
            assertEquals(String.valueOf(i + 1), prefs().getString("CountryId", ""));
            assertEquals(lastAreaIds[i], prefs().getString("GovernrateId", ""));
        }

        // Cancel keeps the stored area.
        main.findViewById(R.id.flag2).performClick();
        assertTrue(Device.waitFor(() -> Device.dialog() != null && Device.dialog().findViewById(R.id.cancelBtn) != null));
        Device.dialog().findViewById(R.id.cancelBtn).performClick();
        // After the loop, the stored country is 6 from the last flag. Choosing an area from flag2
        // would have stored 2, so 6 here shows that Cancel wrote nothing.
        assertEquals("6", prefs().getString("CountryId", ""));

        main.findViewById(R.id.chatImg).performClick();
        // The chat icon swaps the content fragment, and settle gives that change time to run.
        Device.settle(200);
        assertTrue(shown(main) instanceof ChatListFragment);
    }

    @Test
    public void aCategoryWithoutSubCategoriesListsTheAreasAdsInEachOrderAndView() throws Exception {
        // A poster of our own with three ads in Services (a top category without sub-categories),
        // Kuwait's Hawalli area, and one in Farwaniya that the Hawalli list leaves out.
        String user = Device.newUser("lists@example.com");
        // postAd returns the server's id for each ad. Only the van's id is kept, to check which ad
        // a list row opens, and only the van carries a package value.
        postAd(user, "Sofa cleaning", "40", "2", "");
        String van = postAd(user, "Moving van with driver", "15", "2", "1");
        postAd(user, "Air conditioner repair", "90", "2", "");
        // Area 3 differs from the area 2 stored below, so this ad must not appear in any of the
        // lists.
        postAd(user, "Garden care", "25", "3", "");

        MainActivity main = main("English", "1", "2");
        RecyclerView home = main.findViewById(R.id.rvItems);
        waitForAdapter(home, null);
        assertEquals("Services", texts(home, R.id.lblName).get(4));
        tap(home, 4);
        assertTrue(shown(main) instanceof ProductsListFragment);
        // Services has no children, so the home tap goes straight to the ad list with CategoryId
        // 25, the same catid postAd uses.
        assertEquals("25", shown(main).getArguments().getString("CategoryId"));
        RecyclerView grid = main.findViewById(R.id.products_recyclerView), list = main.findViewById(R.id.products_recyclerView2);
        waitForAdapter(grid, null);
        // This category has no models, so the models list is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.models_recyclerView).getVisibility());

        // Best match puts the ad with a package first, then the newest; price sorts by value.
        assertEquals(Arrays.asList("Moving van with driver", "Air conditioner repair", "Sofa cleaning"), texts(grid, R.id.lblProductName));
        // sortBy waits for a new adapter, so each result reflects the server's reordering. Prices
        // 15, 40 and 90 ascending give van, sofa and conditioner.
        assertEquals(Arrays.asList("Moving van with driver", "Sofa cleaning", "Air conditioner repair"), sortBy(main, R.id.lblPriceLowToHigh, grid));
        assertEquals(Arrays.asList("Air conditioner repair", "Sofa cleaning", "Moving van with driver"), sortBy(main, R.id.lblPriceHighToLow, grid));
        // Prices are shown exactly as posted, with no currency or decimals added.
        assertEquals(Arrays.asList("90", "40", "15"), texts(grid, R.id.lblProductPrice));
        assertEquals(Arrays.asList("Moving van with driver", "Air conditioner repair", "Sofa cleaning"), sortBy(main, R.id.lblBestMatch, grid));
        ((ProductsAdapter) grid.getAdapter()).filter("sofa");
        assertEquals(Arrays.asList("Sofa cleaning"), texts(grid, R.id.lblProductName));
        ((ProductsAdapter) grid.getAdapter()).filter("");

        // The list view shows the same ads; thumbnails come back; a row opens its ad.
        main.findViewById(R.id.listBtn).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // Each view is read through its own adapter, so this checks that the list binds the same
        // titles in the same order as the grid.
        assertEquals(texts(grid, R.id.lblProductName), texts(list, R.id.lblProductName));
        main.findViewById(R.id.thumbnailBtn).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The view switches back to the list so its first row, the van under best match with the
        // filter cleared, can be tapped.
        main.findViewById(R.id.listBtn).performClick();
        tap(list, 0);
        assertTrue(shown(main) instanceof ProductDescriptionFragment);
        assertEquals(van, shown(main).getArguments().getString("AddId"));
    }

    @Test
    public void aFlagTappedBeforeTheCountriesArriveWaitsAndScreensLeftBeforeTheirAnswerStayQuiet() throws Exception {
        MainActivity main = main("English", "1", "1");
        // The flag is tapped before the countries arrive. Afterwards the stored country is still
        // 1, so nothing was chosen on the way out.
        assertTrue(Device.leaveBeforeTheAnswer(main, new HomeFragmentNew(), () -> main.findViewById(R.id.flag2).performClick()));
        assertEquals("1", prefs().getString("CountryId", ""));
        // The trailing strings are name/value pairs matching the CategoryId and CategoryName the
        // screens otherwise get from the previous screen.
        assertTrue(Device.leaveBeforeTheAnswer(main, new Category_1_Fragment(), null, "CategoryId", "1", "CategoryName", "Cars"));
        assertTrue(Device.leaveBeforeTheAnswer(main, new Category_2_Fragment(), null, "CategoryId", "5", "CategoryName", "Sedans"));
        assertTrue(Device.leaveBeforeTheAnswer(main, new ProductsListFragment(), null, "CategoryId", "13"));
    }

    /**
     * The current adapter is remembered before the tap, because a sort's answer is detected only
     * by a different adapter instance.
     */
    private static List<String> sortBy(MainActivity main, int label, RecyclerView grid) throws Exception {
        RecyclerView.Adapter before = grid.getAdapter();
        main.findViewById(label).performClick();
        waitForAdapter(grid, before);
        return texts(grid, R.id.lblProductName);
    }

    // ---- the device's part ----

    private static SharedPreferences prefs() {
        // This is the same preferences file that main, LaunchTest and MoreMenuTest write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
    }

    /** The main screen for a signed-in user with a stored country and area; location is allowed. */
    private static MainActivity main(String language, String countryId, String areaId) {
        // commit writes synchronously, so the values are stored before MainActivity is created and
        // reads them.
        prefs().edit().putString("UserId", "1").putString("CountryId", countryId).putString("GovernrateId", areaId)
                .putString("Language", language).commit();
        // Both location permissions are granted up front, so the activity's startup never meets a
        // refused location check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup runs create, start, resume and visible, so the activity comes back resumed.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        // The current screen is whichever fragment holds content_frame. This may be null before
        // the first transaction runs.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until the list has an adapter other than the given one (the app builds one per answer). */
    private static void waitForAdapter(RecyclerView rv, RecyclerView.Adapter old) throws Exception {
        // Comparing identity with old is what detects a fresh answer. Settle then lets layout
        // place rows, so that tap can find their holders.
        assertTrue(Device.waitFor(() -> rv.getAdapter() != null && rv.getAdapter() != old));
        Device.settle(200);
    }

    private static void tap(RecyclerView rv, int position) throws Exception {
        // The wait ends only once a holder exists at the position, which also stops a position
        // past the end from reaching performClick as null.
        assertTrue(Device.waitFor(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(position) != null));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.settle(300);
    }

    /** The text each row of the list shows in the given view, as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView rv, int textId) {
        // An empty adapter gives an empty list. A null adapter would throw, which is why callers
        // wait for one first.
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound off-screen for each position, so rows scrolled out of
            // view are included and the result has getItemCount entries.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static String postAd(String user, String title, String price, String areaId, String pkg) throws Exception {
        // Category 25 and country 1 are fixed, and the description repeats the title. The result
        // is the id field of Device.call's JSON answer.
        return Device.call("postad", "postedby", user, "catid", "25", "postname", title, "price", price, "country", "1",
                "governorate", areaId, "package", pkg, "description", title).getString("id");
    }
}
