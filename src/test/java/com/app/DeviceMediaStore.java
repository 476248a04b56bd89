package com.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.database.OldDBHelper;
import com.app.service.datasync.SyncService;
import com.app.service.datasync.provider.StreamProvider;
import com.app.ui.R;

import com.facebook.AccessToken;
import com.google.sample.cast.refplayer.queue.QueueDataProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Test helper: the device's media store, which Robolectric doesn't have. An in-memory SQLite
 * database answers the MediaStore content URIs the app queries, and wraps a selection in
 * "WHERE (...)" as the platform's provider does (the app's "1) GROUP BY 1,(2" selections rely on it).
 */
public class DeviceMediaStore extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT,"
            + " description TEXT, duration INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
            + " datetaken INTEGER DEFAULT 0, bucket_id TEXT, bucket_display_name TEXT, album TEXT, album_id INTEGER,"
            + " artist TEXT, artist_id INTEGER, artist_key TEXT, is_music INTEGER DEFAULT 1, mime_type TEXT, _size INTEGER DEFAULT 0";
    private SQLiteDatabase db;

    /**
     * Does what the device does before the app's first screen, which Robolectric leaves out:
     * creates the app's content provider and a new, empty media store, which it returns.
     */
    public static DeviceMediaStore install() {
        Robolectric.buildContentProvider(StreamProvider.class)
                .create(RuntimeEnvironment.getApplication().getString(R.string.authority));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        return Robolectric.buildContentProvider(DeviceMediaStore.class).create(info).get();
    }

    /**
     * A new process starts without the app's singletons, which under Robolectric would keep an
     * earlier test's context, database, preferences, queue and login.
     */
    public static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{DBHelper.class, OldDBHelper.class, SharedPreferencesController.class,
                    SyncService.class, QueueDataProvider.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != String.class
                            && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        AccessToken.setCurrentAccessToken(null);
        Constants.isPremiumVersion = false;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"external", "internal"}) {
            for (String kind : new String[]{"video", "images", "audio"}) {
                db.execSQL("CREATE TABLE " + volume + "_" + kind + " (" + COLUMNS + ")");
            }
            db.execSQL("CREATE VIEW " + volume + "_albums AS SELECT album_id AS _id, album, artist, count(*) AS numsongs FROM "
                    + volume + "_audio GROUP BY album_id");
            db.execSQL("CREATE VIEW " + volume + "_artists AS SELECT artist_id AS _id, artist, artist_key,"
                    + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks FROM " + volume + "_audio GROUP BY artist_id");
            db.execSQL("CREATE TABLE " + volume + "_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + volume + "_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            db.execSQL("CREATE TABLE " + volume + "_playlists_map (list_id INTEGER, audio_id INTEGER)");
            db.execSQL("CREATE TABLE " + volume + "_genres_map (list_id INTEGER, audio_id INTEGER)");
        }
        return true;
    }

    /** The volume that add and addMember write to: "external" or "internal". */
    public String volume = "external";

    /** Adds a row to a table of the volume ("video", "images", "audio", "playlists", "genres") and returns its id. */
    public long add(String kind, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return db.insertOrThrow(volume + "_" + kind, null, values);
    }

    /** Puts an audio row in a playlist or genre ("playlists" or "genres") of the volume. */
    public void addMember(String list, long listId, long audioId) {
        db.execSQL("INSERT INTO " + volume + "_" + list + "_map VALUES (?, ?)", new Object[]{listId, audioId});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String kind = path.get(1).equals("audio") && !path.get(2).equals("media") ? path.get(2) : path.get(1);
        String table = path.get(0) + "_" + kind;
        if (path.size() > 4 && path.get(4).equals("members")) {
            table = "(SELECT a.*, a._id AS audio_id, m.list_id AS list_id FROM " + path.get(0) + "_audio a JOIN "
                    + table + "_map m ON m.audio_id = a._id WHERE m.list_id = " + Long.parseLong(path.get(3)) + ")";
        }
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + table
                + (selection == null ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
