/*
 * Keeps a local SQLite table of gallery items and maps its rows to and from GalleryItem objects.
 * Each row is keyed by an integer id, but most lookups go by file path. Callers reach the single
 * shared helper through getInstance, which also opens the database so that onCreate builds the
 * table on first use. The category column carries item state: plain inserts store 3, favourite
 * inserts and markfavorite store 2, markUnfavorite stores 1, and the favourite queries select only
 * 2. updatePlayedTimeStamp and markfavorite each look the path up first, then either update the
 * existing rows or insert a new one.
 */
package com.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.common.GalleryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * As an SQLiteOpenHelper, it opens the database lazily on the first getReadableDatabase or
 * getWritableDatabase call, and runs onCreate or onUpgrade at that moment as the stored version
 * requires.
 */
public class OldDBHelper extends SQLiteOpenHelper {

	/**
	 * Stays null until the first getInstance call; after that, every call returns this same
	 * object.
	 */
	private static OldDBHelper dataBaseHelper = null;

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;
	
	// Database Name
	private static final String DATABASE_NAME = "anycast";

	// Galery Item table name
	private static final String TABLE_GALLERY_ITEM = "galleryItem";

	// Galery Items Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_NAME = "name";
	private static final String KEY_SOURCE = "source";
	private static final String KEY_JSON = "json";
	private static final String KEY_IMAGE1 = "image1";
	private static final String KEY_IMAGE2 = "image2";
	private static final String KEY_TITLE = "title";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_FILTER_TYPE = "filterType";
	private static final String KEY_PATH = "path";
	private static final String KEY_COUNT = "count";
	private static final String KEY_TOP = "top";
	/**
	 * Holds 1, 2 or 3 as written by this class; 2 is the only value the favourite queries match.
	 */
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_SEQUENCE = "sequence";
	/**
	 * Declared DATETIME, but the readers fetch it as a string and pass it to Long.parseLong, so it
	 * must hold a whole number; rows whose time is 0 or less are left out of getRecentItems.
	 */
	private static final String KEY_TIME = "time";

	/**
	 * Because id is INTEGER PRIMARY KEY, SQLite uses it as the rowid and rejects a second row with
	 * the same id. Path has no unique constraint, so several rows may share one path.
	 */
	private static final String CREATE_TABLE_GALLERY_ITEM = "CREATE TABLE "
			+ TABLE_GALLERY_ITEM + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_TYPE + " TEXT," + KEY_NAME + " TEXT," + KEY_SOURCE + " TEXT,"
			+ KEY_JSON + " TEXT," + KEY_IMAGE1 + " TEXT," + KEY_IMAGE2
			+ " TEXT," + KEY_TITLE + " TEXT," + KEY_DESCRIPTION + " TEXT,"
			+ KEY_FILTER_TYPE + " TEXT," + KEY_PATH + " TEXT," + KEY_COUNT
			+ " INTEGER," + KEY_TOP + " TEXT," + KEY_CATEGORY + " INTEGER,"
			+ KEY_SEQUENCE + " INTEGER," + KEY_TIME + " DATETIME" + ")";

