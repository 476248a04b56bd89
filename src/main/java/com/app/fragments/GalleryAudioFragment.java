/*
 * Shows every audio file from the media store as one flat list, supplying the row view and the
 * cursor-to-item conversion that CursorFragment uses. onCreateView sets the fragment type and
 * loader id before handing off to the base class. buildCastItem reads each row's path, name, album
 * and duration, and marks the item as a favorite when its path is stored under the favorite label.
 */
package com.app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.database.DBHelper;
import com.app.ui.R;

public class GalleryAudioFragment extends CursorFragment {

    int pointer = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TAG = "GalleryAudioFragment";
        // Both values are assigned before the super call, so anything super.onCreateView reads
        // already sees them; the loader id reuses the fragment type, 2.
        mFragmentType = 2;
        mLoaderId = mFragmentType;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onItemNewView() {
        View view = View.inflate(getActivity(), R.layout.gallery_view_row_item_video, null);
        ImageView photo = (ImageView) view.findViewById(R.id.imageView);
        // Clears any image so a new row starts with no picture.
        photo.setImageBitmap(null);
        return view;
    }

    @Override
    public void onItemUpdateView(View convertView, CastItem castItem) {

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(castItem.getFileName());

        TextView info = (TextView) convertView.findViewById(R.id.info);
        // Each call rewrites both texts, so a reused row never keeps the values of the item it
        // showed before.
        info.setText(castItem.getBucket() + " " + castItem.getDuration());

    }

    @Override
    public CastItem buildCastItem(Cursor cursor) {

        CastItem item = null;

        if (cursor != null) {

            int idCol = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int id = cursor.getInt(idCol);

            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            Logger.i("audio", data);

            long durationMS = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));

            // The cast keeps durations only up to Integer.MAX_VALUE ms, about 24.8 days.
            String duration = Util.formatMillis((int) durationMS);

            item = new CastItem(title, album, data, duration, id);
            item.setSource(Constants.SOURCE_GALLERY);
            item.setType(Constants.FILE_TYPE_AUDIO);
            item.setFilterType(filterType);
            // For album "Live" and length text d, this gives "Album: Live,  Length: d".
            item.setDescription("Album: " + album + ",  Length: " + duration);

            DBHelper db = DBHelper.getInstance(getActivity());
            // The favorite flag is looked up by file path, not by media id, once per row built.
            item.setFavorite( db.itemExistInLabel(data, Constants.LABEL_FAVORITE ));

        }

        return item;
    }
}
