/*
 * Lists the device's music albums and, for a chosen album, its tracks, by filling in the queries
 * and row converters that GalleryCursorFragment declares. onSetupParentLoaderData picks the
 * storage volume from filterType and builds a query that yields one row per album.
 * buildParentCastItem turns each of those rows into a ParentItem keyed by album id.
 * onSetupChildLoaderData builds a track query filtered on that id, and buildChildCastItem turns
 * each track row into an audio CastItem whose description is its formatted length.
 */
package com.app.fragments;

import android.database.Cursor;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.ParentItem;
import com.app.common.util.Util;

public class GalleryAudioAlbumFragment extends GalleryCursorFragment {

    @Override
    public void onSetupParentLoaderData() {

        TAG = "GalleryAudioAlbumFragment";

        mParentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Any filterType other than "internal" falls back to external storage, and equals is
        // called on filterType, so it must be non-null by the time this runs.
        if( filterType.equals("internal") ) {
            mParentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        }

        // Column order matters: the selection groups by position, so 2 means ALBUM_ID, and
        // reordering this array changes what is grouped. The lone 3 is a nonzero constant, so the
        // AND stays true, and the trailing "(2" is left for the closing parenthesis wrapped around
        // the selection.
        mParentProjection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM
        };

        // Closes the WHERE clause early so rows are grouped by the second projection column (album id)
        mParentSelection = "is_music = 1 AND  3) GROUP BY 2,(2";

        // The selection has no ? placeholders, so no arguments are passed.
        mParentSelectionArguments = null;
        mParentSortOrder = MediaStore.Audio.Media.ALBUM + " ASC";

        mParentLoaderId = 1;
    }

    @Override
    public void onSetupChildLoaderData() {

        // Tracks are read from the same storage as the parent list.
        mChildUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if( filterType.equals("internal") ) {
            mChildUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        }

        mChildProjection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
        };

        // The single ? needs exactly one selection argument, compared against ALBUM_ID. is_music =
        // 1 matches the parent query, so a listed album never yields tracks the parent list
        // skipped.
        mChildSelection = MediaStore.Audio.Media.IS_MUSIC + " = 1 AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?";

        // Tracks come oldest-added first, not in album track order.
        mChildSortOrder = MediaStore.Audio.Media.DATE_ADDED + " ASC";
    }

    /**
     * Album tracks live at a fixed URI, so nothing depends on the chosen parent and this does
     * nothing.
     */
    @Override
    public void onSetupChildLoaderUriOnly(int parentItemKey) {
    }

    @Override
    public ParentItem buildParentCastItem(Cursor cursor) {
        ParentItem item = null;
        if (cursor != null) {

            // getColumnIndex gives -1 for an absent column; all three are in the parent
            // projection, so each index is valid.
            int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int bucketIdCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int bucketNameCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

            int id = cursor.getInt(idCol);
            String bucketId = cursor.getString(bucketIdCol);
            String bucketName = cursor.getString(bucketNameCol);

            Logger.i(TAG, "ID = " + id + ", Album ID = " + bucketId + ", Album Name = " + bucketName);

            // The shown name is the album name and the key string is the album id, the same value
            // ALBUM_ID holds in track rows.
            item = new ParentItem(id, bucketName, bucketId);
        }
        return item;
    }

    @Override
    public CastItem buildChildCastItem(Cursor cursor) {

        CastItem item = null;

        if (cursor != null) {

            int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int displayNameCol = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int pathCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);


            int id = cursor.getInt(idCol);
            String displayName = cursor.getString(displayNameCol);
            String title = cursor.getString(titleCol);
            String path = cursor.getString(pathCol);
            long durationMS = cursor.getLong(durationCol);
            // The cast keeps durations only up to Integer.MAX_VALUE milliseconds, about 24.8 days;
            // a 215000 ms track passes unchanged.
            String duration = Util.formatMillis((int) durationMS);


            Logger.i(TAG, "ID = " + id +
                            ", Display Name = " + displayName +
                            ", Title = " + title +
                            ",  Path =" + path +
                            ", Duration = " + duration
            );

            // The item is named by TITLE; the display name only reaches the log.
            item = new CastItem(title, path, id);
            item.setDescription(duration);
            item.setType(Constants.FILE_TYPE_AUDIO);

        }

        return item;
    }
}
