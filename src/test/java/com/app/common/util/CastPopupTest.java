/*
 * Robolectric tests that drive the cast popup menu on a file item, cast on open, the favourite
 * star and a screen's cast button, then read what the cast session's queue holds. setUp clears the
 * app's singletons, turns premium on and writes five empty files into a Movies folder on external
 * storage. Most tests open ExplorerActivity on that folder, start a session through the
 * SessionManager, open a popup with CastUtil.showPopup and tap entries through popupList,
 * popupTitles and clickPopupItem, which read the latest PopupWindow. queueTitles and current read
 * the result back from the current session's RemoteMediaClient. tearDown ends the session and
 * clears the singletons again, so the next test starts disconnected.
 */
package com.app.common.util;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.DeviceMediaStore;
import com.app.cast.CCManager;
import com.app.common.CastItem;
import com.app.fragments.GalleryVideoFragment;
import com.app.database.DBHelper;
import com.app.ui.ExplorerActivity;
import com.app.ui.GalleryActivity;
import com.app.ui.LabelAddRemoveActivity;
import com.app.ui.R;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.sample.cast.refplayer.expandedcontrols.ExpandedControlsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 7 and 11: the cast popup on an item, cast on open, the favourite toggle; CastBaseActivity's cast button. */
@RunWith(RobolectricTestRunner.class)
public class CastPopupTest {
    private Application app;
    /**
     * The shared CastContext's session manager: startSession stands for connecting to a device,
     * and endCurrentSession for dropping it.
     */
    private SessionManager sessions;
    /**
     * The Movies folder holding the test files; item() and the explorer's "shownDirPath" extra
     * both point at it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so screens that check storage permissions find
        // them granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Clears singletons left by an earlier test before this test touches DBHelper, preferences
        // or the queue.
        DeviceMediaStore.newProcess();
        Constants.isPremiumVersion = true; // no ads: AdMob only fails a minute later offline
        sessions = CastContext.getSharedInstance(app).getSessionManager();
        dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        // The files are empty because only their names matter; the grid positions used later
        // follow the order given at the first grid tap.
        for (String name : new String[]{"clip.mp4", "a.mp4", "b.mp4", "c.mp4", "cat.jpg"}) {
            new FileOutputStream(new File(dir, name)).close();
        }
    }

    @After
    public void tearDown() throws Exception {
        // Ends any session a test started, so a later test, such as the one that asserts a
        // disconnected state, begins with no session.
        sessions.endCurrentSession();
        DeviceMediaStore.newProcess();
    }

    @Test
    public void addToQueueFromTheExplorerReachesTheDevice() {
        // The explorer's toolbar "Cast" entry starts the session, so no explicit startSession is
        // needed here.
        Activity explorer = explorer();
        clickText(explorer.findViewById(R.id.toolbar), "Cast");
        GridView grid = explorer.findViewById(R.id.privateFilesGridView);
        grid.getChildAt(4).findViewById(R.id.menu).performClick(); // a.mp4 b.mp4 c.mp4 cat.jpg clip.mp4
        clickPopupItem("Add to queue");

        List<MediaQueueItem> queue = device().getMediaStatus().getQueueItems();
        assertEquals(1, queue.size());
        // The content id encodes the file path with each "/" replaced by the literal
        // PATH_SEPRETOR, so the expected path is built the same way.
        String path = new File(dir, "clip.mp4").getAbsolutePath().replace("/", "PATH_SEPRETOR");
        // The actual id is passed as the failure message so a mismatch shows it; the pattern
        // accepts any dotted numeric host and any numeric time, with port 4325 and source=video
        // fixed.
        assertTrue(queue.get(0).getMedia().getContentId(), queue.get(0).getMedia().getContentId()
                .matches("http://[0-9.]+:4325\\?source=video&path=" + path + "&time=[0-9]+"));
    }

    @Test
    public void popupMenuFollowsConnectionItemTypeAndQueue() {
        Activity activity = explorer();
        View anchor = activity.findViewById(R.id.toolbar);
        // The last argument asks for a favourites entry, as comparing the entries for false and
        // true below shows.
        CastUtil.showPopup(activity, null, anchor, item("cat.jpg", 0, 1), true);
        // popupList returns null when no popup is showing, so while disconnected showPopup opens
        // nothing.
        assertNull("no popup while disconnected", popupList());
        assertFalse(CCManager.getInstance(app).isConnected(app));

        sessions.startSession();
        assertTrue(CCManager.getInstance(app).isConnected(app));
        CastUtil.showPopup(activity, null, anchor, item("cat.jpg", 0, 1), false);
        assertEquals(asList("Cast image", "Collections"), popupTitles());
        CastUtil.showPopup(activity, null, anchor, item("cat.jpg", 0, 1), true);
        // Type 0 (image) gives "Cast image"; the favourites flag adds "Add to favourites" between
        // it and "Collections".
        assertEquals(asList("Cast image", "Add to favourites", "Collections"), popupTitles());
        clickPopupItem("Add to favourites");
        // Adding from the popup stores the item in label 1 with an empty JSON string.
        assertEquals("", DBHelper.getInstance(app).getAllItemsOfLabel(1).get(0).getJson());
        // Source 4 with the favourite flag set lists "Remove from favourites" and no
        // "Collections"; with the queue still empty there is no "Play next".
        CastItem facebookFavourite = item("a.mp4", 1, 4);
        facebookFavourite.setFavorite(true);
        CastUtil.showPopup(activity, null, anchor, facebookFavourite, true);
        assertEquals("empty queue", asList("Play now", "Add to queue", "Remove from favourites"), popupTitles());

        // Queueing a.mp4 makes the queue live, which is what makes "Play next" appear for b.mp4
        // below.
        popup(activity, "a.mp4", "Add to queue");
        CastUtil.showPopup(activity, null, anchor, item("b.mp4", 1, 1), false);
        assertEquals("live queue", asList("Play now", "Play next", "Add to queue", "Collections"), popupTitles());
    }

    @Test
    public void queueActionsOnALiveQueue() {
        Activity activity = explorer();
        sessions.startSession();
        popup(activity, "a.mp4", "Add to queue");
        popup(activity, "b.mp4", "Add to queue");
        assertEquals("Item added to the queue", ShadowToast.getTextOfLatestToast());
        // "Play next" inserts c.mp4 right after the current item a.mp4, ahead of b.mp4, giving a,
        // c, b.
        popup(activity, "c.mp4", "Play next");
        assertEquals("Item will play next", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("a.mp4", "c.mp4", "b.mp4"), queueTitles());
        assertEquals("a.mp4", current());

        // "Play now" puts clip.mp4 at the front, makes it current, and starts the expanded
        // controls screen.
        popup(activity, "clip.mp4", "Play now");
        assertEquals(asList("clip.mp4", "a.mp4", "c.mp4", "b.mp4"), queueTitles());
        assertEquals("clip.mp4", current());
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "Cast image" replaces the whole queue with the image alone.
        popup(activity, "cat.jpg", "Cast image");
        assertEquals(asList("cat.jpg"), queueTitles());
        popup(activity, "a.mp4", "Play next"); // the current item is the last one: appended
        assertEquals(asList("cat.jpg", "a.mp4"), queueTitles());
        assertEquals("cat.jpg", current());
    }

    @Test
    public void aDetachedQueueIsSentAgainWithTheNewItemPlaying() {
        Activity activity = explorer();
        sessions.startSession();
        popup(activity, "a.mp4", "Add to queue");
        popup(activity, "b.mp4", "Add to queue");
        sessions.endCurrentSession();
        sessions.startSession(); // a new device session: the queue seen before is kept, detached

        // After the new session the popup lists the same entries as for an empty queue: no "Play
        // next".
        CastUtil.showPopup(activity, null, activity.findViewById(R.id.toolbar), item("c.mp4", 1, 1), false);
        assertEquals(asList("Play now", "Add to queue", "Collections"), popupTitles());
        clickPopupItem("Add to queue");
        // The old items a and b are sent again with c.mp4 appended, and c.mp4 is the one playing.
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), queueTitles());
        assertEquals("c.mp4", current());
    }

    @Test
    public void castOnOpenLoadsTheItemOnlyIntoAnEmptyQueue() {
        Activity activity = explorer();
        CastUtil.directCastItem(activity, item("a.mp4", 1, 1)); // disconnected: nothing to do
        sessions.startSession();
        // On a connected session with an empty queue, "Collections" both loads a.mp4 into the
        // queue and opens LabelAddRemoveActivity with the file's path.
        popup(activity, "a.mp4", "Collections");
        assertEquals(asList("a.mp4"), queueTitles());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelAddRemoveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new File(dir, "a.mp4").getAbsolutePath(), opened.getStringExtra("filePath"));

        // With a.mp4 already queued, casting on open leaves the queue as it was.
        CastUtil.directCastItem(activity, item("b.mp4", 1, 1));
        assertEquals(asList("a.mp4"), queueTitles());
    }

    @Test
    public void folderAndCollectionItemsCast() {
        Activity explorer = explorer();
        sessions.startSession();
        GridView grid = explorer.findViewById(R.id.privateFilesGridView);
        grid.getChildAt(0).findViewById(R.id.menu).performClick(); // a.mp4, a folder item: its item screen casts it
        clickPopupItem("Collections");
        // Under Robolectric the item screen is only recorded as started; the a.mp4 queue entry
        // comes from the "Collections" tap itself.
        assertEquals(LabelAddRemoveActivity.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
        // A source 2 item's "Add to queue" appends after a.mp4.
        CastUtil.showPopup(explorer, null, explorer.findViewById(R.id.toolbar), item("b.mp4", 1, 2), false);
        clickPopupItem("Add to queue");
        assertEquals(asList("a.mp4", "b.mp4"), queueTitles());
    }

    @Test
    public void castButtonConnectsAndDisconnectsTheScreen() {
        Intent intent = new Intent(app, LabelAddRemoveActivity.class)
                .putExtra("filePath", new File(dir, "a.mp4").getAbsolutePath()).putExtra("contentType", 1);
        Activity screen = Robolectric.buildActivity(LabelAddRemoveActivity.class, intent).setup().get();
        View menu = screen.findViewById(R.id.menu);
        ImageView fab = screen.findViewById(R.id.fab);
        // The menu view stays hidden while no session is connected.
        assertEquals(View.GONE, menu.getVisibility());

        clickText(screen.findViewById(R.id.toolbar), "Cast");
        assertEquals(View.VISIBLE, menu.getVisibility());
        // getCreatedFromResId tells which drawable resource the fab shows: the media route icon
        // once connected.
        assertEquals(R.drawable.mr_ic_media_route_off_holo_dark, shadowOf(fab.getDrawable()).getCreatedFromResId());

        // "Stop casting" ends the session; the menu hides and the fab goes back to the play icon.
        clickText(screen.findViewById(R.id.toolbar), "Stop casting");
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(R.drawable.ic_action_av_play, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void favouriteStarAddsToLabelOneAndBack() throws Exception {
        // Installs the app's provider and an empty media store; the one video row has a duration
        // of 65000 ms.
        DeviceMediaStore media = DeviceMediaStore.install();
        String path = new File(dir, "a.mp4").getAbsolutePath();
        media.add("video", "_data", path, "title", "a", "_display_name", "a.mp4", "bucket_display_name", "Movies",
                "bucket_id", "1", "duration", "65000");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ((ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Polls up to 100 times at 50 ms (about 5 s) until the video fragment's list has rows: the
        // sleep gives other threads time, and idling runs what they posted to the main looper.
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            // The fragments are searched on every pass because the pager may create the video
            // fragment only after the page change.
            for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GalleryVideoFragment) {
                    list = fragment.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        // If polling ran out with no list, this line throws and the test fails.
        View row = list.getChildAt(0);
        ImageView star = row.findViewById(R.id.favoriteImageView);

        // The first tap stores the row in label 1; its JSON holds the duration as mm:ss, so 65000
        // ms becomes 65 s, that is "01:05".
        row.findViewById(R.id.favoriteContainer).performClick();
        CastItem stored = DBHelper.getInstance(app).getAllItemsOfLabel(1).get(0);
        assertEquals(path, stored.getFilePath());
        assertEquals("{\"duration\":\"01:05\"}", stored.getJson());
        assertEquals(R.drawable.ic_action_toggle_star, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A second tap removes the path from label 1 and the star returns to the outline.
        row.findViewById(R.id.favoriteContainer).performClick();
        assertFalse(DBHelper.getInstance(app).itemExistInLabel(path, 1));
        assertEquals(R.drawable.ic_action_toggle_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());

        CastItem notStored = item("b.mp4", 1, 1);
        notStored.setFavorite(true);
        CastUtil.onUpdateFav(gallery, row, notStored); // nothing in label 1 to remove: stays marked
        assertTrue(notStored.isFavorite());
        assertEquals(R.drawable.ic_action_toggle_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /**
     * setup() runs the activity through create, start and resume, so the grid and toolbar exist on
     * return.
     */
    private Activity explorer() {
        Intent intent = new Intent(app, ExplorerActivity.class).putExtra("shownDirPath", dir.getAbsolutePath());
        return Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
    }

