/*
 * Builds a flat list of MediaStore images on top of CursorFragment. Each cursor row becomes a
 * CastItem with path, display name, bucket name, a fixed "0x0" size string, the gallery source,
 * the image type and a favourite flag looked up in the database. onCreateView sets the tag,
 * fragment type and loader id before calling the base, then registers an analytics page. Each row
 * shows the name and the bucket.
 */
package com.app.fragments.archive;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.fragments.CursorFragment;
import com.app.ui.R;
import com.googleanalytics.CastAnalytics;

public class GalleryImageFragment extends CursorFragment
{
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		TAG 				= "GalleryImageFragment";
		// Set before the base onCreateView runs, so these values are already in place during it.
		mFragmentType 		= 0;
		mLoaderId 			= 0;
		
		// Inflate the layout for this fragment
		View view = super.onCreateView( inflater, container, savedInstanceState );

		// Add the analytics invokation.
		CastAnalytics.getInstance().registerPage( "Photo" );
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
    public View onItemNewView()
	{
		View view = View.inflate( getActivity(), R.layout.gallery_view_row_item_video, null );
		ImageView imageView = ( ImageView ) view.findViewById( R.id.imageView );
        // Cleared so a newly created row starts without an image.
        imageView.setImageBitmap( null );
        return view;
    }
    
    @Override
    public void onItemUpdateView( final View convertView, final CastItem castItem )
    {
    	// Set the text to the view.
		TextView title = ( TextView ) convertView.findViewById( R.id.title );
		title.setText( castItem.getFileName() );

		TextView info = ( TextView ) convertView.findViewById( R.id.info );
		// The second line shows the bare bucket name, while buildCastItem stores "Bucket: " plus
		// that name as the description; for a bucket "Camera", info shows "Camera".
		info.setText( castItem.getBucket() );
    }

    @Override
    public CastItem buildCastItem( Cursor cursor )
    {
    	CastItem castItem 					= null;
    	if( cursor != null )
    	{
    		int columnIndexIdCast 			= cursor.getColumnIndex( BaseColumns._ID );
	        int id 							= cursor.getInt( columnIndexIdCast ); 				

	        int columnIndexCast 			= cursor.getColumnIndex( MediaStore.Images.Media.DATA );
		    String filePath 				= cursor.getString( columnIndexCast );
		    
		    // Image dimensions are not read and stay 0x0.
		    int width, height;
		    
		    // With both values 0, the size string passed below is always "0x0".
		    width = 0; height = 0;

		    columnIndexCast 				= cursor.getColumnIndex( MediaStore.Images.Media.DISPLAY_NAME );
	        String displayName 				= cursor.getString( columnIndexCast );
	        
	        columnIndexCast 				= cursor.getColumnIndex( MediaStore.Images.Media.BUCKET_DISPLAY_NAME );
		    String bucketName 				= cursor.getString( columnIndexCast );
		    
	        castItem 						= new CastItem( displayName, bucketName, filePath, width + "x" + height, id );
	        castItem.setSource( Constants.SOURCE_GALLERY );
	        castItem.setType( Constants.FILE_TYPE_IMAGE );
	        
	        // The item carries this fragment's storage filter, which FavItemFragment later passes
	        // to the viewer as storageType.
	        castItem.setFilterType( filterType );
	        castItem.setDescription( "Bucket: " + bucketName );
	        // One database lookup per row, on whatever thread calls buildCastItem.
	        castItem.setFavorite( DBHelper.getInstance( getActivity() ).
	        		itemExistInLabel( filePath, Constants.LABEL_FAVORITE ));
    	}
    	
        return castItem;        
    }
}
