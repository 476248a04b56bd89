/*
 * Robolectric tests of AdDialog, which counts navigations in the SHOW_AD_COUNTER_VALUE preference
 * and calls the close listener either at once or after an interstitial's loading dialog ends. The
 * first test goes through HomeActivity with a stub Parse server and a device media store
 * installed, and checks that the counter rises to 2 and the third navigation shows a loading
 * dialog and resets it to 0. The other two set the counter to SHOW_AD_AT directly and drive the
 * interstitial's AdListener by hand, counting listener calls in closed. tearDown stops the stub
 * server, ends any cast session and turns premium off.
 */
package com.app.dialogs;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.app.DeviceMediaStore;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.stubservers.ParseServer;
import com.app.ui.HomeActivity;
import com.app.ui.LabelActivity;
import com.app.ui.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.cast.framework.CastContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The interstitial that AdDialog puts before every third navigation. */
@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {
    private Application app;
    private SharedPreferencesController prefs;
    /**
     * Counts calls to the close listener, so each test can check it ran exactly once per
     * navigation.
     */
    private int closed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears singletons from earlier tests before the preferences controller is fetched.
        DeviceMediaStore.newProcess();
        prefs = SharedPreferencesController.getInstance(app);
    }

    @After
    public void tearDown() {
        ParseServer.stop();
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession();
        Constants.isPremiumVersion = false;
    }

    // Job 16: two navigations go straight on, the third first loads an interstitial
    @Test
    public void everyThirdNavigationWaitsForTheInterstitial() throws Exception {
        // The stub Parse server is started before HomeActivity is built, serving the config from
        // the given file.
        ParseServer.start(ParseServer.DEFAULT_PORT, new File("stubs/data/parse-config.json"));
        DeviceMediaStore.install();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first two navigations start LabelActivity at once, and the counter reads 1, then 2.
        for (int i = 1; i <= 2; i++) {
            home.executeActionId(R.id.menu_label);
            assertEquals(LabelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals(i, prefs.getIntValueFromShPreferences(Constants.SHOW_AD_COUNTER_VALUE, -1));
        }
        // The latest dialog is kept so the loading dialog can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        home.executeActionId(R.id.menu_label);
        // No activity starts yet: the navigation waits for the interstitial.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != before && loading.isShowing());
        assertEquals(0, prefs.getIntValueFromShPreferences(Constants.SHOW_AD_COUNTER_VALUE, -1));
    }

    // Backing out of the loading screen goes on at once; the ad's later answer doesn't go on again
    @Test
    public void cancelledLoadingGoesOnAtOnceAndOnlyOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Setting the counter to SHOW_AD_AT makes the next show load an interstitial.
        prefs.saveIntValueToShPreferences(Constants.SHOW_AD_COUNTER_VALUE, Constants.SHOW_AD_AT);
        AdDialog ad = new AdDialog(activity);
        ad.show(() -> closed++);
        // Backing out of the loading dialog runs the listener once the main looper idles.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed);
        // A load failure arriving after that leaves the count at 1.
        ad.googleInterstitialAd.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed);
    }

    // A failed load (AdMob's answer offline) closes the loading screen and goes on; premium goes on at once, uncounted
    @Test
    public void failedInterstitialGoesOnAndPremiumSkipsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDialog.AdCloseListener listener = () -> closed++;
        prefs.saveIntValueToShPreferences(Constants.SHOW_AD_COUNTER_VALUE, Constants.SHOW_AD_AT);
        AdDialog ad = new AdDialog(activity);
        ad.show(listener);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(0, closed);
        // The interstitial uses the ad unit id from the admob_interstitial_ad_unit_id resource.
        assertEquals(activity.getString(R.string.admob_interstitial_ad_unit_id), ad.googleInterstitialAd.getAdUnitId());
        // Simulates the failure AdMob reports offline; the listener runs and the loading dialog
        // closes.
        ad.googleInterstitialAd.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed);
        assertFalse(loading.isShowing());

        Constants.isPremiumVersion = true;
        prefs.saveIntValueToShPreferences(Constants.SHOW_AD_COUNTER_VALUE, Constants.SHOW_AD_AT);
        // With premium on, the listener runs during show itself, no new dialog opens and the
        // counter stays at SHOW_AD_AT.
        new AdDialog(activity).show(listener);
        assertEquals(2, closed);
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(Constants.SHOW_AD_AT, prefs.getIntValueFromShPreferences(Constants.SHOW_AD_COUNTER_VALUE, -1));
    }
}
