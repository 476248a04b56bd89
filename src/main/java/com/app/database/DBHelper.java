/*
 * Copies a bundled SQLite database from the app assets to a folder on external storage, opens it
 * read-write, and adds schema pieces when its stored version is below DATABASE_VERSION. A single
 * lazily created instance keeps the open handle in the database field. Every data method reaches
 * that handle through getDatabase, so the constructor's copy-then-open sequence must finish before
 * any query runs. Cast items and stream items share one column layout, written by
 * buildCastItemContentValues and read by buildCastItemFromCursor; labels and users have their own
 * builders and cursor readers. A shared-preferences flag "isDatabaseCopied" records that the copy
 * step has succeeded, so later launches skip it.
 */
package com.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.app.common.CastItem;
import com.app.common.DBLabel;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.User;
import com.app.ui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that copies the bundled database to external storage, opens it, upgrades it
 * and provides create, read, update and delete operations on its tables.
 */
public class DBHelper {

    private static final String TAG = "DBHelper";
    static final String KEY_ID = "id";
    static final String KEY_SOURCE = "source";
    static final String KEY_TYPE = "type";
    static final String KEY_JSON = "json";
    static final String KEY_PRIMARY_THUMBNAIL_IMAGE_PATH = "primaryThumbnailImagePath";
    static final String KEY_SECONDARY_THUMBNAIL_IMAGE_PATH = "secondaryThumbnailImagePath";
    static final String KEY_TITLE = "title";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_LABEL = "label";
    static final String KEY_PATH = "path";
    static final String KEY_SINCE = "since";

    /**
     * Column added to the CastItem table by the version-7 step of onSDcardDBUpgrade rather than by
     * the create statements below; the cast item builders only write it when the item's source
     * equals Constants.SOURCE_FACEBOOK.
     */
    static final String KEY_SOURCE_ID = "source_id";

    /**
     * Stream and CastItem rows have the same columns and are filled by the same content-values
     * builder, so a CastItem object can be stored in either table.
     */
    static final String TABLE_STREAM = "Stream";
    static final String TABLE_CAST_ITEM = "CastItem";


    // User Table
    static final String TABLE_USER = "User";
    static final String USER_ID = "userId";
    static final String USER_TYPE = "type";
    static final String USER_JSON = "json";
    static final String EMIAL_ID = "emialId";
    static final String IS_DELETED = "isDeleted";
    static final String ACCESS_TOKEN = "accessToken";


    /**
     * openDataBase compares the file's stored user version against this value. For example, a file
     * at version 2 runs onSDcardDBUpgrade once and is then stamped 7, so the next launch skips the
     * upgrade.
     */
    private static final int DATABASE_VERSION = 7;
    /**
     * Used both as the asset name to copy from and as the file name on external storage, appended
     * after the app_db_path resource string.
     */
    private static final String DATABASE_NAME = "database.sqlite";

    /**
     * Column layout matching the fields that buildCastItemContentValues writes and
     * buildCastItemFromCursor reads; the source_id column those helpers also touch comes from the
     * upgrade step, not from this statement.
     */
    private static final String QUERY_CREATE_TABLE_STREAM = "CREATE TABLE "
            + TABLE_STREAM
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TYPE + " INTEGER,"
            + KEY_SOURCE + " INTEGER,"
            + KEY_JSON + " TEXT,"
            + KEY_PRIMARY_THUMBNAIL_IMAGE_PATH + " TEXT,"
            + KEY_SECONDARY_THUMBNAIL_IMAGE_PATH + " TEXT,"
            + KEY_TITLE + " TEXT,"
            + KEY_DESCRIPTION + " TEXT,"
            + KEY_LABEL + " INTEGER,"
            + KEY_PATH + " TEXT,"
            + KEY_SINCE + " INTEGER"
            + ")";