	/**
	 * Private, so instances only come from getInstance.
	 */
	private OldDBHelper(Context context) {

		// A null cursor factory means default cursors are used; version 1 is compared with the
		// version stored in the file to decide whether onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The context is used only on the first call; later calls ignore it and return the existing
	 * helper.
	 */
	public static OldDBHelper getInstance(Context context) {
		if (dataBaseHelper == null) {
			dataBaseHelper = new OldDBHelper(context);
			// Opening here makes table creation happen at once (onCreate runs if the file is new)
			// rather than on the first query.
			dataBaseHelper.getReadableDatabase();
		}

		return dataBaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file has no stored version yet, that is, on the very first
		// open.
		db.execSQL(CREATE_TABLE_GALLERY_ITEM);
	}

	/**
	 * On any version change the table is dropped and rebuilt, so all stored rows are lost rather
	 * than migrated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GALLERY_ITEM);

		// Create tables again
		onCreate(db);
	}

	/**
	 * If no row has the item's path, the whole item is inserted with category 3 through
	 * addGalleryItem. Otherwise only the time column is overwritten, on every row with that path,
	 * and category and all other fields stay as they were.
	 */
	public void updatePlayedTimeStamp(GalleryItem attachment) {
		SQLiteDatabase db = this.getWritableDatabase();
		GalleryItem existItem = getGalleryItemByFilePath(attachment
				.getFilePath());
		if (existItem == null) {
			addGalleryItem(attachment);
		} else {
			ContentValues values = new ContentValues();
			values.put(KEY_TIME, attachment.getTime());
			// The path is passed as a bound argument; String.valueOf turns a null path into the
			// text "null".
			db.update(TABLE_GALLERY_ITEM, values, KEY_PATH + " = ?",
					new String[] { String.valueOf(attachment.getFilePath()) });
		}
	}

	/**
	 * Returns at most the ten rows with the largest time values above zero, newest first; an empty
	 * table gives an empty list.
	 */
	public List<GalleryItem> getRecentItems() {
		List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
		String selectQuery = "SELECT  * FROM " + TABLE_GALLERY_ITEM + " WHERE "
				+ KEY_TIME + " > 0  ORDER BY " + KEY_TIME + " DESC LIMIT 10";

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);

		// moveToFirst returns false when there are no rows, which leaves the list empty.
		if (c.moveToFirst()) {
			do {
				GalleryItem galleryItem = new GalleryItem();
				galleryItem.setId(c.getInt((c.getColumnIndex(KEY_ID))));
				galleryItem.setFileName((c.getString(c
						.getColumnIndex(KEY_NAME))));
				galleryItem.setFilePath((c.getString(c
						.getColumnIndex(KEY_PATH))));
				galleryItem.setSource((c.getString(c
						.getColumnIndex(KEY_SOURCE))));
				galleryItem.setContent_type((c.getString(c
						.getColumnIndex(KEY_TYPE))));
				// The time is read as text and parsed, so a null or non-numeric value throws
				// NumberFormatException and no list is returned.
				galleryItem.setTime(Long.parseLong((c.getString(c
						.getColumnIndex(KEY_TIME)))));
				galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
				galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
				galleryItem.setImages_480x270((c.getString(c
						.getColumnIndex(KEY_IMAGE1))));
				galleryItem.setImages_780x1200((c.getString(c
						.getColumnIndex(KEY_IMAGE2))));
				galleryItem.setSubtitle((c.getString(c
						.getColumnIndex(KEY_DESCRIPTION))));
				galleryItem.setFilterType((c.getInt(c
						.getColumnIndex(KEY_FILTER_TYPE))));
				galleryItem.setTop((c.getString(c.getColumnIndex(KEY_TOP))));
				galleryItem.setTitle((c.getString(c.getColumnIndex(KEY_TITLE))));
				galleryItem
						.setCount((c.getInt(c.getColumnIndex(KEY_COUNT))));
				galleryItem.setSequence((c.getInt(c
						.getColumnIndex(KEY_SEQUENCE))));
				galleryItem.setCategory((c.getInt(c
						.getColumnIndex(KEY_CATEGORY))));

				// Adding item to list
				galleryItems.add(galleryItem);
			} while (c.moveToNext());
		}
		// Only the cursor is closed; the database stays open for reuse by the shared helper.
		c.close();

		return galleryItems;
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Adding new record
	public long addGalleryItem(GalleryItem attachment) {
		// Inserts a full row built from the item. Returns the new rowid, or -1 when the insert
		// fails, for example when the id already exists, since id is the primary key.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, attachment.getId());
		values.put(KEY_TYPE, attachment.getContent_type());
		values.put(KEY_NAME, attachment.getFileName());
		values.put(KEY_TIME, attachment.getTime());
		values.put(KEY_SOURCE, attachment.getSource());
		values.put(KEY_JSON, attachment.getJson());
		values.put(KEY_PATH, attachment.getFilePath());
		values.put(KEY_IMAGE1, attachment.getImages_480x270());
		values.put(KEY_IMAGE2, attachment.getImages_780x1200());
		values.put(KEY_DESCRIPTION, attachment.getSubtitle());
		values.put(KEY_FILTER_TYPE, attachment.getFilterType());
		values.put(KEY_TOP, attachment.getTop());
		values.put(KEY_TITLE, attachment.getTitle());
		values.put(KEY_COUNT, attachment.getCount());
		values.put(KEY_SEQUENCE, attachment.getSequence());
		// The item's own category is not used; this method always stores 3.
		values.put(KEY_CATEGORY, 3);

		// Inserting Row
		return db.insert(TABLE_GALLERY_ITEM, null,
				values);
	}

	public long addFavoriteItem(GalleryItem attachment) {
		// Uses the same column mapping as addGalleryItem but stores category 2, so the new row is
		// found at once by isFavoriteItem and getAllFavouriteItems.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, attachment.getId());
		values.put(KEY_TYPE, attachment.getContent_type());
		values.put(KEY_NAME, attachment.getFileName());
		values.put(KEY_TIME, attachment.getTime());
		values.put(KEY_SOURCE, attachment.getSource());
		values.put(KEY_JSON, attachment.getJson());
		values.put(KEY_PATH, attachment.getFilePath());
		values.put(KEY_IMAGE1, attachment.getImages_480x270());
		values.put(KEY_IMAGE2, attachment.getImages_780x1200());
		values.put(KEY_DESCRIPTION, attachment.getSubtitle());
		values.put(KEY_FILTER_TYPE, attachment.getFilterType());
		values.put(KEY_TOP, attachment.getTop());
		values.put(KEY_TITLE, attachment.getTitle());
		values.put(KEY_COUNT, attachment.getCount());
		values.put(KEY_SEQUENCE, attachment.getSequence());
		values.put(KEY_CATEGORY, 2);

		// Inserting Row
		return db.insert(TABLE_GALLERY_ITEM, null, values);
	}

	// mark favorite
	public void markfavorite(GalleryItem attachment) {
		// Sets category 2 on every row with the item's path, or inserts the item as a favourite
		// when none exists. For example, a row with that path and category 3 becomes 2, with its
		// other columns unchanged.
		SQLiteDatabase db = this.getWritableDatabase();
		GalleryItem existItem = getGalleryItemByFilePath(attachment.getFilePath());
		if (existItem != null) {
			ContentValues values = new ContentValues();
			values.put(KEY_CATEGORY, 2);
			db.update(TABLE_GALLERY_ITEM, values,
					KEY_PATH + " = ?",
					new String[] { String.valueOf(attachment.getFilePath()) });
		} else {
			addFavoriteItem(attachment);
		}
	}

	// mark unfavorite
	public void markUnfavorite(GalleryItem attachment) {
		// Sets category 1 on rows with the item's path, after which isFavoriteItem returns false
		// for it. When no row exists nothing is written, so unfavouriting an unknown path does
		// nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		GalleryItem existItem = getGalleryItemByFilePath(attachment.getFilePath());
		if (existItem != null) {
			ContentValues values = new ContentValues();
			values.put(KEY_CATEGORY, 1);
			db.update(TABLE_GALLERY_ITEM, values,
					KEY_PATH + " = ?",
					new String[] { String.valueOf(attachment.getFilePath()) });
		}
	}
	
	// Getting single gallery item by id (name only)
	public GalleryItem getGalleryItemById(long itemId) {
		// Looks the row up by id but fills in only the file name; other fields keep GalleryItem's
		// defaults. Returns null when no row matches.
		SQLiteDatabase db = this.getReadableDatabase();

		// itemId is a long, so concatenating it puts only a signed number into the SQL text.
		String selectQuery = "SELECT  * FROM " + TABLE_GALLERY_ITEM + " WHERE "
				+ KEY_ID + " = " + itemId;

		Cursor c = db.rawQuery(selectQuery, null);

		GalleryItem galleryItem = null;
		if (c != null && c.moveToFirst()) {
			galleryItem = new GalleryItem();
			galleryItem.setFileName((c.getString(c
					.getColumnIndex(KEY_NAME))));
		}
		c.close();

		return galleryItem;
	}

	// Getting single gallery item
	public GalleryItem getGalleryItemByFilePath(String path) {
		// Copies every column of the first matching row, or returns null when none matches.
		// updatePlayedTimeStamp, markfavorite and markUnfavorite rely on that null to choose
		// between insert and update.
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + TABLE_GALLERY_ITEM + " WHERE "
				+ KEY_PATH + " = ?";

		// String.valueOf on a null path binds the text "null", so only rows that store that
		// literal text would match.
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(path) });

