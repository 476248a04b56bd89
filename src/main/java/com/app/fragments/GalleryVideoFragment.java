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
import com.app.common.util.Util;
import com.app.database.DBHelper;
import com.app.ui.R;
import com.googleanalytics.CastAnalytics;

/**
 * Fragment for video files.
 */
public class GalleryVideoFragment extends CursorFragment {




	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Important to set these 2 params
		TAG = "GalleryVideoFragment";
		// Must be set before super.onCreateView, which sets up the base fragment from these
		// fields.
		mFragmentType = 1;//category_video
		// Loader id 1. This must not clash with another cursor fragment that shares the same
		// LoaderManager.
		mLoaderId = 1;//loader for video

		// Inflate the template layout (in base fragment) and get instances of all necessary views
		View v = super.onCreateView(inflater, container, savedInstanceState);

		CastAnalytics.getInstance().registerPage("Video");



		return v;
	}





	private void buildTestData() {
	}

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

	/*
	 This method will be called every time for each item of the list view
	 For good performance, always perform refresh of views here
	 Do not store references here, otherwise if one item gets removed
	 then next item will be treated changed and will be updated with old values
	 @param convertView The view returned from onItemNewView method
	 @param CastItem castItem
	 */
	@Override
		public void onItemUpdateView(View convertView, CastItem castItem) {

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(castItem.getFileName());

		TextView info = (TextView) convertView.findViewById(R.id.info);
		info.setText(castItem.getBucket() + " " + castItem.getDuration());
	}

	/*
 this method will be called every time by the loader callback in base fragment class
 so it helps the base fragment to build castItem from cursor for each item of list view
 @return This method should return the created castItem from base fragment/or child fragment
 @param Cursor cursor
 */

	@Override
	public CastItem buildCastItem(Cursor cursor) {
		CastItem castItem = null;

		if ( cursor != null ) {
			//Getting the values by using column index of projection given in base fragment class
			int id = cursor.getInt( cursor.getColumnIndex(MediaStore.Video.Media._ID ));
			String data = cursor.getString( cursor.getColumnIndex(MediaStore.Video.Media.DATA) );
			long duration = cursor.getLong( cursor.getColumnIndex(MediaStore.Video.Media.DURATION) );
			String titlePlusExt = cursor.getString( cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
			String bucket = cursor.getString( cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME) );

			// Duration is cast to int milliseconds, so lengths over about 24.8 days overflow. For
			// example, 3725000 ms is 1 h 2 min 5 s.
			String displayDuration = Util.formatMillis((int)duration);// milliseconds to hours, minutes and seconds

			//Create castItem with above values (title, subtitle/info, path, duration, id)
			castItem = new CastItem(titlePlusExt , bucket , data, displayDuration, id);
			// Marked as type 1, which shows the play icon and loads the thumbnail from the file
			// path.
			castItem.setSource(Constants.SOURCE_GALLERY);
			castItem.setType(Constants.FILE_TYPE_VIDEO);
			castItem.setFilterType(filterType);
			castItem.setDescription("Bucket: " + bucket + ",  Length: " + displayDuration);

			// Favorite means the file path is present in label 1.
			castItem.setFavorite( DBHelper.getInstance(getActivity()).itemExistInLabel(data, Constants.LABEL_FAVORITE));


		}

		return castItem;
	}

}
