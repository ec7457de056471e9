package com.fenvedex.bargain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's part, shared by the start example and the tests: it starts the web service stand-in
 * (stubs/server) once per JVM, runs the main looper while answers arrive, plays the video to its
 * end, starts the activities the app asks for and takes pictures of the screens.
 */
public final class Device {

    private Device() {
    }

    /** Starts the stand-in on a free port of this machine, unless "bargain.server" already names a server. */
    public static synchronized void startServer() throws Exception {
        if (System.getProperty("bargain.server") != null) {
            return;
        }
        File data = Files.createTempDirectory("bargain-server").toFile();
        Process server = new ProcessBuilder("node", "stubs/server/server.js", "--port", "0", "--data", data.getPath())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening on ")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the stand-in server did not start");
        }
        Thread log = new Thread(() -> out.lines().forEach(l -> System.out.println("[server] " + l)));
        log.setDaemon(true);
        log.start();
        System.setProperty("bargain.server.data", data.getPath());
        System.setProperty("bargain.server", line.substring("listening on ".length()).trim());
    }

    /** The latest code the stand-in has mailed for this mobile number, read from its outbox. */
    public static String outboxCode(String mobile) throws Exception {
        String code = null;
        Matcher m = Pattern.compile("code (\\d{4}) for mobile \\+?\\d*" + Pattern.quote(mobile) + "\\b")
                .matcher(new String(Files.readAllBytes(new File(System.getProperty("bargain.server.data"), "outbox.log").toPath())));
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Posts a form to the stand-in, as another phone would (name, value, name, value...), and returns its answer. */
    public static JSONObject call(String url, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("bargain.server") + "webservices/bargain/" + url).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A new user in Kuwait, signed up and verified with the code from the stand-in's outbox; returns its id. */
    public static String newUser(String email) throws Exception {
        String mobile = "6" + (System.nanoTime() / 1000 % 10000000);
        call("usersignup", "countryid", "1", "mobile", mobile, "email", email);
        return call("otpScreen", "countrycode", "+965", "mobile", mobile, "otp", outboxCode(mobile))
                .getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** Runs the main looper for about this long, while the server's answers and images arrive. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; false when ten seconds pass first. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** Builds and shows the activity that this one has asked to start, as a phone does; null when none. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays every video on the screen to its end. */
    public static boolean endVideos(View view) {
        boolean ended = false;
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnCompletionListener() != null) {
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
            ended = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ended |= endVideos(((ViewGroup) view).getChildAt(i));
            }
        }
        return ended;
    }

    /** The phone's media store: the file (DATA column) of each item the gallery or the video camera hands back. */
    public static class MediaStoreProvider extends ContentProvider {
        static final Map<Uri, String> items = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            if (items.containsKey(uri)) {
                cursor.addRow(new Object[] {items.get(uri)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts a file into the phone's media store under this item. */
    public static void mediaItem(Uri item, File file) {
        MediaStoreProvider.items.put(item, file.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Writes a picture of the screen, with its showing dialogs on top, to target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() == activity : dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                if (window.getWidth() == 0) {
                    window.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
                    window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                }
                canvas.drawColor(0x66000000);
                canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
    }

    /**
     * Shows the screen with these arguments (name, value...) in the main screen's content frame, takes the user's step
     * there (null for none), leaves it with Back before the server has answered, then lets the answer arrive; true when
     * the screen's loading dialog closed.
     */
    public static boolean leaveBeforeTheAnswer(androidx.fragment.app.FragmentActivity main, androidx.fragment.app.Fragment screen,
            Runnable step, String... arguments) throws InterruptedException {
        android.os.Bundle bundle = new android.os.Bundle();
        for (int i = 0; i < arguments.length; i += 2) {
            bundle.putString(arguments[i], arguments[i + 1]);
        }
        screen.setArguments(bundle);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        if (step != null) {
            step.run();
        }
        Dialog loading = dialog();
        main.onBackPressed();
        return loading != null && waitFor(() -> !loading.isShowing());
    }

    /**
     * The same, with no step, while one of the app's URLs (its value now, and how to set it) points at a path the server
     * does not serve, so that the request fails; the URL is set back after.
     */
    public static boolean leaveBeforeAFailure(androidx.fragment.app.FragmentActivity main, androidx.fragment.app.Fragment screen,
            String url, java.util.function.Consumer<String> pointAt, String... arguments) throws InterruptedException {
        pointAt.accept(com.fenvedex.bargain.utils.BargainUtil.MAIN + "down");
        try {
            return leaveBeforeTheAnswer(main, screen, null, arguments);
        } finally {
            pointAt.accept(url);
        }
    }
}
