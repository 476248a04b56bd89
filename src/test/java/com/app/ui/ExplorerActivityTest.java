/*
 * Drives ExplorerActivity under Robolectric over a small folder tree on the emulated external
 * storage. The tests cover the listing order and filter, going into a folder and back, keeping the
 * folder across a rotation, and opening a file. They also cover casting a file and the
 * empty-folder and missing-folder cases. setUp builds the tree before each test, and every test
 * starts the activity through open. names and tap read and click rows that they build fresh from
 * the grid's adapter, so they see what the adapter would show whatever is laid out. tearDown ends
 * the cast session so a session started by one test does not reach the next.
 */
package com.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.app.DeviceMediaStore;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 13: the file explorer, started with the extras that the drawer's openExplorer sends. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {

    /**
     * Root of the test tree, set again in setUp before each test; every path the tests compare
     * against is built from it.
     */
    private File base;

    @Before
    public void setUp() throws Exception {
        DeviceMediaStore.newProcess();
        base = new File(Environment.getExternalStorageDirectory(), "explore");
        // notes.txt is the one file the listing must drop. a.jpg sits at the root so the root
        // holds a file beside the two folders.
        for (String name : new String[]{"Movies/clip.mp4", "Movies/song.mp3", "Movies/notes.txt", "a.jpg"}) {
            File file = new File(base, name);
            // The parent is created for each file; when it already exists, mkdirs just returns
            // false.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // A folder with no children; it also sorts first in the root listing.
        new File(base, "Empty").mkdirs();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never started a session, since only the cast
        // test starts one on the shared session manager.
        sessions().endCurrentSession();
    }

    @Test
    public void browsesFoldersGoesBackAndOpensAFile() {
        // The explorer opens on the tree's root, so Back at the root is expected to finish the
        // activity.
        ActivityController<ExplorerActivity> controller = open(base.getPath());
        ExplorerActivity activity = controller.get();
        // folders first, then the media files; other files are left out
        assertEquals(List.of("Empty", "Movies", "a.jpg"), names(activity));
        assertEquals("Explorer", activity.getSupportActionBar().getTitle().toString());

        // tap idles the main looper, so the new folder is listed before names reads it.
        tap(activity, "Movies");
        assertEquals(List.of("clip.mp4", "song.mp3"), names(activity));
        assertEquals(new File(base, "Movies").getPath(), activity.getSupportActionBar().getSubtitle().toString());

        // a rotation keeps the folder and where Back stops
        controller.recreate();
        // recreate replaces the activity instance, so the reference has to be fetched again.
        activity = controller.get();
        assertEquals(List.of("clip.mp4", "song.mp3"), names(activity));
        // Back from a subfolder goes up one level instead of finishing.
        activity.onBackPressed();
        assertEquals(List.of("Empty", "Movies", "a.jpg"), names(activity));
        assertFalse(activity.isFinishing());

        tap(activity, "a.jpg");
        // Tapping a file, not a folder, starts another screen; the test reads the intent
        // Robolectric recorded instead of running it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelAddRemoveActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new File(base, "a.jpg").getPath(), opened.getStringExtra("filePath"));
        assertEquals(3, opened.getIntExtra("sourceType", -1));
        assertEquals(0, opened.getIntExtra("contentType", -1));

        // Back in the folder the explorer was opened on finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void castsATappedFileToTheConnectedDevice() {
        // With a session active, the tap shows a popup instead of starting a screen as in the
        // first test.
        sessions().startSession();
        ExplorerActivity activity = open(new File(base, "Movies").getPath()).get();

        tap(activity, "clip.mp4");
        // the cast popup: pick "Add to queue"
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content may be the ListView itself or a container holding it as its first
        // child; both shapes are accepted.
        ListView popup = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        // Items are matched by menu id, not position, so the order of entries in the popup does
        // not matter.
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == R.id.action_add_to_queue) {
                popup.performItemClick(null, i, i);
            }
        }

        // The queue is read back from the current session's remote media client status.
        List<MediaQueueItem> queue = sessions().getCurrentCastSession().getRemoteMediaClient().getMediaStatus().getQueueItems();
        assertEquals(1, queue.size());
        String url = queue.get(0).getMedia().getContentId();
        // The media URL must carry source=video and the file path with each slash replaced by the
        // literal PATH_SEPRETOR. The URL is the assertion message, so a failure prints it.
        assertTrue(url, url.contains("source=video&path=" + new File(base, "Movies/clip.mp4").getPath().replace("/", "PATH_SEPRETOR")));
    }

    @Test
    public void showsTheEmptyFolderMessageAndClosesOnAMissingFolder() {
        ExplorerActivity activity = open(base.getPath()).get();
        // Opening Empty lists nothing, so the activity shows its message view instead.
        tap(activity, "Empty");
        TextView message = activity.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("This folder is empty.", message.getText().toString());
        // The grid is hidden while the empty message shows.
        assertEquals(View.GONE, activity.findViewById(R.id.privateFilesGridView).getVisibility());

        // This folder was never created: the activity finishes during setup and shows a toast.
        ExplorerActivity missing = open(new File(base, "gone").getPath()).get();
        assertTrue(missing.isFinishing());
        assertEquals("Make sure your SD card is mounted properly.", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------------

    private static ActivityController<ExplorerActivity> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExplorerActivity.class);
        // Every test passes showContentOption 2; only the folder path differs.
        intent.putExtra("showContentOption", 2);
        intent.putExtra("shownDirPath", path);
        // setup runs the activity through create, start, resume and visible, so the listing is in
        // place on return.
        return Robolectric.buildActivity(ExplorerActivity.class, intent).setup();
    }

    private static SessionManager sessions() {
        // The shared CastContext gives the same session manager to every test in the run, which is
        // why tearDown ends its session.
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    private static List<View> rows(ExplorerActivity activity) {
        GridView grid = activity.findViewById(R.id.privateFilesGridView);
        List<View> rows = new ArrayList<>();
        // With no adapter the loop does not run and an empty list is returned.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Passing no recycled view makes the adapter build a new row for each position.
            rows.add(grid.getAdapter().getView(i, null, grid));
        }
        return rows;
    }

    private static List<String> names(ExplorerActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(((TextView) row.findViewById(R.id.fileName)).getText().toString());
        }
        return names;
    }

    private static void tap(ExplorerActivity activity, String name) {
        for (View row : rows(activity)) {
            if (((TextView) row.findViewById(R.id.fileName)).getText().toString().equals(name)) {
                row.performClick();
                // Idles the main looper so work the click posted finishes before the caller
                // checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test with the row's name instead of doing nothing.
        throw new AssertionError("no row " + name);
    }
}
