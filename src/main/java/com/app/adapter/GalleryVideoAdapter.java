/*
 * Feeds BaseAdapter with every video in the device's external media store, newest first, under
 * loader id 200. Each bound row becomes a video CastItem whose description combines the bucket
 * name and formatted duration, with a favorite flag looked up in the app database by file path.
 */
package com.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Util;
import com.app.database.DBHelper;

public class GalleryVideoAdapter extends BaseAdapter {


    public GalleryVideoAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void onSetupChildLoaderData() {
        mChildUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        mChildProjection = new String[] { "_id", "_data", "title", "duration", "_display_name", "album", "bucket_display_name", "description", "date_added"  };
        mChildSelection = null;

        mHorizontalSelectionArguments = null;
        mChildSortOrder = "date_added" + " DESC";

        loaderId = 200;
    }

    @Override
    public void onSetupChildLoaderUriOnly(int uriParam) {
        //nothing here
    }

    @Override
    public CastItem buildChildCastItem(Cursor cursor) {

        CastItem item = null;
        if (cursor != null) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String file_path = cursor.getString(cursor.getColumnIndex("_data"));
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            String display_name = cursor.getString(cursor.getColumnIndex("_display_name"));
            String bucket_name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
            // The duration, a long of milliseconds in the store, is narrowed to int for
            // formatMillis; the formatted text first goes to the constructor and is then reused
            // below.
            String description = Util.formatMillis((int) duration);
            item = new CastItem(display_name, bucket_name, file_path, description, id);
            item.setSource(Constants.SOURCE_GALLERY);
            item.setType(Constants.FILE_TYPE_VIDEO);
            item.setFilterType("external");

            // For a bucket "Camera" this gives "Bucket: Camera,  Length: " followed by the
            // formatted duration, and setDescription stores this combined text.
            description = "Bucket: " + bucket_name + ",  Length: " + description;
            item.setDescription(description);

            item.setFavorite(DBHelper.getInstance(fragment.getActivity()).itemExistInLabel(file_path, Constants.LABEL_FAVORITE));
        }
        return item;
    }
}
