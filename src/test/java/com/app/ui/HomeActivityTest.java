/*
 * Robolectric tests that drive the home screen, and the gallery screen for the storage gate and
 * the drawer actions, through their lifecycle with ActivityController. They run against a local
 * Parse config server, a fake device media store and the app's database. Most tests build the
 * screen through home(), which grants storage and idles the main looper. waitFor and settle then
 * sleep and idle in turns so that work from loader and Parse threads reaches the main thread.
 * Bands are found by laying out the bands RecyclerView on a tall canvas and matching row titles.
 * The Parse server port, the cast session and the static premium flag are shared across tests, so
 * setUp and tearDown reset them around each test.
 */
package com.app.ui;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.DeviceMediaStore;
import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.service.datasync.AuthenticatorService;
import com.app.service.datasync.SyncUtils;
import com.app.service.datasync.provider.StreamStore;
import com.app.stubservers.GraphServer;
import com.app.stubservers.ParseServer;
import com.app.ui.archive.GalleryImagesActivity;
import com.app.ui.archive.GalleryVideosActivity;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.framework.CastContext;
import com.parse.ParseConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home screen: bands, storage gate, drawer, banner, forced upgrade, premium, intros, reload broadcast. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Robolectric application whose shadow grants and denies permissions and records started
     * activities; preferences and the database are also reached through it.
     */
    private Application app;
    /**
     * Media store built fresh in each setUp; rows added with media.add are what the Videos and
     * Images bands load.
     */
    private DeviceMediaStore media;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceMediaStore.newProcess();
        media = DeviceMediaStore.install();
        // Each test starts with the default config file served; serve() restarts the server on the
        // same port with another file.
        ParseServer.start(ParseServer.DEFAULT_PORT, new File("stubs/data/parse-config.json"));
    }

    @After
    public void tearDown() {
        // Both stub servers are stopped so the next test can bind the same port; stopping
        // GraphServer covers the tests that started it.
        ParseServer.stop();
        GraphServer.stop();
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession();
        // A static flag set by bannerShowsUnlessPremium would otherwise leak into every later
        // test.
        Constants.isPremiumVersion = false;
    }

    // Job 2
    @Test
    public void homeShowsSocialLoginGalleryAndNonEmptyCollectionBands() throws Exception {
        // Distinct date_added values give the three media rows a fixed order.
        media.add("video", "_data", "/sdcard/Movies/a.mp4", "_display_name", "a.mp4", "bucket_display_name", "Movies", "date_added", "1");
        media.add("video", "_data", "/sdcard/Movies/b.mp4", "_display_name", "b.mp4", "bucket_display_name", "Movies", "date_added", "2");
        media.add("images", "_data", "/sdcard/DCIM/cat.jpg", "_display_name", "cat.jpg", "bucket_display_name", "DCIM", "date_added", "3");
        // Trips holds a file that exists, while Gone points only at a path that does not exist.
        collection("Trips", file("Music/song.mp3"));
        collection("Gone", new File("/nowhere/missing.mp4"));

        HomeActivity home = home().get();
        // The bands are filled by background loaders, so the counts are polled rather than read
        // once.
        waitFor(() -> count(home, "Videos") == 2 && count(home, "Images") == 1);
        // Headers and bands share one list: Social, Facebook, Gallery with Videos and Images, then
        // Collections with Trips; Gone has no band.
        assertEquals(Arrays.asList("Social", "Facebook", "Gallery", "Videos", "Images", "Collections", "Trips"), titles(home));
        assertEquals(1, count(home, "Trips"));
        View facebook = row(home, "Facebook");
        // A logged-out user sees the login prompt and button in the Facebook row, and its item
        // list is hidden.
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.login_to_facebook_container).getVisibility());
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.fb_login).getVisibility());
        assertEquals(View.GONE, facebook.findViewById(R.id.label_category_items).getVisibility());
    }

    // Job 3: HomeBaseActivity builds the home in onResume after the answer, BaseActivity at once
    @Test
    public void storageGateBuildsTheScreenWhenGrantedAndFinishesWhenDenied() {
        // The same gate is checked on both screens, which build their content in different ways.
        for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, GalleryActivity.class)) {
            ActivityController<? extends Activity> granted = Robolectric.buildActivity(screen).setup();
            // setup alone only requests the permission and builds nothing until the answer
            // arrives.
            assertFalse(built(granted.get()));
            answer(granted, PackageManager.PERMISSION_GRANTED);
            assertTrue(screen.getSimpleName(), built(granted.get()));
            assertFalse(granted.get().isFinishing());

            // Permissions granted by the earlier answer() stay on the application shadow, so they
            // are denied explicitly here.
            shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
            ActivityController<? extends Activity> denied = Robolectric.buildActivity(screen).setup();
            answer(denied, PackageManager.PERMISSION_DENIED);
            assertTrue(screen.getSimpleName(), denied.get().isFinishing());
            assertFalse(built(denied.get()));
            // The denial shows this toast and finishes the screen without building it.
            assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());

            // an interrupted request answers with empty arrays: nothing is granted
            ActivityController<? extends Activity> interrupted = Robolectric.buildActivity(screen).setup();
            // The permission dialog pauses the screen, so the callback is given to a paused
            // screen, as in answer().
            interrupted.pause();
            interrupted.get().onRequestPermissionsResult(shadowOf(interrupted.get()).getLastRequestedPermission().requestCode, new String[0], new int[0]);
            // A refused gate finishes the screen inside the callback, and a finishing screen is
            // not resumed.
            if (!interrupted.get().isFinishing()) {
                interrupted.resume();
            }
            assertTrue(screen.getSimpleName(), interrupted.get().isFinishing());
            assertFalse(built(interrupted.get()));
        }
    }

    // Job 4
    @Test
    public void drawerOpensExplorerCollectionsGalleriesAndFeed() {
        HomeActivity home = home().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        List<Integer> drawerStates = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Each state change is recorded so that opening can be checked without running the
                // drawer animation.
                drawerStates.add(newState);
            }
        });
        // The home button starts opening the drawer; the looper is not run after the click, so
        // only the settling state is seen.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertEquals(Arrays.asList(DrawerLayout.STATE_SETTLING), drawerStates);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The SD card entry opens the explorer at the root directory with showContentOption 2.
        nav.getMenu().performIdentifierAction(R.id.menu_phone_sd_card, 0);
        Intent explorer = shadowOf(app).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        assertEquals("/", explorer.getStringExtra("shownDirPath"));
        assertEquals(2, explorer.getIntExtra("showContentOption", 0));
        // executeActionId runs a drawer action directly; DCIM opens the explorer at the public
        // DCIM directory.
        home.executeActionId(R.id.menu_dcim);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                shadowOf(app).getNextStartedActivity().getStringExtra("shownDirPath"));

        // actions and screens are parallel arrays: actions[i] must start screens[i], so both need
        // the same length and order.
        int[] actions = {R.id.menu_label, R.id.menu_gallery_videos, R.id.menu_gallery_images, R.id.menu_gallery_audios, R.id.menu_social_fb};
        Class<?>[] screens = {LabelActivity.class, GalleryVideosActivity.class, GalleryImagesActivity.class, GalleryAudiosActivity.class, StreamActivity.class};
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        for (Activity screen : new Activity[]{home, gallery}) {
            // the third navigation through AdDialog would wait for an interstitial (AdDialogTest)
            SharedPreferencesController.getInstance(app).saveIntValueToShPreferences(Constants.SHOW_AD_COUNTER_VALUE, 0);
            for (int i = 0; i < actions.length; i++) {
                // executeActionId is called on each concrete type, because home and gallery are
                // different classes.
                if (screen == home) home.executeActionId(actions[i]);
                else gallery.executeActionId(actions[i]);
                assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    // Job 16 (banner) and 18 (premium only by package)
    @Test
    public void bannerShowsUnlessPremium() {
        HomeActivity home = home().get();
        assertFalse(Constants.isPremiumVersion);
        RelativeLayout adLayout = home.findViewById(R.id.adLayout);
        // A non-premium home holds one AdView child of banner size using the app's ad unit id.
        assertEquals(1, adLayout.getChildCount());
        AdView banner = (AdView) adLayout.getChildAt(0);
        assertEquals(AdSize.BANNER, banner.getAdSize());
        assertEquals(home.getString(R.string.admob_ad_unit_id), banner.getAdUnitId());

        // The flag is read when a screen is built, so a new home is made after setting it.
        Constants.isPremiumVersion = true;
        RelativeLayout premium = home().get().findViewById(R.id.adLayout);
        assertEquals(0, premium.getChildCount());
        // A premium home adds no banner and hides the ad layout.
        assertEquals(View.GONE, premium.getVisibility());
    }

    // Job 17
    @Test
    public void newerForcedVersionShowsTheBlockingUpgradeDialog() throws Exception {
        // Version 9.5 counts as newer than the installed version, and the notice is forced with a
        // title and detail.
        serve(upgrade("9.5", true, "New version", "Please update now"));
        home();
        // The config is fetched on a background thread, so the dialog is polled for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update now", shadowOf(dialog).getMessage().toString());
        // The upgrade dialog cannot be cancelled, which leaves only its two buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // versions compare number by number: 2.10 is newer than 2.9
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.9";
        // Clearing the last fetch time stops the daily cache from reusing the 9.5 notice.
        SharedPreferencesController.getInstance(app).saveValueToShPreferences("lastConfigTime", "0");
        serve(upgrade("2.10", true, "Version 2.10", "Please update now"));
        home();
        // The wait ends only when a dialog other than the first one is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("Version 2.10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // Job 17: only a newer, forced notice with a title and detail blocks
    @Test
    public void sameVersionUnforcedOrUntitledNoticeShowsNoDialog() throws Exception {
        // The four cases are an equal version, an unforced notice, a notice with no title (putOpt
        // leaves the key out) and a config that is not JSON.
        for (String notice : new String[]{upgrade("2.0", true, "T", "D"), upgrade("9.5", false, "T", "D"),
                upgrade("9.5", true, null, "D"), "not json"}) {
            // The fetch time is cleared each round so that each notice is really fetched.
            SharedPreferencesController.getInstance(app).saveValueToShPreferences("lastConfigTime", "0");
            serve(notice);
            home();
            // The wait ends once Parse holds exactly this notice; settle then gives the screen
            // time to react before checking that no dialog appeared.
            waitFor(() -> notice.equals(ParseConfig.getCurrentConfig().getString("googleAppConfig")));
            settle();
            // The notice is passed as the message so that a failure names the case.
            assertNull(notice, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    // Job 17: the config is fetched at most once a day; in between the cached one is used
    @Test
    public void configIsCachedForADay() throws Exception {
        SharedPreferencesController prefs = SharedPreferencesController.getInstance(app);
        serve(upgrade("9.5", true, "New version", "Please update"));
        home();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // lastConfigTime stores the fetch time in milliseconds as a string, so a fetch made just
        // now lies within a minute of the clock.
        long fetched = Long.parseLong(prefs.getValueFromShPreferences("lastConfigTime", "0"));
        assertTrue(System.currentTimeMillis() - fetched < 60000);

        // The server now serves an older notice, but within a day the cached 9.5 config is used
        // again.
        serve(upgrade("2.0", true, "Old", "Old"));
        home();
        // No wait is needed here, because the cached config gives a fresh dialog while home()
        // idles.
        AlertDialog cached = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, cached);
        assertEquals("New version", shadowOf(cached).getTitle().toString());

        // 25 * 3600 * 1000L is 90,000,000 ms, which is past the 24 hours, so this start fetches
        // again; the L keeps the product in long.
        prefs.saveValueToShPreferences("lastConfigTime", (System.currentTimeMillis() - 25 * 3600 * 1000L) + "");
        home();
        waitFor(() -> ParseConfig.getCurrentConfig().getString("googleAppConfig").contains("Old"));
        settle();
        // The fetched 2.0 notice is not newer, so no dialog is added and the latest is still the
        // cached one.
        assertSame(cached, ShadowAlertDialog.getLatestAlertDialog());
        // A successful fetch stores a later time.
        assertTrue(Long.parseLong(prefs.getValueFromShPreferences("lastConfigTime", "0")) > fetched);

        // a failed fetch keeps no time, so the next start fetches again
        prefs.saveValueToShPreferences("lastConfigTime", "0");
        // The stub is stopped to free the port for a server that answers every path with 400 and a
        // Parse error body.
        ParseServer.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), ParseServer.DEFAULT_PORT), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"code\":1,\"error\":\"down\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        home();
        settle();
        failing.stop(0);
        // After the failed fetch the time is still "0".
        assertEquals("0", prefs.getValueFromShPreferences("lastConfigTime", "0"));
        serve(upgrade("9.6", true, "Newest", "Please update"));
        home();
        // With a server up again, the next start fetches and shows the newest notice.
        waitFor(() -> "Newest".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    // Job 18: the home intro alert, then the login intro, once each
    @Test
    public void introsShowOnceForALoggedOutUser() {
        HomeActivity home = home().get();
        // The bands are laid out before the first dialog is looked for.
        titles(home);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Scroll down to view collections and gallery videos and images",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the login intro appear after the alert's button has closed it.
        idle();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertNotSame(alert, intro);
        assertTrue(intro.isShowing());
        intro.findViewById(R.id.got_it).performClick();
        assertFalse(intro.isShowing());
        // Pressing got_it stores both flags, one for the home alert and one for the login intro.
        assertTrue(SharedPreferencesController.getInstance(app).getBoolean(Constants.HOME_SCREEN_INTRO, false));
        assertTrue(SharedPreferencesController.getInstance(app).getBoolean("fb_login", false));

        // With both flags set, a new home shows no dialog, so the latest dialog is still the old
        // intro.
        titles(home().get());
        assertSame(intro, ShadowDialog.getLatestDialog());
    }

    // Job 18: "collections changed" reloads the bands at once, or on return when the screen was stopped
    @Test
    public void collectionsChangedBroadcastReloadsTheBands() throws Exception {
        ActivityController<HomeActivity> controller = home();
        RecyclerView bands = controller.get().findViewById(R.id.labels_recyclerview);
        // With no collections there are six rows, and each collection whose file exists adds one
        // band.
        assertEquals(6, bands.getAdapter().getItemCount());

        collection("Trips", file("a.mp4"));
        SyncUtils.fireSyncBroadcastNotification(app, Constants.SYNC_BROADCAST, Constants.LABEL_NAME_UPDATED);
        idle();
        // While the screen is resumed, the broadcast reloads the bands at once.
        assertEquals(7, bands.getAdapter().getItemCount());

        controller.pause().stop();
        collection("Songs", file("b.mp3"));
        SyncUtils.fireSyncBroadcastNotification(app, Constants.SYNC_BROADCAST, Constants.LABEL_NAME_UPDATED);
        idle();
        // A stopped screen ignores the new collection for now and keeps seven rows.
        assertEquals(7, bands.getAdapter().getItemCount());
        controller.restart().resume();
        idle();
        // Restarting and resuming runs the deferred reload, so the eighth band appears.
        assertEquals(8, bands.getAdapter().getItemCount());
    }

    // Jobs 2, 14 and 15: a login and sync while the home screen was stopped show on its return
    @Test
    public void postsSyncedWhileStoppedReplaceTheLoginPromptOnReturn() throws Exception {
        ActivityController<HomeActivity> controller = home();
        // Before the login, the Facebook row offers the login button.
        assertEquals(View.VISIBLE, row(controller.get(), "Facebook").findViewById(R.id.fb_login).getVisibility());
        controller.pause().stop();

        // The Graph stub serves the three posts that the feed later waits for.
        FacebookFeedTest.startGraph(new File("stubs/data/graph-posts.json"));
        // The user has allowed the accounts permission that the feed's login asks for.
        shadowOf(app).grantPermissions(GET_ACCOUNTS);
        StreamActivity feed = Robolectric.buildActivity(StreamActivity.class).setup().get();
        idle();
        feed.findViewById(R.id.fb_login).performClick();
        // Syncs with the account that the feed's login created.
        FacebookFeedTest.sync(AuthenticatorService.GetAccount(app.getString(R.string.accountType)));
        RecyclerView posts = feed.findViewById(R.id.recycler_view);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 3);
        // The feed is closed before the home screen returns, as a user going back would see it.
        feed.finish();

        controller.restart().resume();
        // On return the prompt hides, the list shows and it fills with the three synced posts.
        waitFor(() -> row(controller.get(), "Facebook").findViewById(R.id.login_to_facebook_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(controller.get(), "Facebook").findViewById(R.id.label_category_items).getVisibility());
        waitFor(() -> count(controller.get(), "Facebook") == 3);
    }

    // Jobs 2 and 14: stored posts whose json has no id, is malformed or is missing show on home and in the feed
    @Test
    public void postsWithoutIdOrReadableJsonShowOnHomeAndInTheFeed() throws Exception {
        // The static storage flag is set directly, because this test builds the feed without going
        // through the gate.
        Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE = true;
        // The login makes the Facebook band show stored posts instead of the prompt.
        FacebookFeedTest.logIn("token");
        String[] jsons = {"{\"story\":\"Only a story\",\"description\":\"Sunset\"}", "not json", null};
        for (int i = 0; i < jsons.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_id", "" + i);
            values.put("source", 4);
            // created_time 10, 9 and 8 make the insertion order also the newest-first order.
            values.put("created_time", 10 - i);
            values.put("primary_thumbnail", "http://127.0.0.1:1/" + i + ".jpg");
            values.put("json", jsons[i]);
            app.getContentResolver().insert(StreamStore.Media.getContentUri("" + i), values);
        }
        HomeActivity home = home().get();
        waitFor(() -> count(home, "Facebook") == 3);
        // Home titles a post by its story, and shows an empty title when the JSON is unreadable or
        // missing.
        assertEquals(Arrays.asList("Only a story", "", ""), itemTitles(row(home, "Facebook").findViewById(R.id.label_category_items)));

        shadowOf(app).grantPermissions(GET_ACCOUNTS);
        StreamActivity feed = Robolectric.buildActivity(StreamActivity.class).setup().get();
        RecyclerView posts = feed.findViewById(R.id.recycler_view);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 3);
        // The feed shows descriptions; its favourite keeps the post's name.
        assertEquals(Arrays.asList("Sunset", "", ""), itemTitles(posts));
        posts.getChildAt(0).findViewById(R.id.favoriteContainer).performClick();
        // Marking the first feed post as a favourite stores it in label 1, with its story as the
        // file name.
        assertEquals("Only a story", DBHelper.getInstance(app).getAllItemsOfLabel(1).get(0).getFileName());
    }

    // Home screen: toolbar, options menu, rotation
    @Test
    public void toolbarMenuAndRecreate() {
        ActivityController<HomeActivity> controller = home();
        HomeActivity home = controller.get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The activity's mToolbar field holds the same view as the toolbar in the layout.
        assertSame(toolbar, home.mToolbar);
        assertEquals("Home", home.getSupportActionBar().getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_action_toggle));

        controller.recreate();
        // Idling lets the recreated screen finish restoring its fragments before the container is
        // counted.
        idle();
        HomeActivity again = controller.get();
        assertNotSame(home, again);
        assertEquals("Home", again.getSupportActionBar().getTitle().toString());
        // one list of bands, not the restored one under a new one
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.fragment_container)).getChildCount());
    }

    /**
     * Grants both storage permissions so that the gate passes, runs setup through resume, and
     * idles so that posted work runs before the caller looks.
     */
    private ActivityController<HomeActivity> home() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    /** The user answers the screen's permission request; the dialog had paused the screen. */
    private void answer(ActivityController<? extends Activity> controller, int result) {
        // The latest request from the screen supplies the code and permission names to echo back.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        controller.pause();
        // Every requested permission gets the same result; for two permissions a grant gives {0,
        // 0} and a denial gives {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also applied to the application shadow, so later permission checks agree
            // with the answer.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // A denial finishes the screen inside the callback, and a finishing screen is not resumed.
        if (!controller.get().isFinishing()) {
            controller.resume();
        }
        idle();
    }

    private static boolean built(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Home counts as built once its bands list exists, and gallery counts as built once its
        // pager has an adapter.
        return activity.findViewById(R.id.labels_recyclerview) != null || (pager != null && pager.getAdapter() != null);
    }

    private void collection(String name, File item) {
        DBHelper db = DBHelper.getInstance(app);
        // addLabel returns the new row id, which is cast to int and then used as the item's label.
        int id = (int) db.addLabel(new DBLabel(name, -1));
        CastItem castItem = new CastItem(item.getName(), item.getPath(), 0);
        // Source 3 and type 1 are stored as given, so the item belongs to the collection's band.
        castItem.setSource(3);
        castItem.setType(1);
        castItem.setLabel(id);
        db.addCastItem(castItem);
    }

    private static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // Writing one byte creates the file after its parent directories, so the item's path
        // exists on storage.
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    private static String upgrade(String version, boolean forced, String title, String detail) throws Exception {
        // putOpt skips a null title, so an untitled notice lacks the key altogether instead of
        // holding a null.
        return new JSONObject().put("version", version).put("forceUpgrade", forced).putOpt("title", title)
                .put("detail", detail).put("actionText", "Update").put("actionUrl", "market://details?id=com.app.ui").toString();
    }

    private static void serve(String googleAppConfig) throws Exception {
        File config = File.createTempFile("parse-config", ".json");
        config.deleteOnExit();
        // The notice is stored as a string value inside the config, for example
        // {"googleAppConfig":"not json"}, and the server is then restarted with this file.
        Files.write(config.toPath(), new JSONObject().put("googleAppConfig", googleAppConfig).toString().getBytes(StandardCharsets.UTF_8));
        ParseServer.start(ParseServer.DEFAULT_PORT, config);
    }

    /** The bands laid out on a tall screen, so that each row is bound. */
    private static List<View> rows(Activity activity) {
        RecyclerView bands = activity.findViewById(R.id.labels_recyclerview);
        // An exact 480 by 20000 size makes the RecyclerView bind every band at once, in adapter
        // order from the top.
        bands.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        bands.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < bands.getChildCount(); i++) {
            rows.add(bands.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView title = row.findViewById(R.id.header_title);
            // Header rows carry header_title, while band rows carry their name in label_category.
            titles.add((title != null ? title : (TextView) row.findViewById(R.id.label_category)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity activity, String title) {
        List<String> titles = titles(activity);
        // A title that is not found gives index -1, and get(-1) then throws, so the test fails at
        // this point.
        return rows(activity).get(titles.indexOf(title));
    }

    private static List<String> itemTitles(RecyclerView items) {
        // A 4800-pixel width lays out a whole horizontal row of items, so every item gets a bound
        // view.
        items.measure(View.MeasureSpec.makeMeasureSpec(4800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 4800, 20000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            titles.add(((TextView) items.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static int count(Activity activity, String band) {
        RecyclerView items = row(activity, band).findViewById(R.id.label_category_items);
        // This is the adapter's count, not the number of laid-out children, so it includes items
        // beyond the row's width.
        return items.getAdapter().getItemCount();
    }

    private static void idle() {
        // Runs every task already posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the answers of the background threads (loaders, Parse) reach the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds, are allowed before the final assert
        // fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void settle() throws InterruptedException {
        // Five rounds, about 250 ms, give background work a chance to post; it is used where a
        // test checks that something does not happen.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