    /**
     * type 0 is used for images and 1 for videos; "00:10" and 1 are passed to the constructor
     * unchanged for every item.
     */
    private CastItem item(String name, int type, int source) {
        CastItem item = new CastItem(name, "Movies", new File(dir, name).getAbsolutePath(), "00:10", 1);
        item.setType(type);
        item.setSource(source);
        return item;
    }

    /** Opens the popup of a gallery item on the explorer's toolbar and picks an action, as a user does. */
    private void popup(Activity activity, String name, String action) {
        // The type follows the extension (".jpg" gives 0, else 1), the source is 1 and no
        // favourites entry is asked for.
        CastUtil.showPopup(activity, null, activity.findViewById(R.id.toolbar), item(name, name.endsWith(".jpg") ? 0 : 1, 1), false);
        clickPopupItem(action);
    }

    /**
     * Throws NullPointerException when no session is current, so it is only called after a session
     * has started.
     */
    private RemoteMediaClient device() {
        return sessions.getCurrentCastSession().getRemoteMediaClient();
    }

    /**
     * Titles come from each queue item's KEY_TITLE metadata, in queue order.
     */
    private List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        for (MediaQueueItem item : device().getMediaStatus().getQueueItems()) {
            titles.add(item.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        return titles;
    }

    private String current() {
        // The loaded media's title, which names the item the device is playing.
        return device().getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE);
    }

    private static void clickText(View root, String text) {
        // Idles before searching so pending layout and menu work has run; FIND_VIEWS_WITH_TEXT
        // matches by case-insensitive substring, so the loop keeps only exact matches: "Cast" does
        // not click "Stop casting".
        shadowOf(getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        // Idles again so work the click posted has run before the caller checks the result.
        shadowOf(getMainLooper()).idle();
    }

    private static ListView popupList() {
        shadowOf(getMainLooper()).idle();
        // The shadow application remembers the latest PopupWindow; a dismissed one counts as no
        // popup.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (window == null || !window.isShowing()) {
            return null;
        }
        View content = window.getContentView();
        // Descends through first children until it reaches the ListView holding the menu entries.
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    private static List<String> popupTitles() {
        ListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter entry is a MenuItem, so its title is the text the user sees.
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Taps the popup's entry: the popup's list hands the tap to the listener the app set. */
    private static void clickPopupItem(String title) {
        // A missing title gives -1 and fails with the title as the message.
        int position = popupTitles().indexOf(title);
        assertTrue(title, position >= 0);
        // Passing a null view and id 0 is enough here, since the app's listener only gets the
        // position.
        popupList().performItemClick(null, position, 0);
        shadowOf(getMainLooper()).idle();
    }
}
