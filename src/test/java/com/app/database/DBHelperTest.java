/*
 * Robolectric tests of DBHelper: the first-use copy and upgrade of a bundled database file, case-
 * and space-insensitive label names, and label membership of items by file path. Each test starts
 * after DeviceMediaStore.newProcess clears the helper and preference singletons, and reopen does
 * the same mid-test, so DBHelper.getInstance builds a new helper against the file on disk as a
 * restarted app would. dbFile is where the copy lands: external storage, then the app_db_path
 * string, then "database.sqlite".
 */
package com.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;

import com.app.DeviceMediaStore;
import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.common.SharedPreferencesController;
import com.app.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The database rules that the collection jobs (9, 10, 12) rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private Application app;
    private File dbFile;

    @Before
    public void setUp() throws Exception {
        DeviceMediaStore.newProcess();
        app = RuntimeEnvironment.getApplication();
        // The path built from the app_db_path resource with "database.sqlite" appended, under
        // external storage.
        dbFile = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_db_path) + "database.sqlite");
    }

    private DBHelper reopen() throws Exception {
        // Clearing the singletons first makes getInstance open the stored file again instead of
        // returning the helper already in memory.
        DeviceMediaStore.newProcess();
        return DBHelper.getInstance(app);
    }

    /**
     * Type 1 and source 1 for every item; only the path, name and label vary.
     */
    private static CastItem item(String path, int label) {
        CastItem item = new CastItem();
        item.setFilePath(path);
        item.setFileName(new File(path).getName());
        item.setType(1);
        item.setSource(1);
        item.setLabel(label);
        return item;
    }

    @Test
    public void firstUseCopiesBundledDatabaseAndUpgradesIt() throws Exception {
        assertFalse(dbFile.exists());
        DBHelper db = DBHelper.getInstance(app);
        assertTrue(dbFile.exists());
        // The copy sets "isDatabaseCopied" to "yes" in the preferences; "no" is the default when
        // the key is absent.
        assertEquals("yes", SharedPreferencesController.getInstance(app).getValueFromShPreferences("isDatabaseCopied", "no"));
        // The bundled file is upgraded at open, so the version read back is 7.
        assertEquals(7, db.getDatabase().getVersion());
        // The copied database's first label is the reserved "Favourites" with id 1.
        DBLabel favourites = db.getAllLabel().get(0);
        assertEquals(1, favourites.getId());
        assertEquals("Favourites", favourites.getName());
        assertEquals(1, favourites.getReserved());
        // version 7 adds source_id to CastItem (Facebook items are found by it); the upgrade makes the stream table
        CastItem post = item("https://example.invalid/v.mp4", 1);
        post.setSource(4);
        post.setSourceId("post_1");
        db.addCastItem(post);
        // The stored post is found again by its source id, in one label.
        assertEquals(1, db.findAllLabelsIdsBySourceId("post_1").size());
        Cursor c = db.getDatabase().rawQuery("SELECT * FROM stream", null);
        // The upgrade creates the stream table with a created_time column.
        assertTrue(c.getColumnIndex("created_time") >= 0);
        c.close();

        // a later start keeps the stored data
        db.addLabel(new DBLabel("Work", -1));
        db = reopen();
        assertEquals(2, db.getAllLabel().size());
        assertEquals(7, db.getDatabase().getVersion());

        // a copy lost from storage is made again even though the preferences say it was copied
        db.closeDB();
        assertTrue(dbFile.delete());
        db = reopen();
        // The new copy holds only the bundled Favourites label again.
        assertEquals(1, db.getAllLabel().size());
    }

    // storage that can't take the copy, or a database that won't open, fails at once and is tried again next time
    @Test
    public void failedCopyOrOpenIsNotKeptAndIsTriedAgain() throws Exception {
        File dir = dbFile.getParentFile();
        // A plain file is made where the database folder should be, so the copy cannot write
        // there.
        assertTrue(dir.getParentFile().mkdirs() && dir.createNewFile());
        // The copy failure surfaces as an Error with this message, and the flag stays "no".
        assertEquals("Error copying database", assertThrows(Error.class, () -> DBHelper.getInstance(app)).getMessage());
        assertEquals("no", SharedPreferencesController.getInstance(app).getValueFromShPreferences("isDatabaseCopied", "no"));
        // A folder now sits at the database file's path, so opening it throws SQLException.
        assertTrue(dir.delete() && dbFile.mkdirs());
        assertThrows(SQLException.class, () -> DBHelper.getInstance(app));
        assertTrue(dbFile.delete());
        // Once the folder is gone, the next getInstance copies and opens normally.
        assertEquals(1, DBHelper.getInstance(app).getAllLabel().size());
    }

    @Test
    public void labelNamesAreUniqueIgnoringCaseAndSpaces() throws Exception {
        DBHelper db = DBHelper.getInstance(app);
        // Leading and trailing spaces and case are ignored: " FAVOURITES " matches "Favourites".
        assertTrue(db.isLabelExist(" FAVOURITES "));
        DBLabel trip = new DBLabel("Road Trip", -1);
        // addLabel returns the new row id, stored on the label so updateLabel and deleteLabel can
        // find it.
        trip.setId((int) db.addLabel(trip));
        assertTrue(db.isLabelExist("road trip"));

        trip.setName("Holidays");
        assertTrue(db.updateLabel(trip));
        assertFalse(db.isLabelExist("Road Trip"));
        assertTrue(db.isLabelExist("holidays "));

        assertTrue(db.deleteLabel(trip.getId()));
        assertFalse(db.isLabelExist("holidays"));
        // A second delete of the same id finds nothing and returns false.
        assertFalse(db.deleteLabel(trip.getId()));
    }

    @Test
    public void itemMembershipIsByPathAndLabel() throws Exception {
        DBHelper db = DBHelper.getInstance(app);
        db.addCastItem(item("/sdcard/a.mp4", 1));
        db.addCastItem(item("/sdcard/a.mp4", 2));
        db.addCastItem(item("/sdcard/b.mp4", 2));
        // The label ids for a path come back in label order, here 1 then 2.
        assertEquals(Arrays.asList(1, 2), db.findAllLabelsIdsOfCastItem("/sdcard/a.mp4"));
        assertTrue(db.findAllLabelsIdsOfCastItem("").isEmpty());
        // The CastItem's own label field (0 here) is not used: membership is by path and the label
        // passed.
        assertTrue(db.itemExistInLabel(item("/sdcard/b.mp4", 0), 2));
        assertFalse(db.itemExistInLabel(item("/sdcard/b.mp4", 0), 1));

        assertTrue(db.removeCastItem("/sdcard/a.mp4", 1));
        assertFalse(db.itemExistInLabel("/sdcard/a.mp4", 1));
        assertTrue(db.itemExistInLabel("/sdcard/a.mp4", 2));

        assertTrue(db.removeAllCastItemAssociationWithLabel(2));
        assertTrue(db.getAllItemsOfLabel(2).isEmpty());
        // With no items left in label 2, removing them all again returns false.
        assertFalse(db.removeAllCastItemAssociationWithLabel(2));
    }
}