		GalleryItem galleryItem = null;
		if (c != null && c.moveToFirst()) {
			galleryItem = new GalleryItem();
			galleryItem.setId(c.getInt((c.getColumnIndex(KEY_ID))));
			galleryItem.setFileName((c.getString(c
					.getColumnIndex(KEY_NAME))));
			galleryItem.setFilePath((c.getString(c
					.getColumnIndex(KEY_PATH))));
			galleryItem.setSource((c.getString(c
					.getColumnIndex(KEY_SOURCE))));
			galleryItem.setContent_type((c.getString(c
					.getColumnIndex(KEY_TYPE))));
			galleryItem.setTime(Long.parseLong((c.getString(c
					.getColumnIndex(KEY_TIME)))));
			galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
			galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
			galleryItem.setImages_480x270((c.getString(c
					.getColumnIndex(KEY_IMAGE1))));
			galleryItem.setImages_780x1200((c.getString(c
					.getColumnIndex(KEY_IMAGE2))));
			galleryItem.setSubtitle((c.getString(c
					.getColumnIndex(KEY_DESCRIPTION))));
			galleryItem.setFilterType((c.getInt(c
					.getColumnIndex(KEY_FILTER_TYPE))));
			galleryItem.setTop((c.getString(c.getColumnIndex(KEY_TOP))));
			galleryItem.setTitle((c.getString(c.getColumnIndex(KEY_TITLE))));
			galleryItem.setCount((c.getInt(c.getColumnIndex(KEY_COUNT))));
			galleryItem
					.setSequence((c.getInt(c.getColumnIndex(KEY_SEQUENCE))));
			galleryItem
					.setCategory((c.getInt(c.getColumnIndex(KEY_CATEGORY))));
		}
		c.close();

