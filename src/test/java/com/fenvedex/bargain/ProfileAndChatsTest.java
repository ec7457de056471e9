/*
 * Robolectric tests for the profile, edit-profile, my-posts, my-favourites, log-out and chat
 * screens, run against a server that Device starts once for the class. Other users' actions go
 * straight to that server through Device.call. Each test signs in by writing the "Bargain"
 * preferences and building MainActivity. It then clicks views by id, waits on Device.waitFor
 * conditions, and checks both the rows on screen and the server's data. Helpers play the camera
 * and gallery apps: each takes the activity's next started-for-result intent, supplies a
 * one-colour JPEG and returns a result, and the picture is later recognised by sampling its centre
 * pixel.
 */
package com.fenvedex.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.activity.Starting_1_Activity;
import com.fenvedex.bargain.activity.Starting_2_Activity;
import com.fenvedex.bargain.adapters.MyFavoritesAdapter;
import com.fenvedex.bargain.adapters.MyPostsAdapter;
import com.fenvedex.bargain.fragments.ChatListFragment;
import com.fenvedex.bargain.fragments.MyFavouritesFragment;
import com.fenvedex.bargain.fragments.MyPostFragment;
import com.fenvedex.bargain.fragments.ProfileFragment;
import com.fenvedex.bargain.utils.BargainUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * More > My profile, edit profile, my posts with delete, my favourites with remove, log out.
 * The chat list from home and from the profile, a conversation with both sides, text and pictures sent to the other user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileAndChatsTest {

    /**
     * Runs once before every test in the class. The server is never reset between tests, so most
     * tests make fresh users through newUser and their data does not mix with other tests.
     */
    @BeforeClass
    public static void server() throws Exception {
        Device.startServer();
    }

    @Test
    public void profileShowsTheUserAndEditProfileChangesNameEmailAndPicture() throws Exception {
        String me = newUser("Lina Haddad", "lina@example.com");
        Activity main = profile(me, "English");
        // The profile arrives from the server after the screen opens, so the email is polled
        // rather than read at once; the name is read only after the email has appeared.
        assertTrue(Device.waitFor(() -> "lina@example.com".equals(text(main, R.id.lblUserEmail))));
        assertEquals("Lina Haddad", text(main, R.id.lblUserName));

        click(main, R.id.btnEditProfile);
        assertTrue(Device.waitFor(() -> "Lina Haddad".equals(text(main, R.id.nameEdit))));
        type(main, R.id.nameEdit, "Lina H. Haddad");
        type(main, R.id.emailEdit, "lina.h@example.com");
        click(main, R.id.profileImage);
        // Device.dialog() gives the dialog now on top. Its take-photo button starts the capture
        // intent that camera() then consumes, so camera() must come after this click.
        click(Device.dialog(), R.id.btn_take_photo);
        camera(main, Color.BLUE);
        click(main, R.id.btnSubmit);

        assertTrue(Device.waitFor(() -> "Lina H. Haddad".equals(text(main, R.id.lblUserName))));
        assertEquals("lina.h@example.com", text(main, R.id.lblUserEmail));
        // The submitted picture goes to the server and is shown back. isColour allows 40 per
        // channel because JPEG shifts the colour slightly.
        assertTrue(Device.waitFor(() -> isColour(main.findViewById(R.id.profileImage), Color.BLUE)));
        // The server keeps the uploaded picture as a relative path under uploads/users/.
        assertTrue(profileOf(me).getString("image").startsWith("uploads/users/"));
        // A successful submit also writes the new name into the preferences.
        assertEquals("Lina H. Haddad", prefs().getString("Name", ""));
    }

    @Test
    public void editProfileChecksNameThenEmailInArabicAndTakesAGalleryPicture() throws Exception {
        String me = newUser("Samir Aziz", "samir@example.com");
        Activity main = profile(me, "Arabic");
        click(main, R.id.btnEditProfile);
        assertTrue(Device.waitFor(() -> "Samir Aziz".equals(text(main, R.id.nameEdit))));

        // Both fields are emptied so that each submit shows only the first failing check. The
        // order is name, then email, then email format.
        type(main, R.id.nameEdit, "");
        type(main, R.id.emailEdit, "");
        assertEquals("يرجى إدخال اسمك", submitError(main));
        type(main, R.id.nameEdit, "سمير عزيز");
        assertEquals("يرجى إدخال بريدك الإلكتروني", submitError(main));
        type(main, R.id.emailEdit, "samir@example");
        assertEquals("يرجى إدخال بريد إلكتروني صحيح", submitError(main));
        // None of the three rejected submits reached the server, so the stored name is unchanged.
        assertEquals("Samir Aziz", profileOf(me).getString("name"));

        type(main, R.id.emailEdit, "samir@example.org");
        click(main, R.id.profileImage);
        click(Device.dialog(), R.id.btn_choose_gallery);
        gallery(main, Color.GREEN);
        click(main, R.id.btnSubmit);
        assertTrue(Device.waitFor(() -> "سمير عزيز".equals(text(main, R.id.lblUserName))));
        assertEquals("samir@example.org", profileOf(me).getString("email"));
        assertTrue(Device.waitFor(() -> isColour(main.findViewById(R.id.profileImage), Color.GREEN)));
    }

    @Test
    public void myPostsDeleteAndMyFavouritesRemoveDropTheAd() throws Exception {
        String me = newUser("Huda Karim", "huda@example.com");
        // Two ads by the same user, both added to that user's favourites, so My posts should open
        // with two rows.
        String bike = postAd(me, "Red bike"), lamp = postAd(me, "Desk lamp");
        Device.call("addtofavs", "userid", me, "adid", bike);
        Device.call("addtofavs", "userid", me, "adid", lamp);
        Activity main = profile(me, "Arabic");

        click(main, R.id.allMyPostLayout);
        // list waits for exactly two rows, which also proves both ads were fetched.
        RecyclerView posts = list(main, R.id.my_post_recyclerView, 2);
        ((MyPostsAdapter) posts.getAdapter()).filter("bike");
        // "bike" matches only "Red bike".
        assertEquals(1, posts.getAdapter().getItemCount());
        ((MyPostsAdapter) posts.getAdapter()).filter("");
        // With the filter cleared, the ad posted later is listed first.
        assertEquals("Desk lamp", ((TextView) row(posts, 0).findViewById(R.id.lblProductName)).getText().toString());
        row(posts, 0).findViewById(R.id.deleteBtn).performClick();
        assertTrue(Device.waitFor(() -> posts.getAdapter().getItemCount() == 1));
        assertEquals("Red bike", ((TextView) row(posts, 0).findViewById(R.id.lblProductName)).getText().toString());
        row(posts, 0).findViewById(R.id.deleteBtn).performClick();
        assertTrue(Device.waitFor(() -> posts.getAdapter().getItemCount() == 0));
        // Deleting the last post shows an empty-list message; dialogMessage also closes it, so the
        // next click is not blocked.
        assertEquals("لم يتم العثور على أية منشورات", dialogMessage());
        // The deletes reached the server as well as the adapter.
        assertEquals(0, Device.call("adsbymyself", "postedby", me).getJSONArray("data").length());

        // The ad comes from a different user, so it appears only under favourites. The earlier
        // favourites went away with their deleted ads, which leaves exactly one row.
        String car = postAd(newUser("Fahad Ali", "fahad@example.com"), "Blue car");
        Device.call("addtofavs", "userid", me, "adid", car);
        // Back returns from My posts to the profile menu.
        main.onBackPressed();
        click(main, R.id.myFavoriteLayout);
        RecyclerView favourites = list(main, R.id.my_favourites_recyclerView, 1);
        ((MyFavoritesAdapter) favourites.getAdapter()).filter("blue");
        // Lower-case "blue" still matches "Blue car", so the favourites filter ignores case.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Blue car", ((TextView) row(favourites, 0).findViewById(R.id.lblProductName)).getText().toString());
        // Tapping the heart on a favourite removes it both on screen and on the server.
        row(favourites, 0).findViewById(R.id.favoriteImg).performClick();
        assertTrue(Device.waitFor(() -> favourites.getAdapter().getItemCount() == 0));
        assertEquals("لا مفضلات", dialogMessage());
        assertEquals(0, Device.call("myfavads", "userid", me).getJSONArray("data").length());
    }

    @Test
    public void logOutAsksFirstThenClearsTheUserAndReturnsToStarting1() throws Exception {
        String me = newUser("Nour Saad", "nour@example.com");
        Activity main = profile(me, "English");
        // CountryId "4" and a stored name are set so the test can check what log-out clears and
        // what it resets.
        prefs().edit().putString("CountryId", "4").putString("Name", "Nour Saad").commit();

        click(main, R.id.logoutLayout);
        // Cancel closes the confirmation with no effect: the user id stays and the activity keeps
        // running.
        click(Device.dialog(), R.id.cancelText);
        assertNull(Device.dialog());
        assertEquals(me, prefs().getString("UserId", "0"));
        assertFalse(main.isFinishing());

        click(main, R.id.logoutLayout);
        click(Device.dialog(), R.id.okText);
        // Confirming resets UserId to "0", clears Name and GovernrateId, and resets CountryId from
        // "4" back to "1".
        assertEquals("0", prefs().getString("UserId", ""));
        assertEquals("", prefs().getString("Name", "x"));
        assertEquals("", prefs().getString("GovernrateId", "x"));
        assertEquals("1", prefs().getString("CountryId", ""));
        assertTrue(main.isFinishing());
        // Device.startNext builds the activity that main asked to start, here the first starting
        // screen.
        Activity starting1 = Device.startNext(main);
        assertEquals(Starting_1_Activity.class, starting1.getClass());
        // Gives the starting screen time to settle before its Enter button is pressed.
        Device.settle(300);
        starting1.findViewById(R.id.btnEnter).performClick();
        assertEquals(Starting_2_Activity.class, Device.startNext(starting1).getClass());
    }

    @Test
    public void chatsFromHomeAndProfileShowBothSidesAndATextReachesTheOtherUser() throws Exception {
        String me = newUser("Rami Nasser", "rami@example.com"), other = newUser("Dana Yousef", "dana@example.com");
        // The other user writes first, so the signed-in user's chat list opens with exactly one
        // row.
        Device.call("chatinput", "userid", other, "receiver", me, "message", "Is the bike still for sale?");
        Activity main = signIn(me, "English");
        click(main, R.id.chatImg);
        RecyclerView chats = list(main, R.id.chat_list_recyclerView, 1);
        assertEquals("Dana Yousef", ((TextView) row(chats, 0).findViewById(R.id.lblRecipientName)).getText().toString());
        row(chats, 0).performClick();

        // Opening a conversation shows its single message on the receiver's side.
        RecyclerView talk = list(main, R.id.chatting_recyclerView, 1);
        assertEquals("Dana Yousef", text(main, R.id.lblReceiverName));
        assertTrue(isTheirs(row(talk, 0), "Is the bike still for sale?"));
        type(main, R.id.msgEdit, "Yes, it is.");
        click(main, R.id.sendBtn);
        // The sent text becomes the second row on the sender's side, and the input box is emptied.
        assertTrue(Device.waitFor(() -> talk.getAdapter().getItemCount() == 2));
        assertTrue(isMine(row(talk, 1), "Yes, it is."));
        assertEquals("", text(main, R.id.msgEdit));
        // This message is written on the server while the conversation is open. The third row can
        // only come from the screen fetching again by itself.
        Device.call("chatinput", "userid", other, "receiver", me, "message", "Can I see it today?");
        assertTrue(Device.waitFor(() -> talk.getAdapter().getItemCount() == 3));
        assertTrue(isTheirs(row(talk, 2), "Can I see it today?"));

        // A second MainActivity is signed in as the other user. This overwrites the shared
        // preferences, so from here on only this activity is used.
        Activity theirs = profile(other, "Arabic");
        click(theirs, R.id.chatImg);
        RecyclerView theirChats = list(theirs, R.id.chat_list_recyclerView, 1);
        assertEquals("Rami Nasser", ((TextView) row(theirChats, 0).findViewById(R.id.lblRecipientName)).getText().toString());
        row(theirChats, 0).performClick();
        // Seen from the other side, the same three messages swap sides: the other user's first
        // message is now on the sender's side.
        RecyclerView theirTalk = list(theirs, R.id.chatting_recyclerView, 3);
        assertTrue(isMine(row(theirTalk, 0), "Is the bike still for sale?"));
        assertTrue(isTheirs(row(theirTalk, 1), "Yes, it is."));
    }

    @Test
    public void picturesFromCameraAndGallerySendOnceAndShowForTheOtherUser() throws Exception {
        String me = newUser("Aya Mansour", "aya@example.com"), other = newUser("Karim Odeh", "karim@example.com");
        Device.call("chatinput", "userid", other, "receiver", me, "message", "Photos please");
        Activity main = signIn(me, "English");
        click(main, R.id.chatImg);
        row(list(main, R.id.chat_list_recyclerView, 1), 0).performClick();
        RecyclerView talk = list(main, R.id.chatting_recyclerView, 1);

        // An empty send with no picture attached shows "Please enter text".
        click(main, R.id.sendBtn);
        assertEquals("Please enter text", dialogMessage());
        click(main, R.id.attachmentBtn);
        click(Device.dialog(), R.id.btn_take_photo);
        // A photo from the camera is attached and sent together with the text "Front".
        camera(main, Color.BLUE);
        type(main, R.id.msgEdit, "Front");
        click(main, R.id.sendBtn);
        assertTrue(Device.waitFor(() -> talk.getAdapter().getItemCount() == 2));
        // The sent row's sender image shows the blue picture.
        assertTrue(Device.waitFor(() -> isColour(row(talk, 1).findViewById(R.id.senderImg), Color.BLUE)));
        type(main, R.id.msgEdit, "Only text");
        click(main, R.id.sendBtn);
        // The following plain-text send adds one row and no picture: the server marks that row as
        // text, so the attachment is used only once.
        assertTrue(Device.waitFor(() -> talk.getAdapter().getItemCount() == 3));
        click(main, R.id.attachmentBtn);
        click(Device.dialog(), R.id.btn_choose_gallery);
        File picked = gallery(main, Color.GREEN);
        type(main, R.id.msgEdit, "Back");
        click(main, R.id.sendBtn);
        assertTrue(Device.waitFor(() -> talk.getAdapter().getItemCount() == 4));
        // The source file is still 120 pixels wide, as picture() made it.
        assertEquals(120, BitmapFactory.decodeFile(picked.getPath()).getWidth()); // the gallery's own file is left as it was

        // Rows as the other user reads them: index 0 is "Photos please", then image, text and
        // image.
        JSONArray sent = Device.call("chatdetails", "userid", other, "receiverid", me).getJSONArray("data");
        assertEquals("image", sent.getJSONObject(1).getString("message_type"));
        assertEquals("text", sent.getJSONObject(2).getString("message_type"));
        assertEquals("image", sent.getJSONObject(3).getString("message_type"));
        Activity theirs = signIn(other, "English");
        click(theirs, R.id.chatImg);
        row(list(theirs, R.id.chat_list_recyclerView, 1), 0).performClick();
        RecyclerView theirTalk = list(theirs, R.id.chatting_recyclerView, 4);
        assertTrue(isTheirs(row(theirTalk, 1), "Front"));
        // Pictures sent by this user show in the other user's receiver image: blue at row 1 and
        // green at row 3.
        assertTrue(Device.waitFor(() -> isColour(row(theirTalk, 1).findViewById(R.id.receiverImg), Color.BLUE)));
        assertTrue(Device.waitFor(() -> isColour(row(theirTalk, 3).findViewById(R.id.receiverImg), Color.GREEN)));
    }

    @Test
    public void profilePostsFavouritesAndChatsLeftBeforeTheAnswerStayQuiet() throws Exception {
        // Signs in as user "1", which newUser did not create in this test.
        MainActivity main = (MainActivity) signIn("1", "English");
        assertTrue(Device.leaveBeforeTheAnswer(main, new ProfileFragment(), null));
        assertTrue(Device.leaveBeforeTheAnswer(main, new MyPostFragment(), null));
        assertTrue(Device.leaveBeforeTheAnswer(main, new MyFavouritesFragment(), null));
        // The chat list passes its current URL and a setter for the static
        // BargainUtil.CHAT_LIST_URL, so the helper can change that field for this call.
        assertTrue(Device.leaveBeforeAFailure(main, new ChatListFragment(), BargainUtil.CHAT_LIST_URL, url -> BargainUtil.CHAT_LIST_URL = url));
    }

    @Test
    public void aChatOpenedOfflineFillsOnceOnlineKeepsItsRowsWhilePollingAndMayBeLeftBeforeATextsAnswer() throws Exception {
        String me = newUser("Omar Fares", "omar@example.com"), other = newUser("Rana Said", "rana@example.com");
        Device.call("chatinput", "userid", other, "receiver", me, "message", "Hello");
        Activity main = signIn(me, "English");
        click(main, R.id.chatImg);
        // The real network info is kept so it can be restored. Setting null makes the app see no
        // active network before the conversation opens.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        row(list(main, R.id.chat_list_recyclerView, 1), 0).performClick();
        // With no network, opening the conversation shows the no-internet message instead of rows.
        Device.settle(200);
        assertEquals(main.getString(R.string.msg_no_internet), dialogMessage());
        // Once the network is restored, the conversation fills with its one message.
        net.setActiveNetworkInfo(online);
        RecyclerView talk = list(main, R.id.chatting_recyclerView, 1);
        assertTrue(isTheirs(row(talk, 0), "Hello"));

        // the next poll, on its way, leaves the message shown
        long end = SystemClock.uptimeMillis() + 5100;
        // Runs main-looper tasks one at a time for up to 5100 ms of looper time, or until the row
        // count changes. A poll that arrives meanwhile must leave the one row in place.
        while (SystemClock.uptimeMillis() < end && talk.getAdapter().getItemCount() == 1) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, talk.getAdapter().getItemCount());

        // the user leaves before a text's answer
        type(main, R.id.msgEdit, "Bye");
        // performClick is used with no settle, and back follows at once, so the screen is left
        // before the send's answer comes back.
        main.findViewById(R.id.sendBtn).performClick();
        main.onBackPressed();
        // The text still reaches the server after the screen was left.
        assertTrue(Device.waitFor(() -> lastMessage(other, me).equals("Bye")));
        // Lets any late answer run after the screen was left, so a failure there shows up inside
        // this test.
        Device.settle(300);
    }

    // ---- the screens ----

    /** Signs the user in through the preferences, as VerifyActivity and the area choice leave them, and opens the main screen. */
    private static Activity signIn(String userId, String language) throws Exception {
        // FileProvider keeps a static cache of path roots per authority. Clearing it stops one
        // test from reusing roots that an earlier test resolved.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // commit writes synchronously, so MainActivity sees the user, area and language when it is
        // created.
        prefs().edit().putString("UserId", userId).putString("CountryId", "1").putString("GovernrateId", "1")
                .putString("Language", language).commit();
        // Permissions are granted in advance so the camera and gallery flows are not stopped by a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen, then More > My profile. */
    private static Activity profile(String userId, String language) throws Exception {
        Activity main = signIn(userId, language);
        click(main, R.id.moreLayout);
        click(main, R.id.myProfileLayout);
        // A non-empty name shows that the profile answer has arrived.
        assertTrue(Device.waitFor(() -> text(main, R.id.lblUserName).length() > 0));
        return main;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
    }

    private static void click(Activity activity, int id) throws Exception {
        // Screens open in fragments after the click that asks for them, so the view is awaited
        // first. Every click then settles for 200 ms.
        assertTrue(Device.waitFor(() -> activity.findViewById(id) != null));
        activity.findViewById(id).performClick();
        Device.settle(200);
    }

    private static void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        Device.settle(200);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view reads as "", so waitFor conditions can compare text before the view
        // exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static String submitError(Activity activity) throws Exception {
        click(activity, R.id.btnSubmit);
        return dialogMessage();
    }

    /** The text of the message box on top, which the test then closes. */
    private static String dialogMessage() throws Exception {
        Dialog dialog = Device.dialog();
        String message = ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString();
        // The dialog is closed through okText, so dialogMessage works only on dialogs that have
        // that button.
        click(dialog, R.id.okText);
        return message;
    }

    /** The list once it holds this many rows. */
    private static RecyclerView list(Activity activity, int id, int rows) throws Exception {
        // The count must be exact, so a list holding more rows than expected fails the assertion
        // just like one that never loads.
        assertTrue(Device.waitFor(() -> activity.findViewById(id) != null
                && ((RecyclerView) activity.findViewById(id)).getAdapter() != null
                && ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount() == rows));
        return activity.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // The list is measured 360 wide and with unbounded height, then laid out, so every row is
        // bound and findViewHolderForAdapterPosition finds a holder at any position.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isMine(View row, String message) {
        // A row is the user's own when the sender layout shows, the receiver layout is gone, and
        // the sender text matches.
        return row.findViewById(R.id.senderLayout).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.receiverLayout).getVisibility() == View.GONE
                && message.equals(((TextView) row.findViewById(R.id.lblSenderMsg)).getText().toString());
    }

    private static boolean isTheirs(View row, String message) {
        return row.findViewById(R.id.receiverLayout).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.senderLayout).getVisibility() == View.GONE
                && message.equals(((TextView) row.findViewById(R.id.lblReceiverMsg)).getText().toString());
    }

    /** True when the image shows a loaded picture of about this colour at its centre. */
    private static boolean isColour(View image, int colour) {
        // A placeholder or empty image counts as not loaded.
        if (!(((ImageView) image).getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // Only the centre pixel is sampled. For example, blue read back as (2, 0, 250) is within
        // 40 of (0, 0, 255) on each channel, so it passes.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    // ---- the device's part: the camera app and the gallery ----

    /** The camera app: writes a picture where the app asked and reports success. */
    private static void camera(Activity activity, int colour) throws Exception {
        // The app's capture intent carries, in EXTRA_OUTPUT, a content Uri under the app's own
        // FileProvider authority.
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri target = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenvedex.bargain.provider", target.getAuthority());
        // Maps the Uri path to a file by dropping a leading "/external/" and resolving the rest
        // under external storage; for example "/external/a.jpg" becomes external storage +
        // "a.jpg".
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), target.getPath().replaceFirst("^/external/", "")))) {
            picture(colour).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because a capture result goes to the file named in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        Device.settle(200);
    }

    /** The gallery app: hands back a media item whose file holds a picture; returns that file. */
    private static File gallery(Activity activity, int colour) throws Exception {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A temporary file plays the gallery's own copy of the picture.
        File file = File.createTempFile("gallery", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            picture(colour).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A media-store item Uri that ends in "1".
        Uri item = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // Device.mediaItem links the item Uri to the file, and the content resolver is given the
        // file's bytes for that Uri.
        Device.mediaItem(item, file);
        shadowOf(activity.getContentResolver()).registerInputStream(item, new FileInputStream(file));
        // The gallery answers with the item Uri as the result's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        Device.settle(200);
        return file;
    }

    private static Bitmap picture(int colour) {
        // Every picture is 120 by 160 in a single colour; the 120 width is what the gallery test
        // checks afterwards.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    // ---- the stand-in, as other phones use it ----

    /** A user signed up and verified with the code from the stand-in's outbox, with a name. */
    private static String newUser(String name, String email) throws Exception {
        // Device.newUser returns the new user's id, and registernameemail then stores the name and
        // email against it.
        String id = Device.newUser(email);
        Device.call("registernameemail", "userid", id, "name", name, "email", email);
        return id;
    }

    private static String postAd(String userId, String title) throws Exception {
        // Fixed category "5", price "100", and governorate and country "1", the same area that
        // signIn writes. Returns the id the server gives the ad.
        return Device.call("postad", "catid", "5", "postname", title, "price", "100", "governorate", "1", "country", "1",
                "postedby", userId, "description", title).getString("id");
    }

    private static String lastMessage(String userId, String otherId) {
        try {
            JSONArray talk = Device.call("chatdetails", "userid", userId, "receiverid", otherId).getJSONArray("data");
            // Returns the newest message's text. Failures are wrapped unchecked so this can sit
            // inside the waitFor condition of the send-then-leave test.
            return talk.getJSONObject(talk.length() - 1).getString("message");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject profileOf(String userId) throws Exception {
        // The first entry of the server's myprofile data.
        return Device.call("myprofile", "userid", userId).getJSONArray("data").getJSONObject(0);
    }
}
