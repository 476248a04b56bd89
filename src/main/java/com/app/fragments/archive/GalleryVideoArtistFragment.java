/*
 * Configures a two-level video browser for the base cursor fragment: the parent query yields one
 * row per distinct artist, and the child query lists the videos with a given artist. Both queries
 * read internal or external storage depending on filterType, which must be non-null. The build
 * methods turn the current row of each cursor into a ParentItem or a video CastItem.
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

public class GalleryVideoArtistFragment extends GalleryCursorFragment {
	
	public GalleryVideoArtistFragment(){
	}

	@Override	
	public void onSetupParentLoaderData() {
		TAG = "GalleryVideoArtistFragment";
        
		mParentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		
		if(filterType.equals("internal")){
			mParentUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		}
		
		// The GROUP BY 2 in the selection below refers to ARTIST by its position as the second
		// entry here, so this order must be kept.
		mParentProjection = new String[]{
            	MediaStore.Video.Media._ID,
            	MediaStore.Audio.Media.ARTIST
		};
		
		// Closes the selection's parenthesis to inject a GROUP BY on the second projected column
		mParentSelection = MediaStore.Audio.Media.ARTIST + " IS NOT NULL AND 2) GROUP BY 2,(2";
		
		mParentSelectionArguments = null;
		
		mParentSortOrder = MediaStore.Audio.Media.ARTIST + " ASC";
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
		
		// The single placeholder needs one argument, which this method does not set.
		mChildSelection = MediaStore.Audio.Media.ARTIST + " = ?";
		
		mChildSortOrder = MediaStore.Audio.Media.DATE_ADDED + " ASC";
	}

	@Override	
	public void onSetupChildLoaderUriOnly(int parentId) {
	}

	@Override
	public ParentItem buildParentCastItem(Cursor cursor) {
		ParentItem item = null;
		
		// A null cursor returns null; otherwise the cursor must already sit on a row, since no
		// move is made here.
		if(cursor != null){
			int idMainInx 		= cursor.getColumnIndex(MediaStore.Video.Media._ID);
        	int idArtistInx 	= cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        	
			int id 				= cursor.getInt(idMainInx);
			String artistName 	= cursor.getString(idArtistInx);
			
			Logger.i(TAG,"ID = "+id+", Artist = "+artistName);
			item = new ParentItem(id, artistName, artistName);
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
			// The cast to int keeps durations exact up to 2,147,483,647 ms, about 24.8 days;
			// larger values would wrap.
			String duration 	= Util.formatMillis((int)millis);
			
			Logger.i(TAG,"ID = "+id+", Display Name = "+displayName+", Title = "+title+", " +
					" Path ="+path+", Duration = "+duration);
			// TITLE, not DISPLAY_NAME, becomes the item's name; the display name is only logged.
			item = new CastItem(title, path, id);
			item.setDescription(duration);
			item.setType(Constants.FILE_TYPE_VIDEO);
		}
		
		return item;
	}
}
