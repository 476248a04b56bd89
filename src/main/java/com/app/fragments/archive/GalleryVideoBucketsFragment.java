/*
 * Configures the base cursor fragment to browse videos by bucket: the parent query yields one row
 * per bucket id, and the child query lists the videos in a chosen bucket. filterType, which must
 * be non-null, picks internal or external storage for both queries. Each build method converts the
 * cursor's current row and returns null for a null cursor.
 */
package com.app.fragments.archive;

import android.database.Cursor;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.ParentItem;
import com.app.common.util.Util;
import com.app.fragments.GalleryCursorFragment;

public class GalleryVideoBucketsFragment extends GalleryCursorFragment {
	
	public GalleryVideoBucketsFragment(){
	}

	@Override	
	public void onSetupParentLoaderData() {
		TAG = "GalleryVideoBucketsFragment";
        
        mParentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		
		if(filterType.equals("internal")){
			mParentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		}
		
		// The GROUP BY 2 in the selection below refers to BUCKET_ID because it is the second entry
		// here, so this order must be kept.
		mParentProjection = new String[]
            			{
            	MediaStore.Video.Media._ID,
            	MediaStore.Video.Media.BUCKET_ID,
            	MediaStore.Video.Media.BUCKET_DISPLAY_NAME
		};
		
		// Closes the selection's parenthesis to inject a GROUP BY on the second projected column (bucket id)
		mParentSelection = "3) GROUP BY 2,(2";
		
		// The selection has no placeholders, so no arguments are needed.
		mParentSelectionArguments = null;
		
		// Parents are sorted alphabetically by display name but grouped by id, so two buckets with
		// the same name both appear as separate rows.
		mParentSortOrder = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";
		mParentLoaderId = 1;
	}

	@Override	
	public void onSetupChildLoaderData() {
		mChildUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		
		if(filterType.equals("internal")){
			mChildUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		}
		
		mChildProjection = new String[]{
            	MediaStore.Video.Media._ID,
            	MediaStore.Video.Media.DISPLAY_NAME,
            	MediaStore.Video.Media.TITLE,
            	MediaStore.Video.Media.DATA,
            	MediaStore.Video.Media.DURATION
		};
		
		mChildSelection = MediaStore.Video.Media.BUCKET_ID + " = ?";
		
		// Every row that matches one BUCKET_ID shares the same display name, so this sort leaves
		// the order of videos within a bucket to the database.
		mChildSortOrder = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " ASC";
	}

	@Override	
	public void onSetupChildLoaderUriOnly(int parentId) {
	}

	@Override
	public ParentItem buildParentCastItem(Cursor cursor) {
		ParentItem item = null;
		
		if(cursor != null){
			int idMainInx 		= cursor.getColumnIndex(MediaStore.Video.Media._ID);
        	int idBucketIdInx 	= cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
        	int idBuketNameInx  = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        	
			// After GROUP BY, _ID comes from whichever row SQLite picks for the group, so it
			// identifies one video rather than the bucket.
			int id 				= cursor.getInt(idMainInx);
			String bucketId		= cursor.getString(idBucketIdInx);
			String bucketName	= cursor.getString(idBuketNameInx);
			
			Logger.i(TAG,"ID = "+id+", Bucket ID = "+bucketId+", Bucket Name = "+bucketName);
			// The label is the bucket name, while the third argument carries the bucket id read as
			// a string.
			item = new ParentItem(id, bucketName, bucketId);
		}
		
		return item;
	}

	@Override
	public CastItem buildChildCastItem(Cursor cursor) {
		CastItem item = null;
		
		if(cursor != null){
			int idMainInx 			= cursor.getColumnIndex(MediaStore.Video.Media._ID);
        	int idDisplayNameInx 	= cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
        	int idTitleInx 			= cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        	int idDataInx 			= cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        	int idDurationInx 		= cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        	
			int id 				= cursor.getInt(idMainInx);
			String displayName 	= cursor.getString(idDisplayNameInx);
			String title 		= cursor.getString(idTitleInx);
			String path 		= cursor.getString(idDataInx);
			long millis 		= cursor.getLong(idDurationInx);
			// Truncating the long to int is exact only up to 2,147,483,647 ms.
			String duration 	= Util.formatMillis((int)millis);
			
			Logger.i(TAG,"ID = "+id+", Display Name = "+displayName+", Title = "+title+", " +
					" Path ="+path+", Duration = "+duration);
			item = new CastItem(title, path, id);
			item.setDescription(duration);
			item.setType(Constants.FILE_TYPE_VIDEO);
		}
		
		return item;
	}
}
