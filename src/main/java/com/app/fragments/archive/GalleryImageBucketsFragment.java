/*
 * Configures a two-level MediaStore image browser: a parent query with one row per bucket, and a
 * child query listing the images of one bucket. Both queries read external or internal storage
 * depending on filterType. The setup methods fill fields inherited from GalleryCursorFragment, and
 * the two build methods turn a row of each query into a ParentItem or a CastItem.
 */
package com.app.fragments.archive;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.common.util.ParentItem;
import com.app.fragments.GalleryCursorFragment;

public class GalleryImageBucketsFragment extends GalleryCursorFragment
{
	@Override
	public void onSetupParentLoaderData()
	{
		TAG = "GalleryImageBucketsFragment";

		// External storage is the default; only the exact value "internal" switches to internal.
		mParentUri 						= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if( filterType.equals( "internal" ))
		{
			mParentUri 						= MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}
        mParentProjection 				= new String[]{ BaseColumns._ID , 
        												MediaStore.Images.Media.BUCKET_ID,
        												MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        
		// Closes the WHERE clause early to group the rows by bucket id.
		mParentSelection				= "3) GROUP BY 2,(2";
		mParentSelectionArguments 		= null;
		mParentSortOrder 				= MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC";
		mParentLoaderId 				= 1;
	}
	
	@Override
	public void onSetupChildLoaderData()
	{
		// Supply the input path to read the files, from the same storage as the parent list.
		mChildUri 						= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if( filterType.equals( "internal" ))
		{
			mChildUri 						= MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}
		mChildProjection 				= new String[]{ BaseColumns._ID, 
												  		MediaStore.Images.Media.DISPLAY_NAME, 
												  		MediaStore.Images.Media.TITLE, 
        											  	MediaStore.Images.Media.DATA };
		// One placeholder, filled with a BUCKET_ID value.
		mChildSelection 				= "bucket_id = ?";
		mChildSortOrder 				= MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC";
	}
	
	@Override
	public void onSetupChildLoaderUriOnly( int uriParam ) {}
	
	@Override
	public ParentItem buildParentCastItem( Cursor cursor )
	{
		ParentItem parentItem 			= null;
		if( cursor != null )
		{
	        // getColumnIndex returns -1 for a column missing from the cursor; all three come from
	        // mParentProjection.
	        int columnIndexId 			= cursor.getColumnIndex( BaseColumns._ID );
	        int columnBucketId 			= cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_ID );
	        int columnNameIndex 		= cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME );
	
	        int id 						= cursor.getInt( columnIndexId );
	        String bucketId 			= cursor.getString( columnBucketId );
	        String bucketName 			= cursor.getString( columnNameIndex );
	        Logger.i( TAG, "ID = " + id 								+ 
	        				", Bucket ID = " + bucketId 				+ 
	        				", Bucket Name = " + bucketName );
	
	        // The display name is passed before the bucket id.
	        parentItem 					= new ParentItem( id, bucketName, bucketId );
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
	        int columnDisplayNameIndex 	= cursor.getColumnIndex( MediaStore.Images.Media.DISPLAY_NAME );
	        int columnTitleIndex 		= cursor.getColumnIndex( MediaStore.Images.Media.TITLE );
	        int columnPathIndex			= cursor.getColumnIndex( MediaStore.Images.Media.DATA );
	        
	        int id 						= cursor.getInt( columnIndexId );
	        String displayName 			= cursor.getString( columnDisplayNameIndex );
	        String title 				= cursor.getString( columnTitleIndex );
	        String data 				= cursor.getString( columnPathIndex );

	        Logger.i( TAG, "ID = " + id 								+
							", Display Name = " + displayName			+
							", Title = " + title 						+ 
							",  Path =" + data );

	        // The title becomes the item's name and DATA its path; the display name is only
	        // logged, and this method sets no source or favourite flag.
	        castItem 					= new CastItem( title, data, id );
	        castItem.setDescription( "" );
	        castItem.setType( Constants.FILE_TYPE_IMAGE );
		}
		
        return castItem;
	}
}
