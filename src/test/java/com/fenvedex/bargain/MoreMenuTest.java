/*
 * Exercises the More tab of MainActivity. It covers the privacy, legal and terms pages fetched
 * from the server, and the Contact Us and Make Suggestion forms with their ordered checks and the
 * rows they leave in the server's store.json. It also covers switching language, sharing and the
 * rate dialog. Each test starts from more, which writes a signed-in user and a language into the
 * Bargain preferences and opens the tab. Each click then goes through tap, which lets queued work
 * run. Messages are read from Device.dialog, and submit closes that dialog so the next check sees
 * only its own message.
 */
package com.fenvedex.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.activity.TermsAndConditionsActivity;
import com.fenvedex.bargain.fragments.ContactUsFragment;
import com.fenvedex.bargain.fragments.InformationFragment;
import com.fenvedex.bargain.fragments.MakeSuggestionFragment;
import com.fenvedex.bargain.utils.BargainUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The More menu's pages, its two forms, the language restart, sharing and the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.startServer();
    }

    @Test
    public void privacyLegalAndTermsShowTheServersPages() throws Exception {
        Activity main = more("English");
        tap(main, R.id.privacyPolicyLayout);
        // Page text arrives asynchronously, so the body is polled until it begins with the
        // expected wording, and only then is the title checked.
        assertTrue(Device.waitFor(() -> text(main, R.id.lblInfo).startsWith("We keep your mobile number")));
        assertEquals("Privacy Policy", text(main, R.id.lblInfoTitle));
        // Back returns to the menu, so the legal row can be found again.
        tap(main, R.id.backBtn);
        tap(main, R.id.legalInformationLayout);
        assertTrue(Device.waitFor(() -> text(main, R.id.lblInfo).startsWith("Bargain is a place")));

        // A second MainActivity in Arabic shows that the page comes in the stored language, title
        // included.
        Activity mainAr = more("Arabic");
        tap(mainAr, R.id.legalInformationLayout);
        assertTrue(Device.waitFor(() -> text(mainAr, R.id.lblInfoTitle).equals("معلومات قانونية")));
        assertTrue(text(mainAr, R.id.lblInfo).startsWith("بارجين مكان"));

        // The terms open from the post-an-ad screen's terms text.
        tap(mainAr, R.id.postAddBtn);
        tap(mainAr, R.id.termsAndConditionsTxt);
        // The terms text starts a separate activity, picked up through Device.startNext, and its
        // back button finishes it.
        Activity terms = Device.startNext(mainAr);
        assertEquals(TermsAndConditionsActivity.class, terms.getClass());
        assertTrue(Device.waitFor(() -> text(terms, R.id.lblTermsAndConditions).startsWith("انشر فقط ما تملكه")));
        tap(terms, R.id.backBtn);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void contactUsAndSuggestionReachTheServerAndSaySent() throws Exception {
        Activity main = more("English");
        tap(main, R.id.contactUsLayout);
        fill(main, R.id.nameEdit, "Huda");
        fill(main, R.id.emailEdit, "huda@example.com");
        // nanoTime makes the message unique, so the newest stored row can be matched to this
        // submit.
        fill(main, R.id.aboutUsEdit, "Contact " + System.nanoTime());
        String comments = text(main, R.id.aboutUsEdit);
        tap(main, R.id.btnSubmit);
        assertTrue(Device.waitFor(() -> "Sent successfully".equals(message())));
        // Joining the three fields checks at once that a successful send cleared them all.
        assertEquals("", text(main, R.id.nameEdit) + text(main, R.id.emailEdit) + text(main, R.id.aboutUsEdit));
        // last reads the newest row of the contacts table, and its fields must hold exactly what
        // was typed.
        JSONObject contact = last("contacts");
        assertEquals("Huda|huda@example.com|" + comments,
                contact.getString("name") + "|" + contact.getString("email") + "|" + contact.getString("comments"));

        Activity mainAr = more("Arabic");
        tap(mainAr, R.id.makeSuggestionLayout);
        fill(mainAr, R.id.nameEdit, "هدى");
        fill(mainAr, R.id.mobileNoEdit, "55512345");
        fill(mainAr, R.id.emailEdit, "huda@example.com");
        fill(mainAr, R.id.helpUsEdit, "اقتراح " + System.nanoTime());
        comments = text(mainAr, R.id.helpUsEdit);
        tap(mainAr, R.id.btnSubmit);
        assertTrue(Device.waitFor(() -> "تم الإرسال بنجاح".equals(message())));
        // Only the mobile and suggestion fields are checked as cleared on this form.
        assertEquals("", text(mainAr, R.id.mobileNoEdit) + text(mainAr, R.id.helpUsEdit));
        JSONObject suggestion = last("suggestions");
        assertEquals("هدى|55512345|huda@example.com|" + comments, suggestion.getString("name") + "|"
                + suggestion.getString("mobile") + "|" + suggestion.getString("email") + "|" + suggestion.getString("comments"));
    }

    @Test
    public void formChecksStopAtTheFirstFaultInTheirOrder() throws Exception {
        Activity main = more("English");
        tap(main, R.id.contactUsLayout);
        // Each submit reveals the next failing check in order: the name, then the email's
        // presence, then its format, then the message.
        assertEquals("Please enter your name", submit(main));
        fill(main, R.id.nameEdit, "Huda");
        assertEquals("Please enter your email", submit(main));
        fill(main, R.id.emailEdit, "huda@example");
        // "huda@example" fails the format check, while both the .com and the longer .travel
        // endings pass it and reach the message check.
        assertEquals("Please enter a valid email address", submit(main));
        fill(main, R.id.emailEdit, "huda@example.com");
        assertEquals("Please enter your message", submit(main));
        fill(main, R.id.emailEdit, "huda@example.travel");
        assertEquals("Please enter your message", submit(main));

        Activity mainAr = more("Arabic");
        tap(mainAr, R.id.makeSuggestionLayout);
        // The name comes first. The email is filled before the mobile, so the mobile error is the
        // one shown, and emptying the email afterwards brings back the email errors.
        assertEquals("يرجى إدخال اسمك", submit(mainAr));
        fill(mainAr, R.id.nameEdit, "هدى");
        fill(mainAr, R.id.emailEdit, "huda@example.com");
        assertEquals("يرجى إدخال رقم جوال صحيح", submit(mainAr));
        fill(mainAr, R.id.mobileNoEdit, "55512345");
        fill(mainAr, R.id.emailEdit, "");
        assertEquals("يرجى إدخال بريدك الإلكتروني", submit(mainAr));
        fill(mainAr, R.id.emailEdit, "huda.example.com");
        assertEquals("يرجى إدخال بريد إلكتروني صحيح", submit(mainAr));
        fill(mainAr, R.id.emailEdit, "huda@example.com");
        assertEquals("يرجى إدخال اقتراحك", submit(mainAr));
        fill(mainAr, R.id.emailEdit, "huda@example.info");
        assertEquals("يرجى إدخال اقتراحك", submit(mainAr));
        // Without a connection nothing is sent and what was typed stays.
        fill(mainAr, R.id.helpUsEdit, "اقتراح");
        // With no active network, submit shows the app's Arabic no-connection string instead of
        // sending, and the typed suggestion stays.
        shadowOf((ConnectivityManager) mainAr.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(mainAr.getString(R.string.msg_no_internet_ar), submit(mainAr));
        assertEquals("اقتراح", text(mainAr, R.id.helpUsEdit));
    }

    @Test
    public void formsSentAndAPageOpenedThenLeftBeforeTheAnswerStayQuiet() throws Exception {
        MainActivity main = (MainActivity) more("English");
        // One action serves both forms: it fills whichever of these fields the shown form has,
        // sets a well-formed email, then submits.
        Runnable send = () -> {
            for (int field : new int[]{R.id.nameEdit, R.id.mobileNoEdit, R.id.aboutUsEdit, R.id.helpUsEdit}) {
                if (main.findViewById(field) != null) {
                    fill(main, field, "Sent, then left");
                }
            }
            fill(main, R.id.emailEdit, "huda@example.com");
            main.findViewById(R.id.btnSubmit).performClick();
        };
        assertTrue(Device.leaveBeforeTheAnswer(main, new ContactUsFragment(), send));
        assertTrue(Device.leaveBeforeTheAnswer(main, new MakeSuggestionFragment(), send));
        // The setter assigns BargainUtil.PRIVACY_POLICY_URL, which lets leaveBeforeAFailure change
        // that static field, starting from its current value.
        assertTrue(Device.leaveBeforeAFailure(main, new InformationFragment(), BargainUtil.PRIVACY_POLICY_URL, url -> BargainUtil.PRIVACY_POLICY_URL = url, "Title", "Privacy Policy"));
    }

    @Test
    public void changeLanguageRestartsTheAppInTheChosenLanguage() throws Exception {
        Activity main = more("English");
        tap(main, R.id.changeLanguageLayout);
        // Cancel closes the language dialog and leaves the activity running.
        Device.dialog().findViewById(R.id.txtCancel).performClick();
        assertNull(Device.dialog());
        assertFalse(main.isFinishing());

        tap(main, R.id.changeLanguageLayout);
        Device.dialog().findViewById(R.id.txtArabic).performClick();
        // Choosing Arabic finishes this activity and starts a new MainActivity, whose menu labels
        // and form messages are then Arabic.
        assertTrue(main.isFinishing());
        Activity arabic = Device.startNext(main);
        assertEquals(MainActivity.class, arabic.getClass());
        Device.settle(300);
        tap(arabic, R.id.moreLayout);
        // shows searches the whole view tree for a visible TextView with exactly this text.
        assertTrue(shows(arabic.getWindow().getDecorView(), "تغيير اللغة"));
        tap(arabic, R.id.contactUsLayout);
        assertEquals("يرجى إدخال اسمك", submit(arabic));

        tap(arabic, R.id.backBtn);
        tap(arabic, R.id.changeLanguageLayout);
        Device.dialog().findViewById(R.id.txtEnglish).performClick();
        Activity english = Device.startNext(arabic);
        Device.settle(300);
        tap(english, R.id.moreLayout);
        assertTrue(shows(english.getWindow().getDecorView(), "Change Language"));
    }

    @Test
    public void shareOffersTheStoreLinksAndRateUsOpensTheStorePage() throws Exception {
        Activity main = more("English");
        tap(main, R.id.shareApplicationLayout);
        // Sharing starts a chooser that wraps an ACTION_SEND intent, and its body must carry both
        // store links.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Bargain", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("https://play.google.com/store/apps/details?id=com.fenvedex.bargain")
                && body.contains("https://apps.apple.com/"));

        for (Activity menu : new Activity[]{main, more("Arabic")}) {
            tap(menu, R.id.rateOurAppLayout);
            Dialog rate = Device.dialog();
            assertNotNull(rate.findViewById(R.id.btnRateUs));
            // Back is ignored by the rate dialog, so only Cancel closes it, and closing starts no
            // activity.
            rate.onBackPressed();
            assertTrue(rate.isShowing());
            rate.findViewById(R.id.btnCancel).performClick();
            assertFalse(rate.isShowing());
            assertNull(shadowOf(menu).getNextStartedActivity());

            tap(menu, R.id.rateOurAppLayout);
            Device.dialog().findViewById(R.id.btnRateUs).performClick();
            // Rate Us closes the dialog and opens the Google Play page by ACTION_VIEW, with the
            // same link in both languages.
            assertNull(Device.dialog());
            Intent store = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.fenvedex.bargain", store.getDataString());
        }
    }

    /** MainActivity for a signed-in seed user in this language, on the More tab. */
    private static Activity more(String language) throws Exception {
        // UserId, country and area are all 1, written with commit before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit()
                .putString("UserId", "1").putString("CountryId", "1").putString("GovernrateId", "1")
                .putString("Language", language).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.settle(300);
        tap(main, R.id.moreLayout);
        return main;
    }

    private static void tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Every tap is followed by a short settle, so posted work and fragment changes run before
        // the next lookup.
        Device.settle(200);
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps Submit and returns the message it shows, closing it. */
    private static String submit(Activity activity) throws Exception {
        tap(activity, R.id.btnSubmit);
        String message = message();
        // A dialog must be showing here: with none, message returns null and dismiss would throw,
        // so each call follows an action that shows a message.
        Device.dialog().dismiss();
        return message;
    }

    private static String message() {
        Dialog dialog = Device.dialog();
        // Returns null when no dialog or no alertMessage view is present, which lets waitFor poll
        // it before the answer arrives.
        TextView text = dialog == null ? null : dialog.findViewById(R.id.alertMessage);
        return text == null ? null : text.getText().toString();
    }

    private static boolean shows(View view, String text) {
        // isShown keeps labels that are hidden, or that sit inside hidden parents, from counting.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof test runs on every pass, so for a plain View the loop body never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The newest row the stand-in stored in this table. */
    private static JSONObject last(String table) throws Exception {
        // The directory comes from the bargain.server.data system property. The whole store is
        // parsed as UTF-8 JSON, and the table's final element is taken, which throws if the table
        // is empty.
        File store = new File(System.getProperty("bargain.server.data"), "store.json");
        JSONArray rows = new JSONObject(new String(Files.readAllBytes(store.toPath()), "UTF-8")).getJSONArray(table);
        return rows.getJSONObject(rows.length() - 1);
    }
}
