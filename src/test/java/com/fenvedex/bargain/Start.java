package com.fenvedex.bargain;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: the app in its host, Robolectric, against the web service stand-in. It starts the launcher
 * activity that the manifest names, plays the splash video to its end, starts every activity the app asks for,
 * as a phone does, and writes a picture of each screen to target/screens/. It does nothing a user would do.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        Device.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int n = 1; screen != null; n++) {
            Device.settle(2000);
            Device.screenshot(screen, n + "-" + screen.getClass().getSimpleName());
            Device.endVideos(screen.getWindow().getDecorView());
            screen = Device.startNext(screen);
        }
    }
}
