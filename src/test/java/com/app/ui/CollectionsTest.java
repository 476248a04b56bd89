/*
 * Robolectric tests of the item screen, the collections screen and a collection's items screen,
 * run on a tall configuration. Each test resets DeviceMediaStore, grants storage permissions,
 * shares the DBHelper singleton and records the message of every local sync broadcast in the order
 * it arrives. Helpers create files, store items, search view trees by type and text, answer
 * dialogs and build screens. Most steps end by idling the main looper so posted work has run
 * before the test asserts. tearDown ends any cast session a test started.
 */
package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.DeviceMediaStore;
import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 9 (item screen), 10 (collections screen) and 12 (a collection's items screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CollectionsTest {
    private Application app;
    private DBHelper db;
    /**
     * Messages in arrival order; tests assert on a position, so the count and order of broadcasts
     * matter.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceMediaStore.newProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        db = DBHelper.getInstance(app);
        // A new receiver for each test, listening only for SYNC_BROADCAST and keeping only its
        // message extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra(Constants.SYNC_BROADCAST_MESSAGE));
            }
        }, new IntentFilter(Constants.SYNC_BROADCAST));
    }

    @After
    public void tearDown() {
        // The shared CastContext lives across tests, so a session left open would make the next
        // screen behave as connected.
        CastContext.getSharedInstance(app).getSessionManager().endCurrentSession();
    }

    private static void idle() {
        // Runs all the work queued on the main thread, such as posted UI updates and dialog
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String name) throws Exception {
        // Makes an empty file under external storage's Movies, creating the folder as needed.
        // createNewFile leaves an existing file alone, so a repeated name is harmless.
        File f = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * Stores the item with source 1 in the collection given by label; the file does not have to
     * exist.
     */
    private CastItem stored(File f, int type, int label) {
        CastItem item = new CastItem();
        item.setFilePath(f.getPath());
        item.setFileName(f.getName());
        item.setType(type);
        item.setSource(1);
        item.setLabel(label);
        db.addCastItem(item);
        return item;
    }

    /**
     * Depth-first search that returns the first view of the type. When text is given, the view
     * must also be a TextView showing exactly that text, which lets a CheckBox be found by its
     * label. Returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || (root instanceof TextView && ((TextView) root).getText().toString().equals(text)))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void answer(Dialog dialog, String name) {
        // The first EditText in the dialog gets the name; pass null for a dialog without one, such
        // as a confirmation.
        if (name != null) find(dialog.getWindow().getDecorView(), EditText.class, null).setText(name);
        // Screens use both the framework and the support AlertDialog, and each has its own
        // getButton, so the cast must match the dialog's class.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    private Activity itemScreen(File f, int type) {
        // contentType is the item's type (1 for video) and sourceType 1 matches the source of
        // stored().
        Intent intent = new Intent(app, LabelAddRemoveActivity.class)
                .putExtra("contentType", type).putExtra("sourceType", 1)
                .putExtra("filePath", f.getPath()).putExtra("fileTitle", f.getName());
        Activity activity = Robolectric.buildActivity(LabelAddRemoveActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private List<String> labelNames() {
        List<String> names = new ArrayList<>();
        // Names in the order getAllLabel returns them, which the string comparisons depend on.
        for (DBLabel l : db.getAllLabel()) names.add(l.getName());
        return names;
    }

    // Job 9: ticking a collection stores the item in it, unticking takes it out, Back tells the bands.
    @Test
    public void itemScreenTicksAndUnticksCollections() throws Exception {
        File video = file("trip.mp4");
        Activity activity = itemScreen(video, 1);
        GridView grid = activity.findViewById(R.id.labelGridView);
        // The checkbox is found by its collection name.
        CheckBox favourites = find(grid, CheckBox.class, "Favourites");

        favourites.performClick();
        assertTrue(db.itemExistInLabel(video.getPath(), 1));
        favourites.performClick();
        assertFalse(db.itemExistInLabel(video.getPath(), 1));

        // Back records in preferences that the labels changed and broadcasts LABEL_NAME_UPDATED.
        activity.onBackPressed();
        idle();
        assertEquals("1", SharedPreferencesController.getInstance(app).getValueFromShPreferences("userHasChangeLabels", ""));
        assertEquals(Constants.LABEL_NAME_UPDATED, broadcasts.get(0));
    }

    // Job 9: the add_collection dialog creates a collection that shows at once; blank and duplicate names are refused.
    @Test
    public void itemScreenCreatesCollection() throws Exception {
        Activity activity = itemScreen(file("trip.mp4"), 1);
        // Three tries in turn: a blank name and " FAVOURITES " are both refused, the second
        // because a trimmed, case-insensitive match finds the existing collection; only "Road
        // trip" is stored.
        for (String name : new String[]{"  ", " FAVOURITES ", "Road trip"}) {
            activity.findViewById(R.id.add_collection).performClick();
            answer(ShadowAlertDialog.getLatestAlertDialog(), name);
        }
        assertEquals("[Favourites, Road trip]", labelNames().toString());
        assertNotNull(find(activity.findViewById(R.id.labelGridView), CheckBox.class, "Road trip"));
        assertEquals("'Road trip' " + activity.getString(R.string.collections) + " created successfully.", ShadowToast.getTextOfLatestToast());
    }

    // Job 9: the play button opens the file in a viewer (or says there is none); once connected it offers the cast popup.
    @Test
    public void itemScreenPlayOpensFileOrCasts() throws Exception {
        File video = file("trip.mp4");
        Activity activity = itemScreen(video, 1);
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        // With no app that handles the view intent, nothing is started and a toast says so.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No appropriate application found"));

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/*");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        // Registers a viewer for exactly this ACTION_VIEW intent, so the next tap starts it;
        // filterEquals compares action, data and type, not extras.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, viewer);
        fab.performClick();
        assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));

        // Once a session starts, the screen shows its menu, and the same tap opens the cast popup
        // instead of a viewer.
        CastContext.getSharedInstance(app).getSessionManager().startSession();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        fab.performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(find(popup.getContentView(), TextView.class, "Play now"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Activity collectionsScreen() {
        Activity activity = Robolectric.buildActivity(LabelActivity.class).setup().get();
        idle();
        return activity;
    }

    private View band(Activity activity, String name) {
        RecyclerView bands = activity.findViewById(R.id.labels_recyclerview);
        TextView title = find(bands, TextView.class, name);
        // The band is the title's grandparent, so this depends on the nesting in the band layout;
        // it returns null when no band has that title.
        return title == null ? null : (View) title.getParent().getParent();
    }

    private static void click(View band, int id) {
        band.findViewById(id).performClick();
        idle();
    }

    // Job 10: create from the menu, rename with edit_collection, delete with delete_collection and its confirm dialog.
    @Test
    public void collectionsScreenCreatesRenamesAndDeletes() throws Exception {
        Activity activity = collectionsScreen();
        // The name is stored with its first letter capitalised: "road trip" becomes "Road trip".
        shadowOf(activity).clickMenuItem(R.id.menu_new_label);
        answer(ShadowDialog.getLatestDialog(), "road trip");
        assertEquals("[Favourites, Road trip]", labelNames().toString());
        assertEquals(Constants.LABEL_NAME_UPDATED, broadcasts.get(0));

        click(band(activity, "Road trip"), R.id.edit_collection);
        answer(ShadowDialog.getLatestDialog(), "holidays");
        // A rename keeps the same capitalisation rule.
        assertEquals("[Favourites, Holidays]", labelNames().toString());
        View holidays = band(activity, "Holidays");
        assertNotNull(holidays);

        // The renamed collection is second in getAllLabel order, and an item is stored in it so
        // the delete can be shown to empty it.
        int id = db.getAllLabel().get(1).getId();
        stored(file("trip.mp4"), 1, id);
        click(holidays, R.id.delete_collection);
        // The confirmation has no text field, so only the positive button is pressed.
        answer(ShadowDialog.getLatestDialog(), null);
        assertEquals("[Favourites]", labelNames().toString());
        assertTrue(db.getAllItemsOfLabel(id).isEmpty());
        // Index 2, because the create and the rename each broadcast first.
        assertEquals(Constants.LABEL_REMOVED, broadcasts.get(2));
        assertNull(band(activity, "Holidays"));
    }

    // Job 10 rules: favourites is reserved (no rename, no delete); a taken name is refused.
    @Test
    public void collectionsScreenRefusesReservedAndTakenNames() throws Exception {
        // A second collection that can be renamed; -1 is passed to DBLabel as given.
        db.addLabel(new DBLabel("Work", -1));
        Activity activity = collectionsScreen();
        View favourites = band(activity, "Favourites");
        // Keeps the latest dialog so the test can show that neither refused action opens a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(favourites, R.id.edit_collection);
        assertEquals("Favourites is reserved item and can't be editied.", ShadowToast.getTextOfLatestToast());
        click(favourites, R.id.delete_collection);
        assertEquals("Favourites is reserved item and can't be deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());

        click(band(activity, "Work"), R.id.edit_collection);
        // Renaming to another collection's name, in any case, changes nothing and broadcasts
        // nothing.
        answer(ShadowDialog.getLatestDialog(), "favourites");
        assertEquals("[Favourites, Work]", labelNames().toString());
        assertTrue(broadcasts.isEmpty());
    }

    // Job 10: open_all_collection starts the collection's items screen.
    @Test
    public void collectionsScreenOpensCollection() throws Exception {
        Activity activity = collectionsScreen();
        click(band(activity, "Favourites"), R.id.open_all_collection);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelItemsAddRemoveActivity.class.getName(), next.getComponent().getClassName());
        // The extras that the items screen reads: the collection's id (1 for Favourites) and its
        // name.
        assertEquals(1, next.getIntExtra("labelId", -1));
        assertEquals("Favourites", next.getStringExtra("labelName"));
    }

    // Job 10: play all shows only while connected and queues the collection's videos and music on the device.
    @Test
    public void collectionsScreenPlaysAllOnCastDevice() throws Exception {
        // A video, an audio file, an image and a path that does not exist, all in Favourites.
        stored(file("trip.mp4"), 1, 1);
        stored(file("song.mp3"), 2, 1);
        stored(file("cat.jpg"), 0, 1);
        stored(new File("/gone/old.mp4"), 1, 1);
        Activity activity = collectionsScreen();
        assertEquals(View.GONE, band(activity, "Favourites").findViewById(R.id.play_all_collection).getVisibility());

        SessionManager sessions = CastContext.getSharedInstance(app).getSessionManager();
        sessions.startSession();
        // A new screen is built because the first one was laid out before the session existed.
        View play = band(collectionsScreen(), "Favourites").findViewById(R.id.play_all_collection);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        idle();
        List<MediaQueueItem> queue = sessions.getCurrentCastSession().getRemoteMediaClient().getMediaStatus().getQueueItems();
        // Only the video and the song are queued, in the order they were stored. The image is left
        // out with a toast, and the missing file is left out too.
        assertEquals(2, queue.size());
        assertTrue(queue.get(0).getMedia().getContentId().contains("trip.mp4"));
        assertTrue(queue.get(1).getMedia().getContentId().contains("song.mp3"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Images can't play as playlist"));
    }

    // Jobs 9 and 12: a screen started without its file or collection closes.
    @Test
    public void screensWithoutTheirSubjectClose() {
        // An empty file path closes the item screen with a toast; the items screen closes without
        // any extras at all.
        Activity item = Robolectric.buildActivity(LabelAddRemoveActivity.class, new Intent().putExtra("filePath", "")).setup().get();
        assertTrue(item.isFinishing());
        assertEquals("Fail to load file, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(Robolectric.buildActivity(LabelItemsAddRemoveActivity.class).setup().get().isFinishing());
    }

    // Jobs 10 and 12: items removed on the items screen are gone from the collections screen when it comes back.
    @Test
    public void collectionsScreenReloadsAfterItemsScreen() throws Exception {
        stored(file("trip.mp4"), 1, 1);
        ActivityController<LabelActivity> screen = Robolectric.buildActivity(LabelActivity.class).setup();
        idle();
        // The "empty" view is hidden while the collection holds an item.
        View empty = band(screen.get(), "Favourites").findViewById(R.id.empty_collection_container);
        assertEquals(View.GONE, empty.getVisibility());
        // Stopping the screen lets the later restart and resume refresh it, as returning from the
        // items screen does.
        screen.pause().stop();

        Intent intent = new Intent(app, LabelItemsAddRemoveActivity.class).putExtra("labelId", 1).putExtra("labelName", "Favourites");
        Activity items = Robolectric.buildActivity(LabelItemsAddRemoveActivity.class, intent).setup().get();
        idle();
        // The only checkbox is the stored item's; clicking it unticks it, and Done removes the
        // item.
        find(items.findViewById(R.id.labelGridView), CheckBox.class, null).performClick();
        items.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        idle();

        screen.restart().resume();
        idle();
        // After resume, the band has reloaded and shows the collection as empty.
        assertEquals(View.VISIBLE, band(screen.get(), "Favourites").findViewById(R.id.empty_collection_container).getVisibility());
    }

    // Job 12: unticked items leave the collection on Done; missing files are not listed.
    @Test
    public void itemsScreenDoneRemovesUntickedItems() throws Exception {
        File keep = file("keep.mp4");
        File drop = file("drop.mp4");
        stored(keep, 1, 1);
        stored(drop, 1, 1);
        // The third item's file does not exist, so the grid lists only two.
        stored(new File("/gone/old.mp4"), 1, 1);
        Intent intent = new Intent(app, LabelItemsAddRemoveActivity.class).putExtra("labelId", 1).putExtra("labelName", "Favourites");
        Activity activity = Robolectric.buildActivity(LabelItemsAddRemoveActivity.class, intent).setup().get();
        idle();
        GridView grid = activity.findViewById(R.id.labelGridView);
        assertEquals(2, grid.getAdapter().getCount());

        // The row is the parent of the title showing the file name, and it holds that item's
        // checkbox.
        View row = (View) find(grid, TextView.class, "drop.mp4").getParent();
        row.findViewById(R.id.checkBox).performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        idle();
        // Done closes the screen, removes only the unticked item and broadcasts LABEL_REMOVED.
        assertTrue(activity.isFinishing());
        assertFalse(db.itemExistInLabel(drop.getPath(), 1));
        assertTrue(db.itemExistInLabel(keep.getPath(), 1));
        assertEquals(Constants.LABEL_REMOVED, broadcasts.get(0));
    }
}