    /**
     * Same column set as the Stream statement, for the CastItem table that links a file path to a
     * label.
     */
    private static final String QUERY_CREATE_TABLE_LABELED_ITEM = "CREATE TABLE "
            + TABLE_CAST_ITEM
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_TYPE + " INTEGER,"
            + KEY_SOURCE + " INTEGER,"
            + KEY_JSON + " TEXT,"
            + KEY_PRIMARY_THUMBNAIL_IMAGE_PATH + " TEXT,"
            + KEY_SECONDARY_THUMBNAIL_IMAGE_PATH + " TEXT,"
            + KEY_TITLE + " TEXT,"
            + KEY_DESCRIPTION + " TEXT,"
            + KEY_LABEL + " INTEGER,"
            + KEY_PATH + " TEXT,"
            + KEY_SINCE + " INTEGER"
            + ")";


    // user table details

    private static final String QUERY_CREATE_TABLE_USER = "CREATE TABLE "
            + TABLE_USER
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + USER_ID + " TEXT,"
            + USER_TYPE + " TEXT,"
            + EMIAL_ID + " TEXT,"
            + ACCESS_TOKEN + " TEXT,"
            + IS_DELETED + " INTEGER,"
            + USER_JSON + " TEXT,"
            + ")";

// label table start

    // Label table name
    private static final String TABLE_LABEL = "Label";
    // Labels Table Columns names
    private static final String KEY_LABEL_NAME = "name";
    /**
     * Holds the trimmed, lower-cased label name, so isLabelExist compares names without regard to
     * case or surrounding spaces; " Work " and "work" both store "work".
     */
    private static final String KEY_LABEL_NAME_LOWER_CASE = "name_lower_case";
    private static final String KEY_LABEL_PARENT_ID = "parent_label_id";
    private static final String KEY_LABEL_RESERVED = "reserved";

    private static final String QUERY_CREATE_TABLE_LABEL = "CREATE TABLE "
            + TABLE_LABEL
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_LABEL_NAME + " TEXT,"
            + KEY_LABEL_NAME_LOWER_CASE + " TEXT,"
            + KEY_LABEL_PARENT_ID + " INTEGER,"
            + KEY_LABEL_RESERVED + " INTEGER,"
            + KEY_JSON + " TEXT"
            + ")";

    /**
     * Assigned once by openDataBase during construction and stays null if opening throws. closeDB
     * closes it but keeps the reference, so getDatabase still returns the closed handle
     * afterwards.
     */
    SQLiteDatabase database = null;

    /**
     * Created by the first getInstance call and reused for the life of the process.
     */
    private static DBHelper dataBaseHelper = null;

