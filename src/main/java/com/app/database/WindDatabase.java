/*
 * Stores and looks up records of private files in one SQLite table on the device, one row per file
 * holding its source, current, parent and thumbnail paths plus content type and extension. A
 * single shared instance, obtained through getInstance, opens the writable database when it is
 * built and holds it until onDestroy or closeConnection. Inserts and deletes go through a compiled
 * statement kept in a shared field and closed after each call, while the three read methods turn
 * cursor rows into PrivateFile objects. Every operation first checks that the connection exists
 * and is open, and reports failure through its return value instead of throwing.
 */
package com.app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.app.common.PrivateFile;

import java.util.ArrayList;

public class WindDatabase {
	private final String DATABASE_NAME = "gallery_valut.sqlite";
	private final int DATABASE_VERSION = 1;
	/**
	 * Null until the first getInstance call and again after onDestroy, so the next call builds and
	 * opens a fresh connection.
	 */
	private static WindDatabase windDatabase = null;
	private Context context = null;
	private SQLiteDatabase db = null;
	/**
	 * Used by addPrivateFile and deletePrivateFile, each of which compiles a new statement here
	 * and closes it in its finally block; closeConnection closes whatever is still held.
	 */
	private SQLiteStatement sqlStatement = null;

	private class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context ctx) {
			// Reads the outer context field, not ctx, so the WindDatabase constructor must set
			// that field before it builds this helper.
			super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
			context = ctx;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// Runs only when the database file does not yet exist. SQLite assigns KEY, and
				// every other column holds free text.
				db.execSQL("CREATE TABLE TABLE_PRIVATE_FILE(KEY INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, SRC_FILE_PATH varchar, CURRENT_FILE_PATH varchar, PARENT_FILE_PATH varchar, DB_THUMBNAIL_PATH varchar, CONTENT_TYPE varchar, EXTENSION varchar )");
			} catch (SQLException ex) {
				ex.printStackTrace();
				// Rethrowing makes the open in the WindDatabase constructor fail instead of
				// leaving a database without its table.
				throw ex;
			}
		}

		/**
		 * Called when DATABASE_VERSION is raised above the version stored in the file; as written
		 * it leaves the existing table and rows unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	// Private constructor to avoid more than one instance creation
	private WindDatabase(Context context) {
		this.context = context;
		OpenHelper dbHlpr = new OpenHelper(this.context);
		// On first use this creates the file and runs onCreate; any failure propagates out of
		// getInstance.
		db = dbHlpr.getWritableDatabase();
	}

	// Singleton Class Initiator
	public static WindDatabase getInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		if (windDatabase == null) {
			windDatabase = new WindDatabase(context);
		}
		return windDatabase;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// To close database connection
	public void closeConnection() {
		// Errors while closing are printed and swallowed, and the fields keep their references,
		// which onDestroy clears after calling this.
		try {
			if (sqlStatement != null) {
				sqlStatement.close();
			}
			if (db != null) {
				if (db.isOpen() == true) {
					db.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the shared instance after closing, so a later getInstance opens the database again.
	 */
	public void onDestroy() {
		closeConnection();
		db = null;
		sqlStatement = null;
		windDatabase = null;
	}

	/**
	 * Returns true once the insert has run, and false when the connection is missing or closed or
	 * the insert raises an SQLException.
	 */
	public boolean addPrivateFile(PrivateFile pFile) {
		boolean done = false;
		if (db != null) {
			if (db.isOpen()) {
				try {
					String srcPath = pFile.getSrcPath();
					String currentPath = pFile.getCurrentPath();
					String parentPath = pFile.getParentPath();
					String thumbnailPath = pFile.getThumbnailPath();
					String contentType = pFile.getContentType();
					String extension = pFile.getExtension();

					String query = "insert into TABLE_PRIVATE_FILE(SRC_FILE_PATH, CURRENT_FILE_PATH, "
							+ "PARENT_FILE_PATH, DB_THUMBNAIL_PATH, CONTENT_TYPE, EXTENSION) values (?, ?, ?, ?, ?, ?)";
					sqlStatement = db.compileStatement(query);
					// values are bound as text, a missing value is stored as "null"
					sqlStatement.bindString(1, String.valueOf(srcPath));
					sqlStatement.bindString(2, String.valueOf(currentPath));
					sqlStatement.bindString(3, String.valueOf(parentPath));
					sqlStatement.bindString(4, String.valueOf(thumbnailPath));
					sqlStatement.bindString(5, String.valueOf(contentType));
					sqlStatement.bindString(6, String.valueOf(extension));
					sqlStatement.executeInsert();
					done = true;

				} catch (SQLException ex) {
					ex.printStackTrace();
				} finally {
					if (sqlStatement != null) {
						sqlStatement.close();
					}
				}
			}
		}
		return done;
	}

	/**
	 * Removes every row whose CURRENT_FILE_PATH equals filePath; a null path is matched as the
	 * text "null", the same way addPrivateFile stores it. Returns true even when no row matched,
	 * because execute does not report a row count.
	 */
	public boolean deletePrivateFile(String filePath) {
		boolean done = false;
		if (db != null) {
			if (db.isOpen()) {
				try {
					String query = "delete from TABLE_PRIVATE_FILE where CURRENT_FILE_PATH = ?";
					sqlStatement = db.compileStatement(query);
					sqlStatement.bindString(1, String.valueOf(filePath));
					sqlStatement.execute();
					done = true;

				} catch (SQLException e) {

				} finally {
					if (sqlStatement != null) {
						sqlStatement.close();
					}
				}
			}
		}
		return done;
	}

	/**
	 * Returns the rows whose PARENT_FILE_PATH equals dirPath, in the order SQLite yields them. The
	 * result is null when the connection is missing or closed, empty when nothing matches, and
	 * holds only the rows read so far if an SQLException interrupts the loop.
	 */
	public ArrayList<PrivateFile> getPrivateFiles(String dirPath) {
		ArrayList<PrivateFile> pfList = null;
		if (db != null) {
			if (db.isOpen()) {
				pfList = new ArrayList<PrivateFile>();
				Cursor cursor = null;
				PrivateFile pf = null;
				int keyIndex, srcPathIndex, currentPathIndex, parentPathIndex, dbThumbnailPathIndex, contentTypeIndex,
						extensionIndex;
				try {
					String query = "select * from TABLE_PRIVATE_FILE where PARENT_FILE_PATH = ?";
					cursor = db.rawQuery(query, new String[] { String.valueOf(dirPath) });
					if (cursor.moveToFirst()) {
						// Column indexes are looked up once, on the first row, and reused for
						// every later row.
						keyIndex = cursor.getColumnIndex("KEY");
						srcPathIndex = cursor.getColumnIndex("SRC_FILE_PATH");
						currentPathIndex = cursor.getColumnIndex("CURRENT_FILE_PATH");
						parentPathIndex = cursor.getColumnIndex("PARENT_FILE_PATH");
						dbThumbnailPathIndex = cursor.getColumnIndex("DB_THUMBNAIL_PATH");
						contentTypeIndex = cursor.getColumnIndex("CONTENT_TYPE");
						extensionIndex = cursor.getColumnIndex("EXTENSION");
						do {
							pf = new PrivateFile();
							pf.setKey(cursor.getInt(keyIndex));
							pf.setSrcPath(cursor.getString(srcPathIndex));
							pf.setCurrentPath(cursor.getString(currentPathIndex));
							pf.setParentPath(cursor.getString(parentPathIndex));
							pf.setThumbnailPath(cursor.getString(dbThumbnailPathIndex));
							pf.setContentType(cursor.getString(contentTypeIndex));
							pf.setExtension(cursor.getString(extensionIndex));
							pfList.add(pf);
						} while (cursor.moveToNext());
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				} finally {
					// The cursor stays null if rawQuery throws, so it is checked before closing.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return pfList;
	}

	/**
	 * Uses the same row mapping as getPrivateFiles but with no filter, so every stored row is
	 * returned.
	 */
	public ArrayList<PrivateFile> getAllPrivateFiles() {
		ArrayList<PrivateFile> pfList = null;
		if (db != null) {
			if (db.isOpen()) {
				pfList = new ArrayList<PrivateFile>();
				Cursor cursor = null;
				PrivateFile pf = null;
				int keyIndex, srcPathIndex, currentPathIndex, parentPathIndex, dbThumbnailPathIndex, contentTypeIndex, extensionIndex;
				try {
					StringBuilder query = new StringBuilder();
					query.append("select * from ");
					query.append("TABLE_PRIVATE_FILE");
					cursor = db.rawQuery(query.toString(), null);
					if (cursor.moveToFirst()) {
						keyIndex = cursor.getColumnIndex("KEY");
						srcPathIndex = cursor.getColumnIndex("SRC_FILE_PATH");
						currentPathIndex = cursor.getColumnIndex("CURRENT_FILE_PATH");
						parentPathIndex = cursor.getColumnIndex("PARENT_FILE_PATH");
						dbThumbnailPathIndex = cursor.getColumnIndex("DB_THUMBNAIL_PATH");
						contentTypeIndex = cursor.getColumnIndex("CONTENT_TYPE");
						extensionIndex = cursor.getColumnIndex("EXTENSION");
						do {
							pf = new PrivateFile();
							pf.setKey(cursor.getInt(keyIndex));
							pf.setSrcPath(cursor.getString(srcPathIndex));
							pf.setCurrentPath(cursor.getString(currentPathIndex));
							pf.setParentPath(cursor.getString(parentPathIndex));
							pf.setThumbnailPath(cursor.getString(dbThumbnailPathIndex));
							pf.setContentType(cursor.getString(contentTypeIndex));
							pf.setExtension(cursor.getString(extensionIndex));
							pfList.add(pf);
						} while (cursor.moveToNext());
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return pfList;
	}

	/**
	 * Looks up rows by CURRENT_FILE_PATH and maps only the first match. Returns null when nothing
	 * matches, when the query fails, or when the connection is missing or closed.
	 */
	public PrivateFile getPrivateFile(String filePath) {
		PrivateFile pf = null;
		if (db != null) {
			if (db.isOpen()) {
				Cursor cursor = null;
				int keyIndex, srcPathIndex, currentPathIndex, parentPathIndex, dbThumbnailPathIndex, contentTypeIndex, extensionIndex;
				try {
					String query = "select * from TABLE_PRIVATE_FILE where CURRENT_FILE_PATH = ?";
					cursor = db.rawQuery(query, new String[] { String.valueOf(filePath) });
					if (cursor.moveToFirst()) {
						keyIndex = cursor.getColumnIndex("KEY");
						srcPathIndex = cursor.getColumnIndex("SRC_FILE_PATH");
						currentPathIndex = cursor.getColumnIndex("CURRENT_FILE_PATH");
						parentPathIndex = cursor.getColumnIndex("PARENT_FILE_PATH");
						dbThumbnailPathIndex = cursor.getColumnIndex("DB_THUMBNAIL_PATH");
						contentTypeIndex = cursor.getColumnIndex("CONTENT_TYPE");
						extensionIndex = cursor.getColumnIndex("EXTENSION");
						pf = new PrivateFile();
						pf.setKey(cursor.getInt(keyIndex));
						pf.setSrcPath(cursor.getString(srcPathIndex));
						pf.setCurrentPath(cursor.getString(currentPathIndex));
						pf.setParentPath(cursor.getString(parentPathIndex));
						pf.setThumbnailPath(cursor.getString(dbThumbnailPathIndex));
						pf.setContentType(cursor.getString(contentTypeIndex));
						pf.setExtension(cursor.getString(extensionIndex));
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return pf;
	}
}
