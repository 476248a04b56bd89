/*
 * Loops over started intents. Each intent with a component is built as an activity and set up,
 * implicit intents are skipped, and the last activity not finishing after idling becomes the
 * subject of the screenshot. Before launch it starts two local servers from JSON files and seeds
 * two media rows, one video and one image. After the loop it idles the main looper twenty times,
 * 100 ms apart, so work from other threads can post its results.
 */
package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.stubservers.GraphServer;
import com.app.stubservers.ParseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: does the host's part of starting the app under Robolectric. It
 * starts the servers' stand-ins on loopback, launches the launcher intent, grants the storage
 * permission when the app asks, then writes a screenshot of the screen it reaches
 * (target/start/screen.png) and prints that activity and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Both servers listen before any activity is built, so requests made during launch find
        // them.
        GraphServer.start(GraphServer.DEFAULT_PORT, new File("stubs/data/graph-posts.json"));
        ParseServer.start(ParseServer.DEFAULT_PORT, new File("stubs/data/parse-config.json"));
        DeviceMediaStore media = DeviceMediaStore.install();
        // After the table name the arguments read as column/value pairs: here one mp4 in bucket
        // Movies with id 1.
        media.add("video", "_data", "/sdcard/Movies/holiday.mp4", "title", "holiday", "_display_name", "holiday.mp4",
                "bucket_display_name", "Movies", "bucket_id", "1", "mime_type", "video/mp4");
        media.add("images", "_data", "/sdcard/DCIM/beach.jpg", "title", "beach", "_display_name", "beach.jpg",
                "bucket_display_name", "DCIM", "bucket_id", "2", "mime_type", "image/jpeg");

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            System.out.println("Started: " + intent);
            // An intent without a component cannot be built into an activity class here, so it is
            // skipped and the next started one is taken.
            if (intent.getComponent() == null) {
                intent = shadowOf(app).getNextStartedActivity();
                continue;
            }
            // setup runs create, start, postCreate, resume and makes the window visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            // Null when the activity never requested a permission, which skips the grant branch.
            String[] asked = shadowOf(activity).getLastRequestedPermission() == null
                    ? null : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            if (asked != null) {
                // The user grants the storage permission in the system's dialog.
                shadowOf(app).grantPermissions(asked);
                // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as granted.
                int[] granted = new int[asked.length];
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
                // Pausing and resuming reruns onResume, so code that checks the permission there
                // now sees it granted.
                controller.pause().resume();
            }
            idle();
            // Activities that call finish during setup, such as the launcher, are skipped; the
            // last one still open wins.
            if (!activity.isFinishing()) {
                shown = activity;
            }
            // Takes the next intent from the queue of activities started so far; the loop ends
            // when the queue is empty.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // 20 rounds of 100 ms give about 2 s of wall time; each idle runs whatever arrived on the
        // main looper meanwhile.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle();
        }

        View root = shown.getWindow().getDecorView();
        // Sized to the decor view: at w411dp-h731dp and xxhdpi (factor 3) that is 1233 by 2193
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Shown: " + shown.getClass().getName() + "\nTexts: " + texts + "\nScreenshot: " + png.getAbsolutePath());
        GraphServer.stop();
        ParseServer.stop();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so posted work and UI updates take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over the view tree. A view that is not shown cuts off its whole subtree, and
     * non-empty TextView texts, button labels included, are added in tree order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
