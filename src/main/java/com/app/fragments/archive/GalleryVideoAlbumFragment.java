/*
 * Configures a two-level MediaStore video browser: a parent query with one row per non-null album,
 * and a child query listing that album's videos, oldest first. Both queries read external or
 * internal storage depending on filterType. The setup methods fill fields inherited from
 * GalleryCursorFragment, and the build methods turn rows into a ParentItem or a CastItem whose
 * description is the formatted duration.
 */
package com.app.fragments.archive;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.ParentItem;
import com.app.common.util.Util;
import com.app.fragments.GalleryCursorFragment;

public class GalleryVideoAlbumFragment extends GalleryCursorFragment
{
	@Override
	public void onSetupParentLoaderData()
	{
		TAG = "GalleryVideoAlbumFragment";

		// External storage is the default; only the exact value "internal" switches to internal.
		mParentUri 						= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		if( filterType.equals( "internal" ))
		{
			mParentUri 						= MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		}
        mParentProjection 				= new String[]{ BaseColumns._ID, 
        												MediaStore.Video.Media.ALBUM };
        
		// Closes the WHERE clause early to group the rows by album.
		mParentSelection				= "album IS NOT NULL AND 2) GROUP BY 2,(2";
		mParentSelectionArguments 		= null;
		mParentSortOrder 				= MediaStore.Video.Media.ALBUM + " ASC";
		mParentLoaderId 				= 1;
	}
	
	@Override
	public void onSetupChildLoaderData()
	{
		// Supply the input path to read the files, from the same storage as the parent list.
		mChildUri 						= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		if( filterType.equals( "internal" ))
		{
			mChildUri 						= MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		}
		mChildProjection 				= new String[]{ BaseColumns._ID, 
												  		MediaStore.Video.Media.DISPLAY_NAME, 
												  		MediaStore.Video.Media.TITLE, 
        											  	MediaStore.Video.Media.DATA,
        											  	MediaStore.Video.Media.DURATION };
		// One placeholder, filled with the album name, which also serves as the parent's key
		// below.
		mChildSelection 				= MediaStore.Video.Media.ALBUM + " = ?";
		// Orders an album's videos by when they were added, oldest first.
		mChildSortOrder 				= MediaStore.Video.Media.DATE_ADDED + " ASC";
	}
	
	@Override
	public void onSetupChildLoaderUriOnly( int uriParam ) {}
	
	@Override
	public ParentItem buildParentCastItem( Cursor cursor )
	{
		ParentItem parentItem 			= null;
		if( cursor != null )
		{
	        int columnIndexId 			= cursor.getColumnIndex( BaseColumns._ID );
	        int columnAlbumIndex 			= cursor.getColumnIndex( MediaStore.Video.Media.ALBUM );
	
	        int id 						= cursor.getInt( columnIndexId );
	        String album 				= cursor.getString( columnAlbumIndex );
	        Logger.i( TAG, "ID = " + id + ", Album = " + album );
	
	        // The album string is passed both as the display name and as the key.
	        parentItem 					= new ParentItem( id, album, album );
		}
        return parentItem;        
	}
	
	@Override
	public CastItem buildChildCastItem( Cursor cursor )
	{
		CastItem castItem 				= null;
		if( cursor != null )
		{
	        int columnIndexId 			= cursor.getColumnIndex( BaseColumns._ID );
	        int columnDisplayNameIndex 	= cursor.getColumnIndex( MediaStore.Video.Media.DISPLAY_NAME );
	        int columnTitleIndex 		= cursor.getColumnIndex( MediaStore.Video.Media.TITLE );
	        int columnPathIndex			= cursor.getColumnIndex( MediaStore.Video.Media.DATA );
	        int durtaionColumnIndex		= cursor.getColumnIndex( MediaStore.Video.Media.DURATION );

	        int id 						= cursor.getInt( columnIndexId );
	        String displayName 			= cursor.getString( columnDisplayNameIndex );
	        String title 				= cursor.getString( columnTitleIndex );
	        String data 				= cursor.getString( columnPathIndex );
	        // DURATION is in milliseconds and is narrowed to int before formatting.
	        long   duration				= cursor.getLong( durtaionColumnIndex );
	        
	        // The formatted string is both logged and stored as the item's description.
	        String durationStr 			= Util.formatMillis( (int) duration );
	        Logger.i( TAG, "ID = " + id 								+
							", Display Name = " + displayName			+
							", Title = " + title 						+ 
							",  Path =" + data 							+
							", Duration = " + durationStr );

	        // The title becomes the item's name and DATA its path; this method sets no source or
	        // favourite flag.
	        castItem 					= new CastItem( title, data, id );
	        castItem.setDescription( durationStr );
	        castItem.setType( Constants.FILE_TYPE_VIDEO );
		}
        return castItem;        
	}
}
