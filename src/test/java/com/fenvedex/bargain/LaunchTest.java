/*
 * Checks the launch path: Splash_2_Activity hands over to Starting_1_Activity once its videos are
 * ended, and Starting_1 loads a banner image from the server. Its Enter button then chooses the
 * next activity from the stored UserId and GovernrateId. Device.startNext supplies the activity
 * each screen started, and every test relies on the server started once in server().
 */
package com.fenvedex.bargain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.fenvedex.bargain.activity.Area_Selection_Activity;
import com.fenvedex.bargain.activity.MainActivity;
import com.fenvedex.bargain.activity.Splash_2_Activity;
import com.fenvedex.bargain.activity.Starting_1_Activity;
import com.fenvedex.bargain.activity.Starting_2_Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash video ends, Starting_1 shows the server's banner, Enter routes by the stored user and area. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.startServer();
    }

    @Test
    public void splashEndsInStarting1WithTheBannerAndEnterOpensSignUp() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash_2_Activity.class).setup().get();
        // The splash moves on only after its video ends, so the test ends the videos in its view
        // tree and requires endVideos to report success.
        assertTrue(Device.endVideos(splash.getWindow().getDecorView()));
        Activity starting1 = Device.startNext(splash);
        assertEquals(Starting_1_Activity.class, starting1.getClass());
        ImageView banner = starting1.findViewById(R.id.img);
        assertTrue(Device.waitFor(() -> banner.getDrawable() != null));

        starting1.findViewById(R.id.btnEnter).performClick();
        assertEquals(Starting_2_Activity.class, Device.startNext(starting1).getClass());
    }

    @Test
    public void enterRoutesASignedInUserByArea() throws Exception {
        // The stored user is 7 in both cases. An empty area leads to area selection, while area 2
        // leads straight to MainActivity.
        assertEquals(Area_Selection_Activity.class, enterWith("7", ""));
        assertEquals(MainActivity.class, enterWith("7", "2"));
    }

    @Test
    public void leavingStarting1WhileTheBannerLoadsLeavesNoLoadingDialog() throws Exception {
        ActivityController<Starting_1_Activity> starting1 = Robolectric.buildActivity(Starting_1_Activity.class).create();
        // Created but never resumed, the screen still has its banner request pending, so the
        // loading dialog is up.
        assertNotNull(Device.dialog());
        starting1.get().finish();
        starting1.destroy();
        // Destroying must close the dialog. The check after settling catches a dialog reopened by
        // a late answer.
        assertNull(Device.dialog());
        Device.settle(1000);
        assertNull(Device.dialog());
    }

    private Class<?> enterWith(String userId, String areaId) throws Exception {
        // commit writes synchronously, so the freshly built Starting_1_Activity reads these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("Bargain", Context.MODE_PRIVATE).edit()
                .putString("UserId", userId).putString("GovernrateId", areaId).commit();
        Activity starting1 = Robolectric.buildActivity(Starting_1_Activity.class).setup().get();
        // Gives the banner request time to finish before Enter is tapped.
        Device.settle(300);
        starting1.findViewById(R.id.btnEnter).performClick();
        return Device.startNext(starting1).getClass();
    }
}
