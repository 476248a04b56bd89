/*
 * Tests the Facebook feed screen, its login and account-permission flow, the sync that reads posts
 * from a local Graph server into the StreamStore provider, and the provider's own insert, query
 * and delete rules. setUp resets process state through setUpDevice, grants permissions, sets the
 * storage flag and starts the Graph server with a posts file. tearDownDevice stops the server and
 * clears the static token and flag. sync starts the adapter through its binder, and its results
 * reach the provider and log later. waitFor therefore polls a condition while idling the main
 * looper, then asserts it.
 */
package com.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.DeviceMediaStore;
import com.app.common.util.Constants;
import com.app.service.datasync.AuthenticatorService;
import com.app.service.datasync.SyncService;
import com.app.service.datasync.SyncUtils;
import com.app.service.datasync.provider.StreamStore;
import com.app.stubservers.GraphServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Jobs 14 and 15: the Facebook feed and its login, and the sync that fills it from the Graph server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFeedTest {
    /**
     * Set in setUp by setUpDevice.
     */
    private Application app;
    /**
     * The app's sync account, looked up by the account type resource; sync requests, sync status
     * checks and sync calls all use it.
     */
    private Account account;

    @Before
    public void setUp() throws Exception {
        app = setUpDevice();
        account = AuthenticatorService.GetAccount(app.getString(R.string.accountType));
        // Default posts for every test; a test that needs other posts calls startGraph again with
        // its own file.
        startGraph(new File("stubs/data/graph-posts.json"));
    }

    @After
    public void tearDown() {
        tearDownDevice();
    }

    @Test
    public void loginFromFeedThenSyncBringsGraphPostsIntoProviderAndList() throws Exception {
        // setup brings the activity to resumed, and idle lets the feed finish work posted during
        // start before the button is read.
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
        idle();
        TextView login = activity.findViewById(R.id.fb_login);
        assertEquals(View.VISIBLE, login.getVisibility());

        // The click logs in; idle lets the login callbacks run so the token and the hidden button
        // can be checked.
        login.performClick();
        idle();
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals(View.GONE, login.getVisibility());
        // Robolectric counts sync requests per account and authority; login asks for at least one.
        int syncRequests = ShadowContentResolver.getStatus(account, StreamStore.AUTHORITY).syncRequests;
        assertTrue(syncRequests > 0);
        // Once the account is set up, setting it up again (each time the feed opens) asks for no other sync.
        SyncUtils.createSyncAccount(app);
        assertEquals(syncRequests, ShadowContentResolver.getStatus(account, StreamStore.AUTHORITY).syncRequests);

        // The binder call only starts the sync; the waits below give it time to store rows.
        sync(account);
        // Two videos and a photo; the status post is no media and is left out.
        waitFor(() -> count("source = 4") == 3);
        // The list adapter fills from the provider later, so it is polled as well.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no children until measured and laid out; 2000 pixels of height
        // leave room for the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The first row shows the title expected from the default posts file.
        assertEquals("Sunset over the bay", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void toolbarHomeGoesBackOnce() {
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
        // One back-stack entry, so the first Home press has something to pop.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "shown").addToBackStack(null).commit();
        idle();
        // With an entry on the stack, Home pops it instead of finishing.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
        // With the stack empty, Home finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAsksForTheAccountsPermissionAndShowsThePromptAgainWhenDenied() {
        // setUpDevice granted GET_ACCOUNTS; denying it makes the login tap ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
        idle();
        TextView login = activity.findViewById(R.id.fb_login);
        login.performClick();
        // The last permission request Robolectric saw from this activity.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);
        // One ask per tap: nothing answers it at once as interrupted, and no login starts before the user answers.
        assertNull(ShadowToast.getLatestToast());
        assertNull(AccessToken.getCurrentAccessToken());

        // An interrupted request (empty arrays) grants nothing.
        Fragment feed = activity.getSupportFragmentManager().getFragments().get(0);
        // The feed is the activity's first fragment; each result is delivered straight to it with
        // request code 10, not through the activity.
        feed.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(View.VISIBLE, login.getVisibility());

        // A denial shows a toast and leaves the login button in place.
        feed.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.getVisibility());

        // A grant carries on the login the tap started; idle lets it finish.
        feed.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void syncFollowsPagingKeepsOnlyMediaPostsAndReplacesThemNextTime() throws Exception {
        // 31 posts, one a day: Graph answers 25 a page, so the oldest come only through paging.next.
        startGraph(posts("http://127.0.0.1/first.jpg"));
        // Sets a token directly, skipping the login screen.
        logIn("stand-in-token");
        sync(account);
        // Of the thirty typed posts, ten are videos (i = 0, 3, …, 27) and ten photos (i = 1, 4, …,
        // 28). The ten links and the untyped 1_99 are left out, giving 20.
        waitFor(() -> count("source = 4") == 20);
        // Rows are keyed by the Graph post id: 1_0 is a video and 1_1 a photo.
        try (Cursor video = query("_id = '1_0'"); Cursor photo = query("_id = '1_1'")) {
            assertTrue(video.moveToFirst() && photo.moveToFirst());
            // A video post is stored with type 1, a photo with type 0.
            assertEquals(1, video.getInt(video.getColumnIndex("type")));
            // Post 0 was created at 1550000000 + 0 × 86400 seconds, stored unchanged.
            assertEquals(1550000000, video.getInt(video.getColumnIndex("created_time")));
            // primary_thumbnail comes from the post's full_picture.
            assertEquals("http://127.0.0.1/first.jpg", video.getString(video.getColumnIndex("primary_thumbnail")));
            assertEquals(0, photo.getInt(photo.getColumnIndex("type")));
        }

        // The same posts again, but post 0 now has a different full_picture.
        startGraph(posts("http://127.0.0.1/second.jpg"));
        sync(account);
        // The new thumbnail arriving while the total stays 20 shows that a second sync replaces
        // rows instead of adding copies.
        waitFor(() -> count("primary_thumbnail = 'http://127.0.0.1/second.jpg'") == 1);
        assertEquals(20, count("source = 4"));
    }

    @Test
    public void syncStoresNothingWithoutLoginOrWhenGraphRefuses() throws Exception {
        // No token is set yet, so the sync only logs the login message.
        sync(account);
        waitFor(() -> logged("User is not login using Facebook. Please login now"));
        // Logged out, no request goes to Graph at all.
        Thread.sleep(1000);
        // After a one-second wait and an idle, any request made would have had time to fail and
        // log its error.
        idle();
        assertFalse(logged("Error in facebook post reader"));

        // A token Graph doesn't accept: the refusal is logged and nothing is stored.
        logIn("");
        // This time the sync reaches Graph with the token, is refused, and logs the reader error.
        sync(account);
        waitFor(() -> logged("Error in facebook post reader"));
        // count(null) selects every row, so nothing at all was stored.
        assertEquals(0, count(null));
    }

    @Test
    public void providerKeepsOneRowPerIdAndAnswersOnlyWithStorage() {
        ContentResolver resolver = app.getContentResolver();
        // Two inserts under id 7: the second replaces the first, so the query returns one row
        // holding b.jpg.
        resolver.insert(StreamStore.Media.getContentUri("7"), row("7", "a.jpg"));
        resolver.insert(StreamStore.Media.getContentUri("7"), row("7", "b.jpg"));
        // Inserted through the table URI; the id comes from the values, and row 8 is still counted
        // after row 7 is deleted.
        resolver.insert(StreamStore.Media.getContentUri(), row("8", "c.jpg"));
        try (Cursor cursor = resolver.query(StreamStore.Media.getContentUri("7"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            assertEquals("b.jpg", cursor.getString(cursor.getColumnIndex("primary_thumbnail")));
        }
        // The id URI deletes only row 7, leaving row 8.
        assertEquals(1, resolver.delete(StreamStore.Media.getContentUri("7"), null, null));
        assertEquals(1, count(null));
        // The table URI deletes what the where clause picks, and observers hear of it.
        resolver.insert(StreamStore.Media.getContentUri("9"), row("9", "d.jpg"));
        // A where clause that matches nothing deletes nothing.
        assertEquals(0, resolver.delete(StreamStore.Media.getContentUri(), "_id = 'none'", null));
        // Clears recorded notifications so the check below sees only those from the next delete.
        shadowOf(resolver).getNotifiedUris().clear();
        assertEquals(1, resolver.delete(StreamStore.Media.getContentUri(), "_id = ?", new String[]{"9"}));
        assertEquals(StreamStore.Media.getContentUri(), shadowOf(resolver).getNotifiedUris().get(0).uri);
        assertEquals(1, count(null));

        // With the storage flag off, insert returns null, query returns null and delete returns 0.
        Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE = false;
        assertNull(resolver.insert(StreamStore.Media.getContentUri("7"), row("7", "a.jpg")));
        assertNull(resolver.query(StreamStore.Media.getContentUri(), null, null, null, null));
        assertEquals(0, resolver.delete(StreamStore.Media.getContentUri(), null, null));
    }

    /**
     * Builds a posts array: an untyped 1_99 first, then thirty posts 1_0 to 1_29, one day apart
     * from 1550000000. For example, 1_5 is a link created at 1550000000 + 5 × 86400 = 1550432000.
     */
    private File posts(String firstThumbnail) throws Exception {
        StringBuilder json = new StringBuilder("[{\"id\":\"1_99\",\"created_time\":1550000000}");
        for (int i = 0; i < 30; i++) {
            // Types cycle by i mod 3: video, photo, link.
            String type = i % 3 == 0 ? "video" : i % 3 == 1 ? "photo" : "link";
            json.append(",{\"id\":\"1_").append(i).append("\",\"type\":\"").append(type)
                    .append("\",\"created_time\":").append(1550000000 + i * 86400)
                    .append(",\"full_picture\":\"").append(i == 0 ? firstThumbnail : "http://127.0.0.1/p" + i + ".jpg")
                    .append("\",\"source\":\"http://127.0.0.1/v").append(i).append(".mp4\"}");
        }
        File file = File.createTempFile("posts", ".json");
        // The temp file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), json.append("]").toString().getBytes("UTF-8"));
        return file;
    }

    /**
     * A minimal provider row with _id and src_id both set to the given id. source is 4, so these
     * rows count under the "source = 4" selection used elsewhere.
     */
    private static ContentValues row(String id, String thumbnail) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("src_id", id);
        values.put("source", 4);
        values.put("type", 0);
        values.put("primary_thumbnail", thumbnail);
        return values;
    }

    private Cursor query(String selection) {
        return app.getContentResolver().query(StreamStore.Media.getContentUri(), null, selection, null, null);
    }

    /**
     * Rows matching selection, or all rows when it is null; try-with-resources closes the cursor.
     */
    private int count(String selection) {
        try (Cursor cursor = query(selection)) {
            return cursor.getCount();
        }
    }

    /**
     * Needs an exact message match under the FacebookPostsRequest tag.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("FacebookPostsRequest").stream().anyMatch(log -> log.msg.equals(message));
    }

    // Helpers shared with ArchiveScreensTest.

    /** Resets what the app keeps between runs in one process, grants storage as the home screen would, creates the provider. */
    static Application setUpDevice() throws Exception {
        // Called first, before any permission or provider setup.
        DeviceMediaStore.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACCOUNTS is granted as well, so login asks for nothing unless a test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        // The home screen sets this once storage is granted, before the feed can be opened.
        Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE = true;
        DeviceMediaStore.install();
        return app;
    }

    static void tearDownDevice() {
        // Static state would otherwise carry into the next test run in the same process.
        GraphServer.stop();
        AccessToken.setCurrentAccessToken(null);
        Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE = false;
    }

    /** Starts the Graph server on its port, waiting a while if another run on this machine still holds it. */
    static void startGraph(File posts) throws Exception {
        // Retries every 100 ms. When attempt i = 600 fails, after about a minute, the
        // BindException is rethrown; any other exception ends the loop at once.
        for (int i = 0; ; i++) {
            try {
                GraphServer.start(GraphServer.DEFAULT_PORT, posts);
                return;
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    static void logIn(String token) {
        // The token grants user_posts, expires at Long.MAX_VALUE milliseconds so it cannot lapse
        // during a test, and takes now as its refresh time.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "app", "1", Collections.singleton("user_posts"),
                Collections.<String>emptySet(), AccessTokenSource.TEST_USER, new Date(Long.MAX_VALUE), new Date()));
    }

    /** Runs a sync as the system does: binds SyncService and starts the sync through the adapter's binder. */
    static void sync(Account account) throws Exception {
        // A new service is created for each call.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Makes the binder call appear to come from the system uid.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                    }
                }, StreamStore.AUTHORITY, account, new Bundle());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 tries, 50 ms apart and idling after each sleep, about five seconds. The final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
