package com.app.fragments;

import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.service.datasync.SyncUtils;
import com.app.service.datasync.provider.StreamStore;
import com.app.ui.R;

import org.json.JSONObject;

/**
 * Fragment for stream items stored by the sync service.
 */
public class StreamFragment extends VerticalCursorFragment {



    /**
     * Here Base will create member variables according to the this method implementation
     */
    @Override
    public void onSetupLoaderData() {

        TAG = "StreamFragment";

        mUri = StreamStore.Media.getContentUri(); //Uri to query
        mProjection = new String[]{    //Columns to get in cursor
                "_id",
                "primary_thumbnail",
                "source",
                "type",
                "json"
        };
        // Only rows with source 4 are listed.
        mSelection = "source = 4";   //Where clause (no initial WHERE keyword), could be null
        mSelectionArguments = null;     //Default is null, could be array of string. use either this or mSelection with where keyword
        mSortOrder = "created_time DESC";


        //This should be unique in each sub class so that loaders id will be unique, so if from multiple
        //activities in same time will be used loader should work
        mLoaderId = 1000;



    }



    /*
    Following methods building the item UI
     */

    /*
     This will be called for each item of the list view
     @return This method should return the inflated view for an item
     */
    @Override
    public View onItemNewView() {
        View v = View.inflate(getActivity(), R.layout.gallery_view_row_item_video, null);

        ImageView imageView = (ImageView)v.findViewById(R.id.imageView);
        imageView.setImageBitmap(null);

        return v;
    }

    /**
     * This method will be called every time for each item of the list view
     * For good performance, always perform refresh of views here
     * Do not store references here, otherwise if one item gets removed
     * then next item will be treated changed and will be updated with old values
     * @param convertView The view returned from onItemNewView method
     * @param castItem     CastItem object build from recent position cursor
     */
    @Override
    public void onItemUpdateView(View convertView, CastItem castItem) {

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(castItem.getDescription());

        convertView.findViewById(R.id.info).setVisibility(View.GONE);
    }

    /**
     * This method will be called every time by the loader callback in base fragment class
     * So it helps the base fragment to build castItem from cursor for each item of list view.
     * @param cursor cursor positioned at the current item
     * @return the created castItem, or null if cursor is null
     */
    @Override
    public CastItem buildCastItem(Cursor cursor) {
        CastItem castItem = null;

        if ( cursor != null ) {
            //Getting the values by using column index of projection given in base fragment class
            int id = cursor.getInt( cursor.getColumnIndex("_id"));
            String thumbnail_url = cursor.getString( cursor.getColumnIndex("primary_thumbnail") );
            int source_type = cursor.getInt( cursor.getColumnIndex("source") );
            int type = cursor.getInt( cursor.getColumnIndex("type") );
            String jsonString = cursor.getString( cursor.getColumnIndex("json") );

            JSONObject jsonObject = null;
            try {
                // If the json is null or malformed, jsonObject stays null. The catches below then
                // fill in empty strings and leave the path and source id unset.
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            castItem = new CastItem();
            try {
                castItem.setFileName(jsonObject.getString("story"));
                // This reads "id" without using it; optString, so that a missing id leaves the
                // name as read.
                jsonObject.optString("id");
            } catch ( Exception ex) {
                castItem.setFileName("");
                ex.printStackTrace();
            }

            try {
                castItem.setDescription(jsonObject.getString("description"));
            } catch ( Exception ex) {
                castItem.setDescription("");
                ex.printStackTrace();
            }
            castItem.setId(id);

            // For type 1 the path is the json "source" field. For type 0 it is the thumbnail url.
            // Any other type leaves the path unset.
            if ( type == 1 ) {
                try {
                    castItem.setFilePath(jsonObject.getString("source"));
                } catch ( Exception ex) {
                    ex.printStackTrace();
                }
            } else if ( type == 0 ) {
                try {
                    castItem.setFilePath(thumbnail_url);
                } catch ( Exception ex) {
                    ex.printStackTrace();
                }
            }


            castItem.setPrimaryThumbnailImagePath(thumbnail_url);
            castItem.setSource(source_type);
            castItem.setType(type);
            try {
                castItem.setSourceId( jsonObject.getString("id") );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Favorite is matched by file path in label 1. When the path is unset, that null path
            // is what gets looked up.
            castItem.setFavorite( DBHelper.getInstance(getActivity()).itemExistInLabel(castItem.getFilePath(), Constants.LABEL_FAVORITE));
        }

        return castItem;
    }

    @Override
    public void onRefresh(int type, SwipeRefreshLayout swipeRefreshLayout) {

        if(type==Constants.FETCH_LATEST_DATA){

            // Only a sync is requested here. New rows reach the list through the loader when the
            // provider changes.
            SyncUtils.triggerRefresh(getContext().getApplicationContext());


        }else if(type ==Constants.FETCH_OLDEST_DATA){

        }

        // The spinner stops right away and does not wait for the sync to finish.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);


    }
}