		return galleryItem;
	}

	// check if favorite
	public Boolean isFavoriteItem(GalleryItem item) {
		// True when at least one row has the path and category 2; false otherwise, including when
		// the path is not stored at all. The boolean literals are autoboxed into the Boolean
		// return type.
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT  * FROM " + TABLE_GALLERY_ITEM + " WHERE "
				+ KEY_PATH + " = ? AND "
				+ KEY_CATEGORY + " = 2";
		// Logs the query text at error level; the path is a placeholder, so its value does not
		// appear in the log.
		Log.e("db", selectQuery);
		Cursor c = db.rawQuery(selectQuery,
				new String[] { String.valueOf(item.getFilePath()) });

		// The cursor is closed on both branches before returning.
		if (c != null && c.moveToFirst()) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}

	}

	// Getting all gallery items
	public List<GalleryItem> getAllGalleryItems() {
		// Returns every row in whatever order SQLite yields, whatever its category; unlike
		// getRecentItems and getGalleryItemByFilePath, the time column is not read here.
		List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
		String selectQuery = "SELECT  * FROM " + TABLE_GALLERY_ITEM;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				GalleryItem galleryItem = new GalleryItem();
				galleryItem.setId(c.getInt((c.getColumnIndex(KEY_ID))));
				galleryItem.setFileName((c.getString(c
						.getColumnIndex(KEY_NAME))));
				galleryItem.setFilePath((c.getString(c
						.getColumnIndex(KEY_PATH))));
				galleryItem.setSource((c.getString(c
						.getColumnIndex(KEY_SOURCE))));
				galleryItem.setContent_type((c.getString(c
						.getColumnIndex(KEY_TYPE))));
				galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
				galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
				galleryItem.setImages_480x270((c.getString(c
						.getColumnIndex(KEY_IMAGE1))));
				galleryItem.setImages_780x1200((c.getString(c
						.getColumnIndex(KEY_IMAGE2))));
				galleryItem.setSubtitle((c.getString(c
						.getColumnIndex(KEY_DESCRIPTION))));
				galleryItem.setFilterType((c.getInt(c
						.getColumnIndex(KEY_FILTER_TYPE))));
				galleryItem.setTop((c.getString(c.getColumnIndex(KEY_TOP))));
				galleryItem.setTitle((c.getString(c.getColumnIndex(KEY_TITLE))));
				galleryItem.setCount((c.getInt(c.getColumnIndex(KEY_COUNT))));
				galleryItem
						.setSequence((c.getInt(c.getColumnIndex(KEY_SEQUENCE))));
				galleryItem
						.setCategory((c.getInt(c.getColumnIndex(KEY_CATEGORY))));

				// Adding item to list
				galleryItems.add(galleryItem);
			} while (c.moveToNext());
		}
		c.close();

		return galleryItems;
	}

	// Getting All Favourite Items
	public List<GalleryItem> getAllFavouriteItems() {
		// Uses the same mapping as getAllGalleryItems but is limited to category 2 rows, and
		// likewise leaves time unread.
		List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
		String selectQuery = "SELECT  * FROM " + TABLE_GALLERY_ITEM
				+ " WHERE " + KEY_CATEGORY + " = 2";
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				GalleryItem galleryItem = new GalleryItem();
				galleryItem.setId(c.getInt((c.getColumnIndex(KEY_ID))));
				galleryItem.setFileName((c.getString(c
						.getColumnIndex(KEY_NAME))));
				galleryItem.setFilePath((c.getString(c
						.getColumnIndex(KEY_PATH))));
				galleryItem.setSource((c.getString(c
						.getColumnIndex(KEY_SOURCE))));
				galleryItem.setContent_type((c.getString(c
						.getColumnIndex(KEY_TYPE))));
				galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
				galleryItem.setJson((c.getString(c.getColumnIndex(KEY_JSON))));
				galleryItem.setImages_480x270((c.getString(c
						.getColumnIndex(KEY_IMAGE1))));
				galleryItem.setImages_780x1200((c.getString(c
						.getColumnIndex(KEY_IMAGE2))));
				galleryItem.setSubtitle((c.getString(c
						.getColumnIndex(KEY_DESCRIPTION))));
				galleryItem.setFilterType((c.getInt(c
						.getColumnIndex(KEY_FILTER_TYPE))));
				galleryItem.setTop((c.getString(c.getColumnIndex(KEY_TOP))));
				galleryItem.setTitle((c.getString(c.getColumnIndex(KEY_TITLE))));
				galleryItem.setCount((c.getInt(c.getColumnIndex(KEY_COUNT))));
				galleryItem
						.setSequence((c.getInt(c.getColumnIndex(KEY_SEQUENCE))));
				galleryItem
						.setCategory((c.getInt(c.getColumnIndex(KEY_CATEGORY))));

				// Adding item to list
				galleryItems.add(galleryItem);
			} while (c.moveToNext());
		}
		c.close();

		return galleryItems;
	}
	
	// Updating single gallery item
	public int updateGalleryItem(GalleryItem item) {
		// Rewrites only the type and name of the row whose id matches the item's id and returns
		// the number of rows changed, 0 if none. The id is put in the values, but it equals the id
		// in the where clause, so it does not change.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, item.getId());
		values.put(KEY_TYPE, item.getContent_type());
		values.put(KEY_NAME, item.getFileName());

		// updating row
		return db.update(
				TABLE_GALLERY_ITEM,
				values,
				KEY_ID + " = ?",
				new String[] { String.valueOf(item.getId()) });
	}

	// Deleting single gallery item
	public void deleteItemById(int item_id) {
		// Deletes the row with this id and does nothing when none exists; the count returned by
		// delete is discarded.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_GALLERY_ITEM,
				KEY_ID + " = ?", new String[] { String.valueOf(item_id) });
	}

	// Closing database
	public void closeDB() {

		// getReadableDatabase opens the database if it is not already open, and then it is closed;
		// the helper itself remains, and a later get call reopens the database.
		SQLiteDatabase db = this.getReadableDatabase();

		if (db != null && db.isOpen())
			db.close();
	}

}
