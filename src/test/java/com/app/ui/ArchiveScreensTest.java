/*
 * Robolectric tests that start the launcher, the import, promotion and Facebook screens, and check
 * which screens open and what lands in the database, preferences and logs. Each test gets its
 * Application from FacebookFeedTest.setUpDevice and is undone by its tearDownDevice. The tests
 * also borrow that class's logIn and waitFor helpers. launch() builds the launcher and drains
 * every intent it started, so each call reports only the screens of its own start, and set() turns
 * classes into names that can be compared with that result.
 */
package com.app.ui;

import static com.app.ui.FacebookFeedTest.logIn;
import static com.app.ui.FacebookFeedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.GalleryItem;
import com.app.common.PromotionsActivity;
import com.app.common.SharedPreferencesController;
import com.app.common.URLThumbnailLoader;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.database.OldDBHelper;
import com.app.fragments.archive.FavItemFragment;
import com.app.launcher.LauncherActivity;
import com.app.service.datasync.AuthenticatorService;
import com.app.service.datasync.provider.StreamStore;
import com.app.ui.archive.FBActivity;
import com.app.ui.archive.FBTestActivity;
import com.app.ui.archive.ImportFavorites;
import com.facebook.AccessToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Job 19: the screens that the launcher now starts (ImportFavorites, PromotionsActivity) and the archive's Facebook screens. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveScreensTest {
    /**
     * Reassigned before every test by setUp, so no state carries over through this field.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Shared device setup, paired with tearDownDevice below.
        app = FacebookFeedTest.setUpDevice();
    }

    @After
    public void tearDown() {
        FacebookFeedTest.tearDownDevice();
    }

    @Test
    public void firstLauncherStartImportsTheOldFavouritesOnce() {
        // The old database holds one favourite and one other gallery item; only the favourite is
        // expected to reach the new database.
        OldDBHelper old = OldDBHelper.getInstance(app);
        old.addFavoriteItem(galleryItem(5, "/sdcard/Movies/old.mp4"));
        old.addGalleryItem(galleryItem(6, "/sdcard/Movies/played.mp4"));

        // contains rather than equals: this only checks that the import screen is among the
        // screens the first start opened.
        assertTrue(launch().contains(ImportFavorites.class.getName()));
        // The import runs while the screen is set up, and the screen finishes itself when it is
        // done.
        Activity activity = Robolectric.buildActivity(ImportFavorites.class).setup().get();
        assertTrue(activity.isFinishing());
        // Label 1 is the favourites collection, so exactly the one old favourite must be listed,
        // with its path kept.
        List<CastItem> favourites = DBHelper.getInstance(app).getAllItemsOfLabel(1);
        assertEquals(1, favourites.size());
        assertEquals("/sdcard/Movies/old.mp4", favourites.get(0).getFilePath());
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(Constants.IS_OLD_FAV_IMPORTED, false));

        // The flag is now set, so a second start opens only the home screen and the import is not
        // repeated.
        assertEquals(set(HomeActivity.class), launch());
    }

    @Test
    public void launcherPromotesFacebookEveryFewStartsWhileLoggedOutAndItsLoginOpensTheFeed() {
        // Marks the import as done so these starts are not sent to ImportFavorites and only the
        // promotion count is tested.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.IS_OLD_FAV_IMPORTED, true).commit();
        // Each start before the SHOW_FB_PROMOTION_AFTER-th opens only the home screen; the start
        // that reaches the count adds the promotion.
        for (int i = 1; i < Constants.SHOW_FB_PROMOTION_AFTER; i++) {
            assertEquals(set(HomeActivity.class), launch());
        }
        assertEquals(set(HomeActivity.class, PromotionsActivity.class), launch());
        // Once logged in, a full cycle of the same number of starts never shows the promotion.
        logIn("token");
        for (int i = 0; i < Constants.SHOW_FB_PROMOTION_AFTER; i++) {
            assertEquals(set(HomeActivity.class), launch());
        }

        // "dont_show" only closes the screen.
        Activity notNow = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
        notNow.findViewById(R.id.dont_show).performClick();
        assertTrue(notNow.isFinishing());
        // A fresh instance is needed because the first one is already finishing.
        Activity promotion = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
        promotion.findViewById(R.id.login).performClick();
        assertEquals(StreamActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(promotion.isFinishing());
    }

    @Test
    public void fbActivityListsTheStoredPostsOfALoggedInUser() throws Exception {
        // The list is read for a logged-in user only, so the token is set before the rows are
        // stored.
        logIn("token");
        ContentValues values = new ContentValues();
        for (String id : new String[]{"1", "2"}) {
            values.put("_id", id);
            values.put("source", 4);
            // Thumbnail URLs point at the loopback address, so no image fetch leaves the machine.
            values.put("primary_thumbnail", "http://127.0.0.1:1/" + id + ".jpg");
            app.getContentResolver().insert(StreamStore.Media.getContentUri(id), values);
        }

        FBActivity activity = Robolectric.buildActivity(FBActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is filled off the main thread, so the test waits until it is set and holds
        // both stored rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.fb_login).getVisibility());
        // RecyclerView creates its row views only after measure and layout. A spec of 0 is
        // UNSPECIFIED, and the layout then gives the list a 480 by 2000 area.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals("DP-Name", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Opening the list as a logged-in user records that the user has logged in to Facebook.
        assertTrue(SharedPreferencesController.getInstance(app).getBoolean(Constants.IS_USER_LOGIN_ALREADY_ON_FB, false));
    }

    /** A row of the archive's Facebook list reused for another post before the first post's image arrives. */
    @Test
    public void aLateThumbnailOfAnEarlierPostLeavesTheRowsImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes an 8 by 8 PNG that the server returns for every path.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        ImageView row = new ImageView(app);
        // The row already shows a 4 by 4 bitmap, and its key tag names the second post while the
        // loader below is keyed to the first.
        Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        row.setImageBitmap(shown);
        row.setTag(R.id.has_default_thumbnail, 0);
        row.setTag(R.id.key_object_thumbnail, "second post");
        URLThumbnailLoader late = new URLThumbnailLoader(row, "http://127.0.0.1:" + server.getAddress().getPort() + "/1.png", "first post");
        late.execute();
        // AsyncTask sets FINISHED only after onPostExecute returns, so the loader's handling of
        // the image has run by the time this wait ends.
        waitFor(() -> late.getStatus() == AsyncTask.Status.FINISHED);
        server.stop(0);
        // The stale image must neither recycle the bitmap on show nor replace it.
        assertFalse(shown.isRecycled());
        assertSame(shown, ((BitmapDrawable) row.getDrawable()).getBitmap());
    }

    @Test
    public void fbTestButtonsLogInSyncAndOpenTheFeed() {
        FBTestActivity activity = Robolectric.buildActivity(FBTestActivity.class).setup().get();
        // "button" logs in, and the token must carry exactly these four permissions.
        activity.findViewById(R.id.button).performClick();
        assertEquals(new HashSet<>(Arrays.asList("user_friends", "user_videos", "user_photos", "user_posts")),
                AccessToken.getCurrentAccessToken().getPermissions());

        Account account = AuthenticatorService.GetAccount(app.getString(R.string.accountType));
        // Reads the sync request count before the click, so the assertion checks for one more
        // request rather than an absolute number.
        int requests = ShadowContentResolver.getStatus(account, StreamStore.AUTHORITY).syncRequests;
        activity.findViewById(R.id.sync).performClick();
        assertEquals(requests + 1, ShadowContentResolver.getStatus(account, StreamStore.AUTHORITY).syncRequests);

        activity.findViewById(R.id.stream).performClick();
        assertEquals(StreamActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fbTestOfALoggedInUserAsksGraphOnlyForPostsSinceTheNewestStored() throws Exception {
        // The Graph stub answers from this JSON file.
        FacebookFeedTest.startGraph(new File("stubs/data/graph-posts.json"));
        logIn("token");
        // The photo of 2 March is the newest post stored: Graph then answers it and the video of 4 March.
        ContentValues values = new ContentValues();
        // created_time is stored in epoch seconds.
        values.put("_id", "100000000000001_2002");
        values.put("source", 4);
        values.put("created_time", Instant.parse("2019-03-02T09:15:00Z").getEpochSecond());
        app.getContentResolver().insert(StreamStore.Media.getContentUri("2"), values);

        // Setting up the screen of a logged-in user is enough to start the Graph query.
        Robolectric.buildActivity(FBTestActivity.class).setup();
        // The test waits for any "Number of posts" line first, so a wrong count fails the exact
        // check below instead of timing out.
        waitFor(() -> ShadowLog.getLogsForTag("FBTestActivity").stream().anyMatch(log -> log.msg.startsWith("Number of posts")));
        assertTrue(ShadowLog.getLogsForTag("FBTestActivity").stream().anyMatch(log -> log.msg.equals("Number of posts = 2")));
    }

    @Test
    public void fbTestLogsThePictureOfEachFriend() {
        FBTestActivity activity = Robolectric.buildActivity(FBTestActivity.class).setup().get();
        // Clears the logs from setup so only parseFriend's lines are compared.
        ShadowLog.clear();
        // The second friend has no picture, so every field in its line is empty; both lines go to
        // the empty tag.
        activity.parseFriend("{\"data\":[{\"id\":\"1\",\"name\":\"Ann\",\"picture\":\"ann.jpg\"},{\"id\":\"2\",\"name\":\"Bob\"}]}");
        assertEquals(Arrays.asList("picture: ann.jpg, type: , source: ", "picture: , type: , source: "),
                ShadowLog.getLogsForTag("").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void favItemsListStaysInStepWithItsAdapterWhenAFavouriteIsToggled() throws Exception {
        // Six favourites from source 3 under label 1.
        for (int i = 0; i < 6; i++) {
            CastItem item = new CastItem("f" + i + ".jpg", "/sdcard/DCIM/f" + i + ".jpg", 0);
            item.setSource(3);
            item.setLabel(1);
            DBHelper.getInstance(app).addCastItem(item);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list view exists for findViewById.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FavItemFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // An exact 480 by 400 area fits only some rows, so scrolling has work to do on an adapter
        // that changes under it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);

        // Tapping the favourite control of the first row takes that item out of favourites and
        // triggers a reload.
        list.getChildAt(0).findViewById(R.id.favoriteContainer).performClick();
        // The reload's list reaches the adapter only on the main thread; until then the emptied list is what it shows.
        Thread.sleep(500);
        assertEquals(0, list.getAdapter().getItemCount());
        // The scroll runs while the adapter is empty; the test then waits for the reload to bring
        // the count to five, and scrolls again over the new rows.
        list.scrollBy(0, 2000);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        list.scrollBy(0, 2000);
        // The database agrees with the list: one of the six favourites was removed.
        assertEquals(5, DBHelper.getInstance(app).getAllItemsOfLabel(1).size());
    }

    /** Starts the launcher as the home screen's icon does and returns the screens it opened. */
    private Set<String> launch() {
        // Only create() runs, which is enough for the launcher to start its screens.
        Robolectric.buildActivity(LauncherActivity.class).create();
        Set<String> started = new HashSet<>();
        // getNextStartedActivity removes each intent it returns and gives null once none are left,
        // so the loop empties the queue for the next launch().
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    /**
     * Class names, so the result can be compared with the strings launch() returns.
     */
    private static Set<String> set(Class<?>... screens) {
        Set<String> names = new HashSet<>();
        for (Class<?> screen : screens) {
            names.add(screen.getName());
        }
        return names;
    }

    /**
     * The file name is the last part of the path and the title is built from the id; for example,
     * 5 and "/sdcard/Movies/old.mp4" give "old.mp4" and "title 5".
     */
    private static GalleryItem galleryItem(int id, String path) {
        GalleryItem item = new GalleryItem();
        item.setId(id);
        item.setFilePath(path);
        item.setFileName(new File(path).getName());
        item.setTitle("title " + id);
        return item;
    }
}
