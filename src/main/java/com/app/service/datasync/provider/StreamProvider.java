/*
 * Serves the stream table through two URI shapes: the table URI and the table URI plus a numeric
 * row id. onCreate reads the authority from resources, writes it into StreamStore's static fields
 * and registers both patterns, so those fields and the matcher hold the real authority only after
 * the provider is created. Each operation first checks a global storage-permission flag, then
 * takes the database from the DBHelper singleton; query, insert and delete switch on the matched
 * pattern and throw on any other URI. Writes notify the table URI, which is the URI every query
 * cursor watches.
 */
package com.app.service.datasync.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.app.common.util.Constants;
import com.app.common.util.Utils;
import com.app.database.DBHelper;
import com.app.ui.R;

import java.util.List;

public class StreamProvider extends ContentProvider{

        /**
         * Built empty in the static block; the patterns are added in onCreate, because the
         * authority is only read from resources there.
         */
        private static final UriMatcher uriMatcher;
        private static final int STREAM = 1;
        private static final int STREAM_ID = 2;

        static {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        }

        @Override
        public boolean onCreate() {
            StreamStore.AUTHORITY = getContext().getResources()
                    .getString(R.string.authority);
            StreamStore.CONTENT_AUTHORITY_SLASH = "content://"
                    + StreamStore.AUTHORITY + "/";

            // The '#' wildcard matches one numeric segment, so stream/42 maps to STREAM_ID while
            // stream/abc matches neither pattern.
            uriMatcher.addURI(StreamStore.AUTHORITY, "stream", STREAM);
            uriMatcher.addURI(StreamStore.AUTHORITY, "stream/#", STREAM_ID);

            // Check permission
            if (!Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                // Creation is reported as failed when the flag is false; every other method checks
                // the same flag and returns null or 0 before touching the database.
                return false;
            }

            // The returned helper is not kept here; each operation calls getInstance again to
            // reach the database.
            DBHelper.getInstance(getContext());
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
            // Check permission
            if (!Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                return null;
            }

            Cursor cursor = null;

            DBHelper dbHelper = DBHelper.getInstance(getContext());

            // Without an explicit order, rows come back by ascending _ID.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = "_ID ASC";
            }

            List<String> segs = uri.getPathSegments();