    /**
     * Copying has to come first because openDataBase opens the file on external storage by path. A
     * failed copy leaves createDataBase as an Error, which this IOException catch does not
     * intercept, so it propagates out of getInstance.
     */
    private DBHelper(Context mContext) {
        try {
            createDataBase(mContext,false);
            openDataBase(mContext);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The target path is the external storage root, then the app_db_path resource, then
     * DATABASE_NAME, joined with no separators added. The resource string must therefore supply
     * them; "/app/db/" gives ".../app/db/database.sqlite".
     */
    private void copyDataBase(Context mContext) throws IOException {
        String outFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + mContext.getString(R.string.app_db_path) +  DATABASE_NAME;


        File f = new File(outFileName);
        // An existing file is never overwritten, even on a forced call; its presence alone counts
        // as a completed copy, so the flag is saved here too.
        if(f.exists())
        {
            Logger.i("Database","Database found.");
            SharedPreferencesController.getInstance(mContext).saveValueToShPreferences(
                    "isDatabaseCopied", "yes");
            return;
        }else {
            // The asset stream is opened before the directory is made, so a missing asset throws
            // before anything is created on storage.
            InputStream myInput = mContext.getAssets().open(DATABASE_NAME);



            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + mContext.getString(R.string.app_db_path));
            // mkdirs builds the whole missing folder chain; its boolean result is only logged, and
            // a failure shows up as FileNotFoundException when the output stream is opened.
            if (!file.exists()) {
                Logger.i("Is DB Created", file.mkdirs() + "");
            }

            try {
                OutputStream myOutput = new FileOutputStream(outFileName);
                // Copies in 1 KB chunks until read stops returning a positive count, which for
                // this stream means end of input.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                f.delete();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                f.delete();
                throw e;
            }
        }
    }

    /**
     * Only the first caller's Context is used for the copy and open; the Context passed on later
     * calls is ignored.
     */
    public static DBHelper getInstance(Context mContext) {
        if (dataBaseHelper == null) {
            dataBaseHelper = new DBHelper(mContext);
        }
        return dataBaseHelper;
    }
    /**
     * With forced false, only the preference flag decides whether to copy; the file itself is not
     * checked here, which is why openDataBase checks the file and calls again with forced true.
     * Any IOException from copying becomes an Error.
     */
    private void createDataBase(Context mContext,boolean forced) throws IOException {

        if (isDatabaseCopied(mContext) && !forced) {

            Logger.i("Database","Database is already copied");
        } else {
            Logger.i("Database","Database is not copied yet");

            try {
                copyDataBase(mContext);
                // Set only after copyDataBase returns normally, so a failed copy leaves the flag
                // at "no" and the copy is attempted again on the next construction.
                SharedPreferencesController.getInstance(mContext).saveValueToShPreferences(
                        "isDatabaseCopied", "yes");
                Logger.i("Database","Database copied successfully");
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * Covers the case where the flag says "yes" but the file is gone, for example removed from
     * external storage: the missing file triggers a forced re-copy before the open.
     */
    private void openDataBase(Context context) throws SQLException {
        String myPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + context.getString(R.string.app_db_path) + DATABASE_NAME;

        File f = new File(myPath);
        if (!f.exists()) {
            Logger.i(TAG, "db fle exists");
            try {
                createDataBase(context,true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // A file that cannot be opened raises an SQLException subclass; it is logged and
            // rethrown, and the constructor does not catch it.
            database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLException sqlExp) {
            sqlExp.printStackTrace();
            throw sqlExp;
        }

        // getVersion reads SQLite's user_version value, so a freshly copied asset reports whatever
        // version was stored in the bundled file.
        int currentVersion = database.getVersion();
        if (currentVersion < DATABASE_VERSION) {
            // The upgrade catches its own SQL errors, so the version is stamped even if individual
            // statements failed.
            onSDcardDBUpgrade(database, currentVersion, DATABASE_VERSION);
            database.setVersion(DATABASE_VERSION);
            Logger.i(TAG, "Database version is " + DATABASE_VERSION);
        } else {
            Logger.i(TAG, "Database version is " + currentVersion);
            if (currentVersion < DATABASE_VERSION) {
                onSDcardDBUpgrade(database, currentVersion, DATABASE_VERSION);
            }
        }
    }
    /**
     * Defaults to "no" when the key was never saved; only the exact string "yes" counts as copied.
     */
    public boolean isDatabaseCopied(Context ctx) {
        String isDbCopied = SharedPreferencesController.getInstance(ctx).getValueFromShPreferences("isDatabaseCopied", "no");
        return isDbCopied.equals("yes");
    }

    /**
     * Returns early when there is no handle or it is already closed, so a second call does
     * nothing.
     */
    public void closeDB(){
        if(null==database || !database.isOpen())
            return;
        if(null!=database && database.isOpen())
            this.database.close();
    }

    /**
     * Every read and write in this class goes through this handle; it is null if opening failed
     * during construction.
     */
    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    // Insert Methods

    public long addCastItem(CastItem item) {
        // Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = buildCastItemContentValues(item);
        long result = db.insert(TABLE_CAST_ITEM, null, values);
        return result;
    }

    /**
     * The method is used to update a CastItem.
     *
     * @return true if success and false if error.
     */
    public boolean updateCastItem(CastItem item) {
        // Matches the row by the item's id and overwrites every column the builder supplies;
        // returns false when no row has that id.
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = buildCastItemContentValues(item);

        int numberOfRowsAffected = db.update(TABLE_CAST_ITEM, values, KEY_ID + " = ? ",
                new String[]{String.valueOf(item.getId())});
        return (numberOfRowsAffected > 0);
    }

    /**
     * The method is used to delete a CastItem.
     *
     * @return true if success and false if error.
     */
    public boolean removeCastItem(int castItemId) {
        // Deletes the single row with that id; false means no such row existed.
        SQLiteDatabase db = this.getDatabase();
        int result = db.delete(TABLE_CAST_ITEM, KEY_ID + " = ?", new String[]{String.valueOf(castItemId)});
        return (result > 0);
    }

    /**
     * Each CastItem row pairs one file path with one label, so this removes one file from one
     * label; rows for the same path under other labels stay.
     */
    public boolean removeCastItem(String filePath, int labelId) {
        SQLiteDatabase db = this.getDatabase();
        int result = db.delete(TABLE_CAST_ITEM, KEY_PATH + " = ? AND " + KEY_LABEL + "= ?", new String[]{filePath, String.valueOf(labelId)});
        return (result > 0);
    }

    /**
     * The item's file name is stored in the title column. For sources other than Facebook,
     * source_id is left out, so an insert leaves it null and an update leaves the existing value
     * unchanged.
     */
    private ContentValues buildCastItemContentValues(CastItem item) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, item.getType());
        values.put(KEY_SOURCE, item.getSource());
        if (item.getSource() == Constants.SOURCE_FACEBOOK) {
            values.put(KEY_SOURCE_ID, item.getSourceId());
        }
        values.put(KEY_JSON, item.getJson());
        values.put(KEY_PATH, item.getFilePath());
        values.put(KEY_PRIMARY_THUMBNAIL_IMAGE_PATH, item.getPrimaryThumbnailImagePath());
        values.put(KEY_SECONDARY_THUMBNAIL_IMAGE_PATH, item.getSecondaryThumbnailImagePath());
        values.put(KEY_DESCRIPTION, item.getDescription());
        values.put(KEY_LABEL, item.getLabel());
        values.put(KEY_TITLE, item.getFileName());
        values.put(KEY_SINCE, item.getSince());
        return values;
    }

    // get operations

    private CastItem buildCastItemFromCursor(Cursor c) {
        // Columns are looked up by name, so the row must come from a SELECT * on a table that has
        // all of them, including source_id from the upgrade step.
        CastItem item = new CastItem();
        item.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        item.setType(c.getInt(c.getColumnIndex(KEY_TYPE)));
        item.setSource(c.getInt(c.getColumnIndex(KEY_SOURCE)));
        item.setSourceId(c.getString(c.getColumnIndex(KEY_SOURCE_ID)));
        item.setJson(c.getString(c.getColumnIndex(KEY_JSON)));
        item.setFilePath(c.getString(c.getColumnIndex(KEY_PATH)));
        item.setPrimaryThumbnailImagePath(c.getString(c.getColumnIndex(KEY_PRIMARY_THUMBNAIL_IMAGE_PATH)));
        item.setSecondaryThumbnailImagePath(c.getString(c.getColumnIndex(KEY_SECONDARY_THUMBNAIL_IMAGE_PATH)));
        item.setDescription(c.getString(c.getColumnIndex(KEY_DESCRIPTION)));
        item.setLabel(c.getInt(c.getColumnIndex(KEY_LABEL)));
        item.setFileName(c.getString(c.getColumnIndex(KEY_TITLE)));
        item.setSince(c.getInt(c.getColumnIndex(KEY_SINCE)));
        // set the duration
        try {
            // The duration is not a column; it is read from the "duration" key of the stored JSON.
            // A missing key or unparseable JSON throws JSONException, giving "--:--".
            JSONObject jObj = new JSONObject(item.getJson());
            String val = jObj.getString("duration");
            item.setDuration(val);
        } catch (JSONException e) {
            e.printStackTrace();
            item.setDuration("--:--");
        }
        return item;
    }

    /**
     * Returns one label id per row that stores this path, which is the list of labels the file is
     * filed under. A null or empty path returns an empty list without querying; a duplicated
     * path-label pair appears twice.
     */
    public ArrayList<Integer> findAllLabelsIdsOfCastItem(String path) {
        ArrayList<Integer> list = new ArrayList<Integer>(5);
        if (path == null || path.isEmpty()) return list;
        SQLiteDatabase db = this.getDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_CAST_ITEM + " WHERE " + KEY_PATH + " = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{path});
        if (c != null && c.moveToFirst()) {
            do {
                CastItem castItem = buildCastItemFromCursor(c);
                list.add(castItem.getLabel());
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Returns the full rows, not just ids, for every label entry sharing the given source id; null
     * or empty input returns an empty list without querying.
     */
    public ArrayList<CastItem> findAllLabelsIdsBySourceId(String sourceId) {
        ArrayList<CastItem> list = new ArrayList<>(5);
        if (sourceId == null || sourceId.isEmpty()) return list;
        SQLiteDatabase db = this.getDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_CAST_ITEM + " WHERE " + KEY_SOURCE_ID + " = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{sourceId});
        if (c != null && c.moveToFirst()) {
            do {
                CastItem castItem = buildCastItemFromCursor(c);
                list.add(castItem);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Copies the item's type, JSON, path and thumbnails into every row that shares its source id,
     * leaving label, title, description and since as they were in each row. Returns nothing and
     * only logs how many rows changed; a null or empty source id does nothing.
     */
    public void updateAllLabelsBySourceId(CastItem item) {
        if (item.getSourceId() == null || item.getSourceId().isEmpty()) return;
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, item.getType());
        // The value written equals the one matched in the WHERE clause, so this column never
        // changes here.
        if (item.getSource() == Constants.SOURCE_FACEBOOK) {
            values.put(KEY_SOURCE_ID, item.getSourceId());
        }
        values.put(KEY_JSON, item.getJson());
        values.put(KEY_PATH, item.getFilePath());
        values.put(KEY_PRIMARY_THUMBNAIL_IMAGE_PATH, item.getPrimaryThumbnailImagePath());
        values.put(KEY_SECONDARY_THUMBNAIL_IMAGE_PATH, item.getSecondaryThumbnailImagePath());

        long result = db.update(TABLE_CAST_ITEM, values, KEY_SOURCE_ID + " = ?", new String[]{item.getSourceId()});
        Logger.i("No of records updated are: ", "" + result);
    }

    /**
     * True as soon as one row exists for this path and label. Any exception during the query,
     * including one from a null path, yields false.
     */
    public boolean itemExistInLabel(CastItem item, int labelId) {
        SQLiteDatabase db = this.getDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_CAST_ITEM +
                " WHERE " + KEY_PATH + " = ? AND " + KEY_LABEL + " = ?";
        Log.e("db", selectQuery);
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{item.getFilePath(), String.valueOf(labelId)});
            if (c != null && c.moveToFirst()) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Same check as the CastItem overload, taking the path directly.
     */
    public boolean itemExistInLabel(String filePath, int labelId) {
        SQLiteDatabase db = this.getDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_CAST_ITEM +
                " WHERE " + KEY_PATH + " = ? AND " + KEY_LABEL + " = ?";
        Log.e("db", selectQuery);
        try {
            Cursor c = db.rawQuery(selectQuery, new String[]{filePath, String.valueOf(labelId)});
            if (c != null && c.moveToFirst()) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Newest first, by descending since value; a label with no rows gives an empty list.
     */
    public List<CastItem> getAllItemsOfLabel(int labelId) {
        List<CastItem> list = new ArrayList<CastItem>();
        SQLiteDatabase db = this.getDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_CAST_ITEM + " WHERE " + KEY_LABEL + " = ? "
                + " ORDER BY " + KEY_SINCE + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(labelId)});
        if (cursor.moveToFirst()) {
            do {
                CastItem dbCastItem = buildCastItemFromCursor(cursor);
                list.add(dbCastItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * The method is used to add a new Label.
     *
     * @return the row ID of the new label, or -1 if an error occurred.
     */
    public long addLabel(DBLabel label) {
        // Returns the new row ID, or -1 when the insert fails.
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = buildLabelContentValues(label);
        // Inserting Row
        return db.insert(TABLE_LABEL, null, values);
    }

    /**
     * The method is used to add a new Label but takes preexisting SQLiteDatabase object. Useful in cases
     * where database is already opened but not closed.
     *
     * @return the row ID of the new label, or -1 if an error occurred.
     */
    public long addLabel(SQLiteDatabase db, DBLabel label) {
        // Writes through the caller's handle instead of the shared one, for callers that already
        // hold an open database.
        ContentValues values = buildLabelContentValues(label);
        // Inserting Row
        return db.insert(TABLE_LABEL, null, values);
    }

    /**
     * The method is used to update new Label.
     *
     * @return true if success and false if error.
     */
    public boolean updateLabel(DBLabel label) {
        // Matches by label id and rewrites all label columns, including a freshly computed
        // lower-case name.
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = buildLabelContentValues(label);

        int numberOfRowsAffected = db.update(TABLE_LABEL, values, KEY_ID + " = ?", new String[]{String.valueOf(label.getId())});
        return (numberOfRowsAffected > 0);
    }

    /**
     * The method is used to delete a Label.
     *
     * @return true if success and false if error.
     */
    public boolean deleteLabel(int labelId) {
        // Removes only the label row. Cast items that reference this label stay until
        // removeAllCastItemAssociationWithLabel is called for the same id.
        SQLiteDatabase db = this.getDatabase();
        int result = db.delete(TABLE_LABEL, KEY_ID + " = ?", new String[]{String.valueOf(labelId)});
        return (result > 0);
    }

    /**
     * This method removes all the {@link CastItem} entries associated with the passed label ID.
     *
     * @param labelId ID of the label whose items are removed
     * @return true if success, false if error.
     */
    public boolean removeAllCastItemAssociationWithLabel(int labelId) {
        // Returns false both when the delete fails and when the label simply had no items, so
        // false does not always mean an error.
        SQLiteDatabase db = this.getDatabase();

        int result = db.delete(TABLE_CAST_ITEM, DBHelper.KEY_LABEL + " = ?",
                new String[]{String.valueOf(labelId)});
        return (result > 0);
    }

    private ContentValues buildLabelContentValues(DBLabel label) {
        ContentValues values = new ContentValues();
        values.put(KEY_LABEL_NAME, label.getName());
        // Requires a non-null name, since trim is called on it. The result must match how
        // isLabelExist normalizes its argument, or lookups will miss.
        values.put(KEY_LABEL_NAME_LOWER_CASE, label.getName().trim().toLowerCase());
        values.put(KEY_LABEL_PARENT_ID, label.getParentLabelId());
        values.put(KEY_LABEL_RESERVED, label.getReserved());
        values.put(KEY_JSON, label.getJson());
        return values;
    }

    /**
     * The lower-case column is not read back; the label's name keeps its original casing.
     */
    private DBLabel buildLabelFromCursor(Cursor c) {
        DBLabel item = new DBLabel();
        item.setId(c.getInt(c.getColumnIndex(KEY_ID)));
        item.setName(c.getString(c.getColumnIndex(KEY_LABEL_NAME)));
        item.setJson(c.getString(c.getColumnIndex(KEY_JSON)));
        item.setParentLabelId(c.getInt(c.getColumnIndex(KEY_LABEL_PARENT_ID)));
        item.setReserved(c.getInt(c.getColumnIndex(KEY_LABEL_RESERVED)));
        return item;
    }

    /**
     * Applies the same trim and lower-casing as buildLabelContentValues, so "  Work" finds a label
     * saved as "work". labelName must be non-null.
     */
    public boolean isLabelExist(String labelName) {
        SQLiteDatabase db = this.getDatabase();
        boolean isLabelExists = false;
        String selectQuery = "SELECT  * FROM " + TABLE_LABEL + " WHERE " + KEY_LABEL_NAME_LOWER_CASE + " = ? ";
        Log.e("db", selectQuery);
        Cursor c = db.rawQuery(selectQuery, new String[]{labelName.trim().toLowerCase()});
        if (c != null && c.moveToFirst()) {
            isLabelExists = true;
        }
        c.close();
        return isLabelExists;
    }

    /**
     * Returns an empty list instead of querying when the handle has been closed. There is no ORDER
     * BY, so labels come back in whatever order SQLite returns them.
     */
    public List<DBLabel> getAllLabel() {
        List<DBLabel> labelItems = new ArrayList<DBLabel>();
        String selectQuery = "SELECT  * FROM " + TABLE_LABEL;
        DBLabel label;
        SQLiteDatabase db = this.getDatabase();
        boolean isOpen=db.isOpen();
        if(isOpen){
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                label = buildLabelFromCursor(c);
                labelItems.add(label);
            } while (c.moveToNext());
        }
        c.close();
        }
        return labelItems;
    }

    /**
     * Stores the same values as addCastItem, but in the Stream table; returns the row ID or -1.
     */
    public long addStreamItem(CastItem item) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = buildCastItemContentValues(item);
        long result = db.insert(TABLE_STREAM, null, values);
        return result;
    }

    /**
     * Deletes the stream rows for one path and label pair.
     */
    public boolean removeStreamItem(String filePath, int labelId) {
        SQLiteDatabase db = this.getDatabase();
        int result = db.delete(TABLE_STREAM, KEY_PATH + " = ? and " + KEY_LABEL + " = ?", new String[]{filePath, String.valueOf(labelId)});
        return (result > 0);
    }

    /**
     * Matches by id in the Stream table and overwrites all builder columns.
     */
    public boolean updateStreamItem(CastItem item) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = buildCastItemContentValues(item);

        int numberOfRowsAffected = db.update(TABLE_STREAM, values, KEY_ID + " = ?",
                new String[]{String.valueOf(item.getId())});
        return (numberOfRowsAffected > 0);
    }

    /**
     * Deletes the stream row with this id.
     */
    public boolean removeStreamItem(int castItemId) {
        SQLiteDatabase db = this.getDatabase();
        int result = db.delete(TABLE_STREAM, KEY_ID + " = ?", new String[]{String.valueOf(castItemId)});
        return (result > 0);
    }

    private ContentValues buildUserContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.getUserId());
        values.put(USER_JSON, user.getJson());
        values.put(EMIAL_ID, user.getEmialId());
        values.put(IS_DELETED, user.getIsDeleted());
        values.put(USER_TYPE, user.getType());
        values.put(ACCESS_TOKEN, user.getAccessToken());

        return values;
    }

    /**
     * Inserts a new row on every call without checking for an existing userId. Saving the same
     * user twice creates two rows, and the finders return whichever match the cursor yields first.
     */
    public long saveUser(User user) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues values = buildUserContentValues(user);
        long result = db.insert(TABLE_USER, null, values);
        return result;
    }

    /**
     * The method builds User object from cursor data.
     *
     * @param c {@link Cursor}.
     * @return {@link User} object corresponding to the current cursor row
     */
    public User buildUserFromCursor(Cursor c) {
        // The row's id column is not copied onto the User.
        User user = new User();
        user.setUserId(c.getString(c.getColumnIndex(USER_ID)));
        user.setType(c.getString(c.getColumnIndex(USER_TYPE)));
        user.setEmialId(c.getString(c.getColumnIndex(EMIAL_ID)));
        user.setJson(c.getString(c.getColumnIndex(USER_JSON)));
        user.setIsDeleted(c.getInt(c.getColumnIndex(IS_DELETED)));
        user.setAccessToken(c.getString(c.getColumnIndex(ACCESS_TOKEN)));
        return user;
    }

    /**
     * Never returns null: when no row matches, the freshly constructed User comes back, so callers
     * must inspect its fields to detect a miss.
     */
    public User findUserbyId(String userID) {
        SQLiteDatabase db = this.getDatabase();
        User user = new User();
        String selectQuery = "SELECT  * FROM " + TABLE_USER + " WHERE " + USER_ID + " = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{userID});
        if (cursor.moveToFirst()) {

            user = buildUserFromCursor(cursor);

        }
        cursor.close();
        return user;
    }

    /**
     * Like findUserbyId, an email with no match returns a new, empty User rather than null.
     */
    public User findUserbyEmail(String emailId) {
        SQLiteDatabase db = this.getDatabase();
        User user = new User();
        String selectQuery = "SELECT  * FROM " + TABLE_USER + " WHERE " + EMIAL_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{emailId});
        if (cursor.moveToFirst()) {
            user = buildUserFromCursor(cursor);
        }
        cursor.close();
        return user;
    }

    /**
     * This method logs all the stream items.
     */
    public void logAllStreamItems() {
        // Reads the columns of the upgrade-created stream schema, such as _id and
        // primary_thumbnail, by literal name rather than through the KEY_ constants.
        String selectQuery = "SELECT  * FROM stream";

        Cursor c = this.getDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Logger.i("TAG",
                        "ID: " + c.getInt(c.getColumnIndex("_id")) + ", Source: "
                                + c.getInt(c.getColumnIndex("source")) + ", Type: "
                                + c.getInt(c.getColumnIndex("type")) + ", Thumbnail: "
                                + c.getString(c.getColumnIndex("primary_thumbnail")));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Every step checks only newVersion, which is always DATABASE_VERSION, so an upgrade from any
     * older version runs all steps. Each statement's SQLException is caught and logged, so ALTERs
     * that hit an existing column fail quietly and the rest still run.
     */
    private void onSDcardDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteDatabase sampleDB = this.getDatabase();
        String SQL = null;
        try {
            // SQLite table names are case-insensitive, so an existing Stream table already
            // satisfies this IF NOT EXISTS and the statement changes nothing.
            SQL = "CREATE TABLE IF NOT EXISTS stream( _id TEXT PRIMARY KEY, _count INTEGER, "
                    + "primary_thumbnail TEXT, name TEXT, source INTEGER, src_id TEXT, type INTEGER, created_time INTEGER, "
                    + "user_id TEXT, json TEXT, path TEXT, filter_type TEXT, label INTEGER DEFAULT -1, secondary_thumbnail TEXT, "
                    + "updated_date INTEGER, is_deleted INTEGER DEFAULT 0 )";
            sampleDB.execSQL(SQL);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (newVersion >= 3) {
            SQL = null;
            String[] alterStreamColumns = {
                    "ALTER TABLE stream ADD COLUMN path TEXT",
                    "ALTER TABLE stream ADD COLUMN filter_type TEXT",
                    "ALTER TABLE stream ADD COLUMN label INTEGER DEFAULT -1",
                    "ALTER TABLE stream ADD COLUMN secondary_thumbnail TEXT",
                    "ALTER TABLE stream ADD COLUMN updated_date INTEGER",
                    "ALTER TABLE stream ADD COLUMN is_deleted INTEGER DEFAULT 0"};

            // Each ALTER runs in its own try, so one duplicate-column failure does not stop the
            // later columns from being added.
            for (int i = 0; i < alterStreamColumns.length; i++) {
                try {
                    SQL = alterStreamColumns[i];
                    db.execSQL(SQL);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        if (newVersion >= 7) {
            try {
                // Adds the source_id column that the cast item builders and the source-id queries
                // rely on.
                SQL = "ALTER TABLE " + TABLE_CAST_ITEM + " ADD COLUMN " + KEY_SOURCE_ID + " TEXT";
                db.execSQL(SQL);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

/**
 * An aggregate query returns exactly one row even when no stream row has source 4, with a NULL
 * value in that case. The loop runs once, and -1 remains only if the cursor has no row at all.
 */
public int getFacebookMaxSinceDateTime() {
String selectQuery = "SELECT MAX(created_time) FROM stream WHERE source = 4";
Cursor c = this.getDatabase().rawQuery(selectQuery, null);

int since = -1;

if (c.moveToFirst()) {
    do {
        since = c.getInt(0);

        Logger.i("TAG", "MAX Date: " + since);
    } while (c.moveToNext());
}
c.close();
return since;
}

/**
 * Mirrors the maximum query with MIN over the same created_time values and the same source filter.
 */
public int getFacebookMinSinceDateTime() {
String selectQuery = "SELECT MIN(created_time) FROM stream WHERE source = 4";

Cursor c = this.getDatabase().rawQuery(selectQuery, null);

int since = -1;

if (c.moveToFirst()) {
    do {
        since = c.getInt(0);

        Logger.i("TAG", "MIN Date: " + since);
    } while (c.moveToNext());
}
c.close();
return since;
}
}
