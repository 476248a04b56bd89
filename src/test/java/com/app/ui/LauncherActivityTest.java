/*
 * Builds a device media store holding one video and one image, grants storage permissions, then
 * starts the launcher. It follows the launcher to the home screen it opens and checks that the
 * home screen's band list shows six items. DeviceMediaStore.newProcess() is called before
 * install(), and the media is added before any activity starts.
 */
package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.app.DeviceMediaStore;
import com.app.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherOpensHomeWithItsBands() {
        DeviceMediaStore.newProcess();
        DeviceMediaStore media = DeviceMediaStore.install();
        media.add("video", "_data", "/sdcard/Movies/trip.mp4", "title", "trip", "bucket_display_name", "Movies", "bucket_id", "1");
        media.add("images", "_data", "/sdcard/DCIM/cat.jpg", "title", "cat", "bucket_display_name", "DCIM", "bucket_id", "2");
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the launcher is built because setup() runs the
        // activity's whole lifecycle, from create to resume, in one call.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent home = shadowOf(app).getNextStartedActivity();
        // The launcher may start other activities first, so started intents are skipped until
        // HomeActivity's appears. If none is queued, getNextStartedActivity() returns null, and
        // the loop then fails with a NullPointerException rather than a failed assertion.
        while (!home.getComponent().getClassName().equals(HomeActivity.class.getName())) {
            home = shadowOf(app).getNextStartedActivity();
        }

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Runs the work posted to the main looper during setup, so the list's adapter is checked
        // after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView bands = activity.findViewById(R.id.labels_recyclerview);
        assertNotNull(bands);
        assertEquals(6, bands.getAdapter().getItemCount());
    }
}
