/*
 * Feeds BaseAdapter with every image in the device's external media store, newest first, under
 * loader id 100. Each bound row becomes an image CastItem with the bucket name as its description
 * and a favorite flag looked up in the app database by file path.
 */
package com.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.database.DBHelper;

public class GalleryImageAdapter extends BaseAdapter {


    public GalleryImageAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void onSetupChildLoaderData() {
        mChildUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        mChildProjection = new String[] {"_id", "_data", "title", "_display_name",  "bucket_display_name", "date_added" };
        mChildSelection = null;

        mHorizontalSelectionArguments = null;
        mChildSortOrder = "date_added" + " DESC";

        loaderId = 100;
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
            // Width and height stay 0, so the size text passed to the item is always "0x0".
            int w = 0;
            int h = 0;
            String display_name = cursor.getString(cursor.getColumnIndex("_display_name"));
            String bucket_name = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
            item = new CastItem(display_name, bucket_name, file_path, w + "x" + h, id);
            item.setSource(Constants.SOURCE_GALLERY);
            item.setType(Constants.FILE_TYPE_IMAGE);
            item.setFilterType("external");
            item.setDescription("Bucket: " + bucket_name);

            // Runs one database lookup per bind and needs the fragment attached, since the
            // database helper takes its activity.
            item.setFavorite(DBHelper.getInstance(fragment.getActivity()).itemExistInLabel(file_path, Constants.LABEL_FAVORITE));
        }
        return item;
    }


}
