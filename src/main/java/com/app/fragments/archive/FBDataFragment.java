/*
 * Provides an abstract base fragment for a list of CastItems, where subclasses decide how a cursor
 * row becomes an item and how a row view is created and filled. The inner adapter hands view
 * creation and binding to those abstract methods. The fragment type is written to the
 * instance-state bundle and read back in onCreateView. On resume, a "userHasChangeLabels"
 * preference equal to "1" redraws the adapter's rows, and updateFavItems raises a preference flag.
 */
package com.app.fragments.archive;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.CastItem;
import com.app.common.SharedPreferencesController;
import com.app.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FBDataFragment extends BaseFragment
{
	/**
	 * Subclass hook that turns the cursor's current row into one item.
	 */
	public abstract CastItem buildCastItem( Cursor cursor );
	public abstract View onItemNewView();
	public abstract void onItemUpdateView( final View convertView, final CastItem castItem );
		
		
	/**
	 * Single-method test used by filter; apply returns true to keep an element.
	 */
	public interface Predicate<T> { boolean apply(T type); }
	
	// Returns the elements of the collection accepted by the predicate.
	public static <T> Collection<T> filter(Collection<T> col, Predicate<T> predicate) {
		  // A new list is always returned, in the iteration order of col; an empty col gives an
		  // empty list, and col itself is never changed.
		  Collection<T> result = new ArrayList<T>();
	 	  for (T element: col) {
		      if (predicate.apply(element)) {
		        result.add(element);
		      }
		  }
	  return result;
	}
	
    /**
     * The constructor casts the row's root view to CardView, so onItemNewView must return a
     * CardView root or binding fails with ClassCastException.
     */
    private static class GalleryViewHolder extends RecyclerView.ViewHolder
    {
        public CardView mainView;
        public GalleryViewHolder(View view)
        {
            super(view);
            mainView = (CardView) view;
        }
    }
    
       
	public FBDataFragment()
    {
        // Required empty public constructor
		super();
    }
	
	
	/**
	 * Defaults to 3 and is replaced by the saved value when the fragment is recreated with a
	 * bundle.
	 */
	protected int mFragmentType = 3;
	protected int mLoaderId = 1;
	protected String filterType = "facebook";
	private boolean isAdapterAssigned;
	/**
	 * Created fresh in each onCreate, so it is empty at that point.
	 */
	private List<CastItem> fbVideos;
	private FBAdapter fbAdapter = null;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		fbVideos = new ArrayList<CastItem>();
	}
	
	private class FBAdapter extends RecyclerView.Adapter<GalleryViewHolder>
	{
	    private List<CastItem> entries;
	    /**
	     * The context argument is not kept; the adapter holds the caller's list itself, so later
	     * changes show after notifyDataSetChanged.
	     */
	    public FBAdapter(Context context,List<CastItem> entries )
	    {
			this.entries = entries;
	    }

	    @Override
	    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType )
	    {
	    	View itemView = onItemNewView();
            return new GalleryViewHolder( itemView );
	    }
	    
	    @Override
	    public void onBindViewHolder( GalleryViewHolder holder, int position )
	    {
	    	CastItem castItem = entries.get( position );
	    	onItemUpdateView( holder.mainView, castItem );
	    }

	    @Override
	    public int getItemCount()
	    {
	        return entries.size();
	    }

	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View view = super.onCreateView( inflater, container, savedInstanceState );
		// Restore the fragment type after recreation.
		if( savedInstanceState != null ) 
		{	
			mFragmentType = savedInstanceState.getInt( "fragmentType" );
		} 
		return view;
	}
	
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// Stored under the same key that onCreateView reads back with getInt, which gives 0 if the
		// key is absent.
		outState.putInt( "fragmentType", mFragmentType );
		super.onSaveInstanceState( outState );
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Retrieve the value from the preference storage.
		String userHasChangeLabels = SharedPreferencesController.getInstance( getActivity() ).
				getValueFromShPreferences( "userHasChangeLabels", "0" );
		
		// Only the exact string "1" triggers a redraw; a missing key reads as "0".
		if( userHasChangeLabels.equals( "1" ))
		{
			refreshAdapterView();
		}
	}
	
	@Override
	public void onStartLoadingData() 
	{
	}
	
	protected void refreshAdapterView()
	{
		// Nothing happens while fbAdapter is still null.
		if( fbAdapter != null ) 
		{
			fbAdapter.notifyDataSetChanged();
		}
	}
	
	public String getFilterType()
	{
		return filterType;
	}
	
	public void refreshFragment()
	{
		
	}

    /**
     * Uses the same "isFavItemsUpdated" key that FavItemFragment sets on a star click;
     * getActivity() must be non-null, so call it only while attached.
     */
    protected void updateFavItems()
    {
    	// Set the flag to true.
    	SharedPreferencesController.getInstance( getActivity().getApplicationContext() ).
    		saveBoolean( "isFavItemsUpdated", true );
    }
}
