/*
 * Shows the items stored under the favourite label in a one-column grid, and lets the user unstar
 * them, open them in a viewer, or open label editing after an ad dialog. onActivityCreated starts
 * LoadFavItemsTask, which reads the label's items from the database on a background thread and
 * marks each one as favourite. Its onPostExecute then, on the main thread, publishes the list into
 * allFavItems, shows or hides the empty message and sets the adapter. The adapter reads
 * allFavItems for count and binding and calls onItemNewView and onItemUpdateView, which fill in
 * text, star state, click handlers and a Glide thumbnail chosen by file type. Toggling a star
 * writes the database, sets the "isFavItemsUpdated" preference and reloads the whole list through
 * onStartLoadingData.
 */
package com.app.fragments.archive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.database.DBHelper;
import com.app.dialogs.AdDialog;
import com.app.glide.audio.AudioCover;
import com.app.ui.CastViewerActivity;
import com.app.ui.LabelAddRemoveActivity;
import com.app.ui.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FavItemFragment extends Fragment 
{
	/**
	 * Log tag for the error messages written by the star click handler.
	 */
	private String TAG = "FavItemFragment";  
   
    /**
     * Null until the first load finishes; the adapter reads it directly, so it is replaced only on
     * the main thread, just before the adapter is set again.
     */
    ArrayList< CastItem > allFavItems;
	/**
	 * Root view inflated in onCreateView; onPostExecute looks up the info message and recycler
	 * view inside it, so the task must finish after onCreateView has run.
	 */
	View mainView = null;
	
	/**
	 * Created on the first completed load and reused by later loads.
	 */
	private FavAdapter favAdapter = null;
	
	private static class GalleryViewHolder extends RecyclerView.ViewHolder
    {
		public CardView mainView;
        public GalleryViewHolder(View view)
        {
            super(view);
            mainView = (CardView) view;
        }
    }
    
	/**
	 * Gives every item top and bottom offsets equal to the given value, and left and right offsets
	 * of 1.5 times it, truncated to int: with the 32 used in onCreateView, that is 32 px above and
	 * below and 48 px at each side.
	 */
	private static class MarginDecoration extends RecyclerView.ItemDecoration
	{

	    private final int mVerticalSpaceHeight;
	    public MarginDecoration(int mVerticalSpaceHeight)
	    {
	        this.mVerticalSpaceHeight = mVerticalSpaceHeight;
	    }
	    @Override
	    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	    {
	        outRect.top      = mVerticalSpaceHeight;
	        outRect.bottom   = mVerticalSpaceHeight;
	        outRect.right    = (int) (mVerticalSpaceHeight * 1.5);
	        outRect.left    =  (int) (mVerticalSpaceHeight * 1.5);
	    }
	}
	
	public FavItemFragment()
    {
        // Required empty public constructor
		super();
    }
	
    /**
     * Keeps no list of its own and reads the fragment's allFavItems on every call, so that field
     * must be non-null once this adapter is attached; onPostExecute assigns it before setAdapter.
     */
    private class FavAdapter extends RecyclerView.Adapter< GalleryViewHolder >
    {   	
	    @Override
	    public GalleryViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	    {
	    	View itemView = onItemNewView();
            return new GalleryViewHolder( itemView );
	    }
	    
	    @Override
	    public void onBindViewHolder( GalleryViewHolder viewHolder, int pos )
	    {
	    	CastItem castItem = allFavItems.get( pos );
	    	onItemUpdateView( viewHolder.mainView, castItem );
	    }

	    @Override
	    public int getItemCount()
	    {
	    	return allFavItems.size();
	    }

	}
	
    /**
     * The String parameter and result types are unused; doInBackground always returns null.
     */
    private class LoadFavItemsTask extends AsyncTask<String,Void,String>
   	{
   		Context appliactionContext = null;
   		ArrayList< CastItem > favItems = null;

           LoadFavItemsTask(Context appliactionContext)
           {
	            this.appliactionContext = appliactionContext;
	       }
	        
	        @Override
	        protected String doInBackground(String... params)
			{
	        	// Runs off the main thread and fills the task's own list; onPostExecute hands it to
	        	// the adapter on the main thread.
	        	favItems = ( ArrayList<CastItem> ) DBHelper.getInstance( appliactionContext ).getAllItemsOfLabel( Constants.LABEL_FAVORITE );
	        	
	        	// A null database result becomes an empty list, so onPostExecute can always call
	        	// size(); the 5 is only the initial capacity.
	        	if( favItems == null ) 
				{
					favItems = new ArrayList< CastItem >( 5 );
				}
	        	else
	        	{	        		
	        		// Set the favourite flag to true.
					for( int i=0; i<favItems.size(); ++i )
					{
						CastItem castItem = favItems.get( i );
        				// Every item loaded under the favourite label is flagged here, because the
        				// star drawn in onItemUpdateView follows isFavorite.
        				castItem.setFavorite( true );
					}
	        	}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				// The reference is replaced, not copied into, so the list that onStartLoadingData
				// cleared is dropped here.
				allFavItems = favItems;
				TextView infoMessage = ( TextView ) mainView.findViewById( R.id.infoMessage );
				
				// An empty list shows the message, and any other size hides it.
				if( allFavItems.size() == 0 ) 
				{
					infoMessage.setVisibility( View.VISIBLE );
					infoMessage.setText( "No video, music or image is marked as favourite." );
				}
				else
				{
					infoMessage.setVisibility( View.GONE );
				}
				
				if( favAdapter == null )
				{
					favAdapter = new FavAdapter();				
				}
				RecyclerView recyclerView = ( RecyclerView )mainView.findViewById( R.id.recycler_view );
			    // Setting the adapter again on each load makes the recycler view rebind from the
			    // new allFavItems, even when favAdapter was reused.
			    recyclerView.setAdapter( favAdapter );
			}
    }	
  
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate the layout for this fragment
		mainView = inflater.inflate( R.layout.gallery_fragment_view, null );
		
		// Init the recycler view.
		RecyclerView recyclerView = ( RecyclerView )mainView.findViewById( R.id.recycler_view );
		
		// 32 is the base offset described at MarginDecoration.
		recyclerView.addItemDecoration(new MarginDecoration( 32 ));	
		recyclerView.setHasFixedSize( true );
		
		// Setting LayoutManager
		recyclerView.setLayoutManager( new GridLayoutManager( getActivity(), 1 ));
		// Both progress methods have empty bodies, so this call has no visible effect.
		showProgressBar();
		
		// Keeps this fragment instance, and with it allFavItems and favAdapter, across activity
		// recreation, while a new view is still inflated each time.
		setRetainInstance( true );
		return mainView;
	}
	
	@Override	
    public void onActivityCreated(Bundle savedInstanceState) 
	{
	    super.onActivityCreated( savedInstanceState );
	    // Start the query.
	    onStartLoadingData();
    }

	// Clears the current list and reloads the favourite items from the database.
	public void onStartLoadingData() 
	{
		// Emptying the old list first, and telling the adapter, keeps the shown rows in step with
		// the count until the task swaps in new data.
		if( allFavItems != null ) 
		{
			// This clears the very list the adapter reads, so the notify that follows shows zero
			// rows until the task delivers new data.
			allFavItems.clear();
			refreshAdapterView();
		}
		
		// The task holds only the application context; getActivity() must be non-null here, so
		// call this only while attached.
		LoadFavItemsTask loadFavItemsTask = new LoadFavItemsTask( getActivity().getApplicationContext() );
		// Each call starts a separate task, so quick repeated toggles can run overlapping loads,
		// and whichever finishes last sets allFavItems.
		loadFavItemsTask.execute();
	}
	
	public View onItemNewView()
	{
		// The layout's root must be a CardView because GalleryViewHolder casts it; clearing the
		// image leaves a new row blank until Glide's placeholder arrives.
		View view = View.inflate( getActivity(), R.layout.gallery_view_row_item_video, null );
		ImageView imageView = ( ImageView ) view.findViewById( R.id.imageView );
        imageView.setImageBitmap( null );
        return view;
	}
	
	public void onItemUpdateView( final View convertView, final CastItem castItem )
	{
		TextView title = ( TextView ) convertView.findViewById( R.id.title );
		title.setText( castItem.getFileName() );

		TextView info = ( TextView ) convertView.findViewById( R.id.info );
		info.setText( castItem.getDescription() );

		ImageView imageView = ( ImageView ) convertView.findViewById( R.id.imageView );
		// The item is stored as a view tag because the click listener must read the row's
		// current item, not the one captured when the view was first bound. It is keyed, as Glide
		// keeps its request in the plain tag of the view it loads into.
		imageView.setTag( R.id.key_object_thumbnail, castItem );
		imageView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Reads the item stored by the latest bind, so a recycled row opens its current
				// item.
				CastItem castItem = (CastItem) v.getTag( R.id.key_object_thumbnail );
				Intent myIntent = new Intent( getActivity(), CastViewerActivity.class );
                // The viewer gets the label source, the favourite label and the item's path, name,
                // description and filter type as extras.
                myIntent.putExtra( "source", Constants.SOURCE_LABELS );
                
                // Pass the favourite label and item data to the viewer.
   			 	myIntent.putExtra( "labelId", Constants.LABEL_FAVORITE );
   			 	myIntent.putExtra( "filePath", castItem.getFilePath() );
   			 	myIntent.putExtra( "fileTitle", castItem.getFileName() );
   			 	myIntent.putExtra( "description", castItem.getDescription() );
                myIntent.putExtra( "storageType", castItem.getFilterType() );
                getActivity().startActivity( myIntent );
			}
		});

        ImageView playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
        // Hidden first so a recycled row never keeps a play icon from an earlier video; only
        // gallery-sourced videos show it again.
        playIcon.setVisibility(View.GONE);
        if( castItem.getSource() == Constants.SOURCE_GALLERY )
        {
            if( castItem.getType() ==  Constants.FILE_TYPE_VIDEO )
            {
                playIcon.setVisibility(View.VISIBLE);
            }
            else if( castItem.getType() ==  Constants.FILE_TYPE_IMAGE )
            {
                playIcon.setVisibility(View.GONE);
            }
            else if( castItem.getType() ==  Constants.FILE_TYPE_AUDIO )
            {
                playIcon.setVisibility(View.GONE);
            }
        }
        
		ImageView favoriteImageView = ( ImageView ) convertView.findViewById( R.id.favoriteImageView );
		
		// Rows whose layout has no star view skip the favourite and label controls but still get a
		// thumbnail below.
		if( favoriteImageView != null )
		{
			// Set the background image of the ImageView.
			// Favorite item.
			if( castItem.isFavorite() ) 
			{
				favoriteImageView.setImageResource( R.drawable.ic_action_toggle_star );			
			}
			else	// Not a favorite item.
			{
				favoriteImageView.setImageResource( R.drawable.ic_action_toggle_star_outline );		
			}

			LinearLayout favoriteContainer = ( LinearLayout ) convertView.findViewById( R.id.favoriteContainer );
			// Re-tagged on every bind so the click handler acts on the row's current item.
			favoriteContainer.setTag( castItem );
			favoriteContainer.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Set the flag of the favourites in preferences.
					SharedPreferencesController.getInstance( getActivity().getApplicationContext() ).
						saveBoolean( "isFavItemsUpdated", true );
					
					CastItem castItem = ( CastItem ) v.getTag();
					boolean result = true;
					
					ImageView img = ( ImageView ) v.findViewById( R.id.favoriteImageView );
					
					// The branch follows the item's current flag: a starred item is removed from
					// the label, and any other item is added.
					if( castItem.isFavorite() == true )
					{
						// On failure the handler logs and returns without changing the icon or the
						// item, though the preference flag was already set above.
						result = DBHelper.getInstance( getActivity() ).removeCastItem( castItem.getFilePath(), Constants.LABEL_FAVORITE );
						
						if( result == false )
						{
							Logger.e( TAG, "Fail to remove favourite item[" + castItem.getFileName() + "] from database." );
							return;
						}
						
						// Mark the item as unfavourite locally.
						img.setImageResource( R.drawable.ic_action_toggle_star_outline );		
						castItem.setFavorite( false );
					}
					else	// Add to favourite list.
					{
						// Create CastItem instance.
						CastItem ci = new CastItem();
						// A new item is built for the insert, copying type, source, path,
						// description and name, with empty JSON and thumbnail paths, the favourite
						// label and the current time in milliseconds as its since value.
						ci.setType( castItem.getType() );
						ci.setSource( castItem.getSource() );

						ci.setJson( "" );

						ci.setFilePath( castItem.getFilePath() );
						ci.setPrimaryThumbnailImagePath( "" );
						ci.setSecondaryThumbnailImagePath( "" );
						ci.setDescription( castItem.getDescription() );
						ci.setLabel( Constants.LABEL_FAVORITE );
						ci.setFileName( castItem.getFileName() );
						ci.setSince( new Date().getTime() );

						// Add the given item to FAVORITE label in database.
						long identity = DBHelper.getInstance( getActivity() ).addCastItem( ci );

						// The code treats -1 from addCastItem as failure and then changes nothing
						// on screen.
						if( identity == -1 )
						{
							Logger.e( TAG, "Fail to mark item [" + castItem.getFileName() + "] as favourite in database." );
							return;
						}
						
						// Set the background image resource of the view.
						img.setImageResource( R.drawable.ic_action_toggle_star );
						// After either branch succeeds, onStartLoadingData reloads the list, so an
						// unstarred item drops out of this view once the task finishes.
						castItem.setFavorite( true );
					}
					
					// Update information.
					onStartLoadingData();
				}
			});

			LinearLayout labelContainer = ( LinearLayout ) convertView.findViewById( R.id.labelContainer );
			labelContainer.setTag( castItem );
			labelContainer.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Copied into a final local because the ad-close callback runs later and reads
					// it then.
					final CastItem localCastItem = ( CastItem ) v.getTag();
					// Show the ad and after on close of the ad open the activity.
	                AdDialog adDialog = new AdDialog( getActivity() );
					// The label screen opens only from onClose, and getActivity() must still be
					// non-null when that runs.
					adDialog.show( new AdDialog.AdCloseListener()
					{
						@Override
						public void onClose()
						{
							// Move to label add/remove activity.
							Intent myIntent = new Intent( getActivity(), LabelAddRemoveActivity.class );
							myIntent.putExtra( "contentType", localCastItem.getType() );
							myIntent.putExtra( "sourceType", localCastItem.getSource() );
							myIntent.putExtra( "filePath", localCastItem.getFilePath() );
							myIntent.putExtra( "description", localCastItem.getDescription() );
							getActivity().startActivity( myIntent );
						}
					});
				}
			});
		}
		// Videos and images load straight from a file Uri of their path, with a placeholder while
		// loading; any other type loads nothing into imageView.
		if( castItem.getType() == Constants.FILE_TYPE_VIDEO )
		{
		  	Glide.with( getContext().getApplicationContext() )
		  		.load( Uri.fromFile( new File( castItem.getFilePath() ) ) )
                .placeholder( R.drawable.place_holder_thumbnail )
		  		.into( imageView );					
		}
		else if( castItem.getType() == Constants.FILE_TYPE_AUDIO )
		{		
			// Audio goes through an AudioCover model, and its signature becomes part of Glide's
			// cache key for this load.
			AudioCover model = new AudioCover( castItem.getFilePath() );
			Glide.with( getContext().getApplicationContext() )
                .load( model )
                .signature( model.signature )
                .placeholder( R.drawable.place_holder_thumbnail )
		  		.into( imageView );	
		}
		else if( castItem.getType() == Constants.FILE_TYPE_IMAGE )
		{
		    Glide.with( getContext().getApplicationContext() )
			  	.load( Uri.fromFile( new File( castItem.getFilePath() ) ) )
                .placeholder( R.drawable.place_holder_thumbnail )
				.into( imageView );
		}
	}
	
    /**
     * Empty hook; called nowhere in this class.
     */
    public void stopProgressBar()
    {
    }    

    public void showProgressBar()
    {
    }

	/**
	 * Nothing happens before the first load has created favAdapter.
	 */
	protected void refreshAdapterView()
	{
		if( favAdapter != null ) 
		{
			favAdapter.notifyDataSetChanged();
		}
	}
}
