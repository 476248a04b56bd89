/*
 * Lists the media store's genres and, for a chosen genre, its music tracks, by filling in the
 * queries and row converters that GalleryCursorFragment declares. The parent query picks the
 * genres table for the volume given by filterType and keeps one row per genre name.
 * buildParentCastItem keys each genre by its id. The child URI is left null until
 * onSetupChildLoaderUriOnly builds the members URI for the chosen genre. buildChildCastItem turns
 * each member row into an audio CastItem described by its length.
 */
package com.app.fragments;

import android.database.Cursor;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.ParentItem;
import com.app.common.util.Util;

public class GalleryAudioGenreFragment extends GalleryCursorFragment {

    @Override
    public void onSetupParentLoaderData() {

        TAG = "GalleryAudioGenreFragment";

        mParentUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        // Any value but "internal" uses external storage.
        if( filterType.equals("internal") ) {
            mParentUri = MediaStore.Audio.Genres.INTERNAL_CONTENT_URI;
        }

        // The selection groups by position 2, NAME; the lone 2 is a nonzero constant that keeps
        // the WHERE true, and "(2" pairs with the parenthesis closing the selection.
        mParentProjection = new String[]{
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME,
        };

        // Closes the WHERE clause early so rows are grouped by the second projection column (name)
        mParentSelection = " 2) GROUP BY 2,(2";

        // There are no placeholders, so no arguments.
        mParentSelectionArguments = null;
        mParentSortOrder = MediaStore.Audio.Genres.NAME + " ASC";

        mParentLoaderId = 1;

        // Paired with the null child URI, which is filled per genre in onSetupChildLoaderUriOnly.
        addParamInChildUri = true;

    }

    @Override
    public void onSetupChildLoaderData() {

        // The child uri depends on the selected genre and is set in onSetupChildLoaderUriOnly
        mChildUri = null;

        mChildProjection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
        };

        // There is no ?, since the members URI already limits the rows to one genre.
        mChildSelection = MediaStore.Audio.Media.IS_MUSIC + " = 1 " ;

        // Members come oldest-added first.
        mChildSortOrder = MediaStore.Audio.Media.DATE_ADDED + " ASC";
    }

    @Override
    public void onSetupChildLoaderUriOnly(int parentItemKey) {
        // Members are read from the same storage as the parent list.
        mChildUri = MediaStore.Audio.Genres.Members.getContentUri(filterType, parentItemKey);
    }


    @Override
    public ParentItem buildParentCastItem(Cursor cursor) {
        ParentItem item = null;
        if (cursor != null) {

            int idCol = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
            int nameCol = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);

            int id = cursor.getInt(idCol);
            String name = cursor.getString(nameCol);

            Logger.i(TAG, "Genre ID = " + id + ", Name = " + name);

            // The key string is the genre id in decimal; genre 7 gives "7".
            item = new ParentItem(id, name, "" + id);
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
            // Durations above Integer.MAX_VALUE ms, about 24.8 days, do not survive the int cast.
            String duration = Util.formatMillis( (int) durationMS);


            Logger.i(TAG,   "ID = " + id +
                            ", Display Name = " + displayName +
                            ", Title = " + title +
                            ",  Path =" + path +
                            ", Duration = " + duration
            );

            // The title names the item; the display name only reaches the log.
            item = new CastItem(title, path, id);
            item.setDescription(duration);
            item.setType(Constants.FILE_TYPE_AUDIO);
        }

        return item;
    }

}