            SQLiteDatabase db = dbHelper.getDatabase();
            assert db != null;
            switch (uriMatcher.match(uri)) {
                case STREAM: {
                    cursor = db.query(StreamStore.Media.TABLE_NAME,
                            // Table to query.
                            projection, // Columns to return.
                            selection, // Columns for the "where" clause.
                            selectionArgs, // Values for the "where" clause.
                            null, // columns to group by.
                            null, // columns to filter by row groups
                            sortOrder); // Sort order.
                    if (cursor != null) {
                        // Both branches watch the table URI rather than the requested one, so the
                        // notifyChange that insert and delete send on the table refreshes any open
                        // cursor.
                        cursor.setNotificationUri(getContext()
                                .getContentResolver(),
                                StreamStore.Media.getContentUri());
                    }

                    break;
                }
                case STREAM_ID: {
                    assert segs != null;
                    // The id condition comes first: for stream/42 with the caller's selection
                    // type=?, the where clause becomes _id=? AND (type=?), and the id is bound
                    // ahead of the caller's arguments.
                    cursor = db.query(StreamStore.Media.TABLE_NAME, // Table
                            // to
                            // query.
                            projection, // Columns to return.
                            buildSelection(
                                    StreamStore.Media._ID + "=?",
                                    selection), // Columns for the
                            // "where" clause.
                            buildSelectionArgs(new String[]{segs.get(1)},
                                    selectionArgs), null, // columns to
                            // group by.
                            null, // columns to filter by row groups.
                            sortOrder); // Sort order.
                    if (cursor != null) {
                        cursor.setNotificationUri(getContext()
                                .getContentResolver(),
                                StreamStore.Media.getContentUri());
                    }

                    break;
                }
                default: {
                    // If the URI doesn't match any of the known patterns, throw
                    // an exception.
                    throw new RuntimeException("No content provider URI match.");
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Check permission
            if (!Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                return null;
            }

            // The table URI reports a directory type and the id URI a single-item type, both
            // ending in vnd. followed by the authority and .stream.
            switch (uriMatcher.match(uri)) {
                case STREAM: {
                    return "vnd.android.cursor.dir/vnd." + StreamStore.AUTHORITY
                            + ".stream";
                }
                case STREAM_ID: {
                    return "vnd.android.cursor.item/vnd."
                            + StreamStore.AUTHORITY + ".stream";
                }
                default: {
                    // If the URI doesn't match any of the known patterns, throw
                    // an exception.
                    throw new RuntimeException("No content provider URI match.");
                }
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Check permission
            if (!Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                return null;
            }

            Uri ret = null;
            DBHelper dbHelper = DBHelper.getInstance(getContext());
            // Path segments are read before the match, but only the STREAM_ID branch would depend
            // on them.
            List<String> segs = uri.getPathSegments();
            assert segs != null;
            SQLiteDatabase db = dbHelper.getDatabase();
            assert db != null;
            switch (uriMatcher.match(uri)) {
                case STREAM: {
                    long rowid = db.insert(StreamStore.Media.TABLE_NAME, // Table
                            null, // nullColumnHack
                            values); // ContentValues

                    // The returned URI is built from the table name and the new row id, not from
                    // the URI passed in.
                    ret = Uri
                            .parse(StreamStore.CONTENT_AUTHORITY_SLASH
                                    + StreamStore.Media.TABLE_NAME
                                    + "/" + rowid);
                    break;
                }
                case STREAM_ID: {
                    long rowid;
                    // For an id URI a plain insert is tried first; when it fails on a constraint
                    // such as an existing key, the row is written again with CONFLICT_REPLACE,
                    // which removes the clashing row and inserts the new one. The id in the URI
                    // itself is not used; the key comes from values.
                    try {
                        rowid = db.insertOrThrow(
                                StreamStore.Media.TABLE_NAME, // Table
                                null, // nullColumnHack.
                                values); // ContentValues
                    } catch (SQLException e) {
                        rowid = db.insertWithOnConflict(StreamStore.Media.TABLE_NAME, // Table
                                null, // nullColumnHack.
                                values, // ContentValues
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    ret = Uri
                            .parse(StreamStore.CONTENT_AUTHORITY_SLASH
                                    + StreamStore.Media.TABLE_NAME
                                    + "/" + rowid);
                    break;
                }
                default: {
                    // If the URI doesn't match any of the known patterns, throw
                    // an exception.
                    throw new RuntimeException("No content provider URI match.");
                }
            }
            // The table URI is notified for either pattern, waking every cursor returned by query.
            getContext().getContentResolver().notifyChange(StreamStore.Media.getContentUri(), null);
            return ret;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                          String[] selectionArgs) {
            // Check permission
            if (!Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                return 0;
            }

            return 0;
        }

        @Override
        public int delete(Uri uri, String where, String[] whereArgs) {
            // Check permission
            if (!Constants.HAVE_PERMISSION_WRITE_EXTERNAL_STORAGE) {
                return 0;
            }

            int delCount = 0;
            DBHelper dbHelper = DBHelper.getInstance(getContext());
            List<String> segs = uri.getPathSegments();

            SQLiteDatabase db = dbHelper.getDatabase();
            assert db != null;
            switch (uriMatcher.match(uri)) {
                // A table URI deletes the rows matching the caller's where clause, every row when
                // it is null.
                case STREAM:
                    delCount = db.delete(StreamStore.Media.TABLE_NAME, // Table
                            where, // Where.
                            whereArgs); // Where args.
                    break;

                // Uses the same id-first selection as query, so only the row with that id, further
                // narrowed by the caller's where clause, is deleted.
                case STREAM_ID: {

                    assert segs != null;
                    delCount = db.delete(StreamStore.Media.TABLE_NAME, // Table
                            buildSelection(
                                    StreamStore.Media._ID + "=?",
                                    where), // Where.
                            buildSelectionArgs(new String[]{segs.get(1)},
                                    whereArgs)); // Where args.
                    break;
                }
                default:
                    // If the URI doesn't match any of the known patterns, throw
                    // an exception.
                    throw new RuntimeException("No content provider URI match.");
            }
            // Observers are notified even when no row was deleted.
            getContext().getContentResolver().notifyChange(StreamStore.Media.getContentUri(), null);
            return delCount;
        }

        /**
         * Parentheses keep an OR in the caller's clause from escaping the id condition: _id=? with
         * a=1 OR b=2 gives _id=? AND (a=1 OR b=2). A null or empty addition returns the source
         * unchanged.
         */
        private String buildSelection(String source, String addition) {
            if (!TextUtils.isEmpty(addition)) {
                return TextUtils.concat(source, " AND (", addition, ")").toString();
            }
            return source;
        }

        /**
         * A null or empty addition returns source itself. Because buildSelection puts the id
         * placeholder first, source must come before addition in the joined array.
         */
        private String[] buildSelectionArgs(String[] source, String[] addition) {
            if (null == addition || addition.length == 0) {
                return source;
            }
            return Utils.addAll(source, addition);
        }

    }
