/*
 * Robolectric tests that drive sign-up, code verification, the router after verification, the name
 * screen and the area list as real activity instances, against a server started once for the
 * class. Each test first writes its inputs into the "Bargain" preferences, because the activities
 * read language, user, country and area from there. Each test then follows the Intents that one
 * screen launches into the next through Device.startNext. Dialog text is read through message() on
 * whatever Device.dialog() returns, and emailed codes are read back with Device.outboxCode. The
 * counter users, together with the clock, keeps the mobile numbers from different tests apart on
 * the shared server.
 */
package com.fenvedex.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvedex.bargain.activity.Area_Selection_Activity;
import com.fenvedex.bargain.activity.LoginActivity;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.activity.Starting_2_Activity;
import com.fenvedex.bargain.activity.VerificationSuccessActivity;
import com.fenvedex.bargain.activity.VerifyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Sign-up, the emailed code, the routing after it, the name and the area, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Incremented by newMobile, so numbers made in one run differ in the two digits after "66"
     * even when the clock part repeats.
     */
    private static int users;

    /**
     * Runs once before any test in the class; the app's network calls and Device.call both reach
     * this server.
     */
    @BeforeClass
    public static void server() throws Exception {
        Device.startServer();
    }

    @Test
    public void signUpWithTheEmailedCodeAndANameReachesTheMainScreen() throws Exception {
        // The language is stored before the screen is built, since the activity reads it when it
        // is created.
        prefs().edit().putString("Language", "English").commit();
        Activity signUp = signUpScreen();
        TextView code = signUp.findViewById(R.id.lblMobileNoCode);
        // Before any tap the code shows +965 and CountryId is "1", which come from the first
        // country the server sends.
        assertEquals("+965", code.getText().toString());
        assertEquals("1", prefs().getString("CountryId", ""));
        // The code row opens a country dialog; waiting for more than one child means the server's
        // rows are bound, and the second row (index 1) is UAE, whose tap switches the code to +971
        // and CountryId to "2".
        signUp.findViewById(R.id.codeLayout).performClick();
        RecyclerView countries = Device.dialog().findViewById(R.id.places_recyclerView);
        assertTrue(Device.waitFor(() -> countries.getChildCount() > 1));
        assertEquals(6, countries.getAdapter().getItemCount());
        assertEquals("UAE", ((TextView) countries.getChildAt(1).findViewById(R.id.lblName)).getText().toString());
        countries.getChildAt(1).performClick();
        assertEquals("+971", code.getText().toString());
        assertEquals("2", prefs().getString("CountryId", ""));

        // The email is derived from the mobile, so every run signs up a new address; typing the
        // code from the outbox finishes the verify screen and stores EmailId.
        String mobile = newMobile();
        Activity verify = submit(signUp, mobile + "@example.com", mobile);
        type(verify, Device.outboxCode(mobile));
        assertTrue(Device.waitFor(verify::isFinishing));
        assertEquals(mobile + "@example.com", prefs().getString("EmailId", ""));
        // After verification a success screen opens the next screen once about 5 s have passed on
        // the main looper; with no name stored, that screen is LoginActivity, with the email
        // filled in.
        Activity success = Device.startNext(verify);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity login = Device.startNext(success);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(mobile + "@example.com", ((TextView) login.findViewById(R.id.emailEdit)).getText().toString());

        // Submit with an empty name shows the enter-your-name message; once a name is set, the
        // screen finishes, opens MainActivity, and the server's myprofile for the stored UserId
        // returns that name.
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals(login.getString(R.string.please_enter_your_name), message());
        ((EditText) login.findViewById(R.id.nameEdit)).setText("Hala Nasser");
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue(Device.waitFor(login::isFinishing));
        assertEquals(MainActivity.class, Device.startNext(login).getClass());
        assertEquals("Hala Nasser", Device.call("myprofile", "userid", prefs().getString("UserId", "0"))
                .getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void theNameScreenTakesAStoredEmailWithALongTopLevelDomain() throws Exception {
        // A top-level domain longer than three letters must pass the name screen's email check: no
        // message appears and MainActivity opens; Device.newUser gives a UserId the server knows.
        String email = "hala" + newMobile() + "@example.online";
        prefs().edit().putString("Language", "English").putString("UserId", Device.newUser(email)).putString("EmailId", email).commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.nameEdit)).setText("Hala Nasser");
        login.findViewById(R.id.btnSubmit).performClick();
        assertNull(message());
        assertTrue(Device.waitFor(login::isFinishing));
        assertEquals(MainActivity.class, Device.startNext(login).getClass());
    }

    @Test
    public void signUpChecksCountryThenEmailThenItsFormThenMobile() throws Exception {
        // With Arabic stored, every expected message below is the _ar string.
        prefs().edit().putString("Language", "Arabic").commit();
        // Keeps the active network, then clears it so the screen starts offline: it shows the
        // no-internet message, and because no countries have loaded, Done asks for a country code
        // before anything else.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(Starting_2_Activity.class).setup().get();
        assertEquals(offline.getString(R.string.msg_no_internet_ar), message());
        ((EditText) offline.findViewById(R.id.mobileNoEdit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(offline.getString(R.string.please_select_country_code_ar), message());

        // Restoring the saved network lets signUpScreen load countries; after that, each Done
        // reports the first check that fails: missing email, then malformed email, then missing
        // mobile, and none of them starts an activity.
        shadowOf(cm).setActiveNetworkInfo(network);
        Activity signUp = signUpScreen();
        EditText email = signUp.findViewById(R.id.emailEdit), mobile = signUp.findViewById(R.id.mobileNoEdit);
        mobile.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(signUp.getString(R.string.please_enter_your_email_ar), message());
        email.setText("hala.example.com");
        mobile.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(signUp.getString(R.string.please_enter_a_valid_email_id_ar), message());
        email.setText("hala@example.com");
        mobile.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(signUp.getString(R.string.please_enter_your_valid_mobile_number_ar), message());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeIsRefusedAndResendMakesANewCodeThatWorks() throws Exception {
        prefs().edit().putString("Language", "Arabic").commit();
        String mobile = newMobile();
        Activity verify = submit(signUpScreen(), "r" + mobile + "@example.com", mobile);
        // The four-character code the server stored for this mobile; it is split one character per
        // box below.
        String first = Device.outboxCode(mobile);
        EditText[] boxes = {verify.findViewById(R.id.otpEdit1), verify.findViewById(R.id.otpEdit2),
                verify.findViewById(R.id.otpEdit3), verify.findViewById(R.id.otpEdit4)};
        // Filling the first and last boxes, and later the middle two while blanking the last,
        // always leaves at least one box empty, so no check runs and no dialog appears.
        boxes[0].setText(first.substring(0, 1));
        boxes[3].setText(first.substring(3));
        assertNull(Device.dialog());
        boxes[1].setText(first.substring(1, 2));
        boxes[2].setText(first.substring(2, 3));
        boxes[3].setText("");
        assertNull(Device.dialog());
        // A code differing only in its first digit: for "1234" this types "2234", for any other it
        // types "1" plus the rest; the server refuses it and the screen stays open with the
        // proper-OTP message.
        type(verify, (first.charAt(0) == '1' ? "2" : "1") + first.substring(1));
        assertTrue(Device.waitFor(() -> message() != null));
        assertEquals(verify.getString(R.string.please_enter_proper_otp_ar), message());
        assertFalse(verify.isFinishing());
        // OK dismisses the refusal, so the next message() reads a fresh dialog.
        Device.dialog().findViewById(R.id.okText).performClick();

        // Resend must make the server store a different code; waitFor polls it through outbox(),
        // which rethrows the checked exception unchecked so it can run inside the lambda.
        verify.findViewById(R.id.lblResend).performClick();
        assertTrue(Device.waitFor(() -> !first.equals(outbox(mobile))));
        // After Resend the old code is refused as well; only the new one finishes the screen and
        // opens VerificationSuccessActivity.
        type(verify, first);
        assertTrue(Device.waitFor(() -> message() != null));
        assertFalse(verify.isFinishing());
        Device.dialog().findViewById(R.id.okText).performClick();
        type(verify, Device.outboxCode(mobile));
        assertTrue(Device.waitFor(verify::isFinishing));
        assertEquals(VerificationSuccessActivity.class, Device.startNext(verify).getClass());
        // Verification stores a server user id, an empty Name rather than none (the default here
        // is null) and the submitted email.
        assertNotEquals("0", prefs().getString("UserId", "0"));
        assertEquals("", prefs().getString("Name", null));
        assertEquals("r" + mobile + "@example.com", prefs().getString("EmailId", ""));
    }

    @Test
    public void verificationSuccessRoutesByNameThenArea() {
        // An empty name goes to LoginActivity even with an area set; a name with an empty area
        // goes to area selection; a name and an area go to MainActivity.
        assertEquals(LoginActivity.class.getName(), routeWith("", "2"));
        assertEquals(Area_Selection_Activity.class.getName(), routeWith("Sara Hamad", ""));
        assertEquals(MainActivity.class.getName(), routeWith("Sara Hamad", "2"));
    }

    @Test
    public void areaSelectionListsTheStoredCountrysAreasAndStoresTheTappedOne() throws Exception {
        // For CountryId "3" the server sends exactly two areas; the second carries the expected
        // Arabic label and id "8", which a tap stores under GovernrateId before MainActivity
        // opens.
        prefs().edit().putString("Language", "Arabic").putString("UserId", "1").putString("CountryId", "3").commit();
        Activity areas = Robolectric.buildActivity(Area_Selection_Activity.class).setup().get();
        RecyclerView list = areas.findViewById(R.id.places_recyclerView);
        assertTrue(Device.waitFor(() -> list.getChildCount() == 2));
        assertEquals("بلدية الريان", ((TextView) list.getChildAt(1).findViewById(R.id.lblName)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("8", prefs().getString("GovernrateId", ""));
        assertEquals(MainActivity.class, Device.startNext(areas).getClass());

        // A country with no areas ends in the "No places found" message, shown in English even
        // though Arabic is stored.
        prefs().edit().putString("CountryId", "99").commit();
        Robolectric.buildActivity(Area_Selection_Activity.class).setup();
        assertTrue(Device.waitFor(() -> message() != null));
        assertEquals("No places found", message());
    }

    /**
     * The same private preferences file the app reads; every test writes its inputs here before
     * building an activity.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Bargain", Context.MODE_PRIVATE);
    }

    /** A mobile number no other test uses. */
    private static String newMobile() {
        // "66", the counter as two digits, then the clock in ms modulo 10000: the third call at
        // 1234567 ms gives "66034567"; past 99 the counter takes three digits and the number grows
        // by one.
        return String.format("66%02d%04d", ++users, System.currentTimeMillis() % 10000);
    }

    /** Starting_2 once the server's countries have arrived. */
    private static Activity signUpScreen() throws Exception {
        // setup() creates, starts and resumes the activity; the code label is filled only when
        // countries arrive, so non-empty text means the list is loaded.
        Activity signUp = Robolectric.buildActivity(Starting_2_Activity.class).setup().get();
        TextView code = signUp.findViewById(R.id.lblMobileNoCode);
        assertTrue(Device.waitFor(() -> code.length() > 0));
        return signUp;
    }

    /** Fills the form, presses Done on the mobile field, accepts the code prompt and returns VerifyActivity. */
    private static Activity submit(Activity signUp, String email, String mobile) throws Exception {
        ((EditText) signUp.findViewById(R.id.emailEdit)).setText(email);
        EditText mobileEdit = signUp.findViewById(R.id.mobileNoEdit);
        mobileEdit.setText(mobile);
        mobileEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With valid input, Done shows a prompt, matched here as literal English text, and its OK
        // starts the next screen, which must be VerifyActivity.
        assertTrue(Device.waitFor(() -> message() != null));
        assertEquals("Please enter the code send to your email address", message());
        Device.dialog().findViewById(R.id.okText).performClick();
        Activity verify = Device.startNext(signUp);
        assertEquals(VerifyActivity.class, verify.getClass());
        return verify;
    }

    /**
     * Puts the characters at indices 0 to 3 of the code into the four boxes in order; a code
     * shorter than four characters makes substring throw.
     */
    private static void type(Activity verify, String code) {
        int[] boxes = {R.id.otpEdit1, R.id.otpEdit2, R.id.otpEdit3, R.id.otpEdit4};
        for (int i = 0; i < 4; i++) {
            ((EditText) verify.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** The text of the message box showing last, or null. */
    private static String message() {
        // Null when no dialog shows or when the dialog has no alertMessage view, as with the
        // country list.
        Dialog dialog = Device.dialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.alertMessage);
        return text == null ? null : text.getText().toString();
    }

    private static String outbox(String mobile) {
        try {
            return Device.outboxCode(mobile);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores a signed-in user with the given name and area, then splits the success screen's
     * delay: nothing has started at 4.9 s, something has by 5.1 s, and the screen finishes itself;
     * returns the started class name.
     */
    private static String routeWith(String name, String areaId) {
        prefs().edit().putString("UserId", "1").putString("Name", name).putString("GovernrateId", areaId).commit();
        Activity success = Robolectric.buildActivity(VerificationSuccessActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(success).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(success).getNextStartedActivity();
        assertTrue(success.isFinishing());
        return next.getComponent().getClassName();
    }
}
