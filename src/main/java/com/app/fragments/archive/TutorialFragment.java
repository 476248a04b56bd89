/*
 * Shows a single-column RecyclerView whose rows display the file names of the CastItems held in
 * allFavItems. After the activity is created, onStartLoadingData clears that list and runs a
 * background task. The task's onPostExecute runs on the main thread, creates the adapter once and
 * attaches it to the current view's list. The adapter inflates rows through onItemNewView and
 * fills them through onItemUpdateView, reading allFavItems at bind time.
 */
package com.app.fragments.archive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.CastItem;
import com.app.ui.R;

import java.util.ArrayList;

public class TutorialFragment extends Fragment {
	private String TAG = "TutorialFragment";
	View mainView = null;
	ArrayList<CastItem> allFavItems = new  ArrayList<CastItem>();
	private TutorialAdapter tutorialAdapter = null;
 	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.tutorial_fragment_view, null);
		
		RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		// A span count of 1 makes the grid a single vertical column.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
		recyclerView.setLayoutManager(layoutManager);
		
		// Retaining the instance keeps allFavItems and tutorialAdapter across configuration
		// changes, while the view is inflated afresh each time.
		setRetainInstance(true);
		return mainView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onStartLoadingData();
	}
	


	public void onStartLoadingData(){
		if(allFavItems != null){
			allFavItems.clear();
		}
		// getActivity() is dereferenced here, so the fragment must be attached to an activity;
		// calling this from onActivityCreated ensures that.
		TutorialLoaderTask tutorialLoaderTask = new TutorialLoaderTask(getActivity().getApplicationContext());
		tutorialLoaderTask.execute();
	}
	

	public View onItemNewView(){
		return View.inflate(getActivity(), R.layout.tutorial_view_row_item, null);
	}
	
	public void onItemUpdateView(View convertView,CastItem castItem){
		TextView title = (TextView)convertView.findViewById(R.id.title);
		title.setText(castItem.getFileName());
	}

    private static class TutorialViewHolder extends RecyclerView.ViewHolder {
    	public RelativeLayout mainView;
        public TutorialViewHolder(View mainView) {
            super(mainView);
            // The cast requires the row layout's root to be a RelativeLayout, or a
            // ClassCastException is thrown.
            this.mainView=(RelativeLayout)mainView;
        }
    }
    

	
	
	private class TutorialAdapter extends RecyclerView.Adapter<TutorialViewHolder> {

    	@Override
    	public TutorialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        	View v=onItemNewView();
        	return new TutorialViewHolder(v);
    	}

	    @Override
	    public void onBindViewHolder(TutorialViewHolder viewHolder, int pos) {
	    	
	    	// pos runs from 0 to getItemCount() - 1, so it stays inside allFavItems as long as the
	    	// list is not shrunk without notifying the adapter.
	    	CastItem castItem = allFavItems.get(pos);
	    	onItemUpdateView(viewHolder.mainView,castItem);
	    }

	    @Override
	    public int getItemCount() {
	        return allFavItems.size();
	    }
	    
	    
	}
	
	
	private class TutorialLoaderTask extends AsyncTask<String, Void, String> {           
        Context appliactionContext = null;  
  
        TutorialLoaderTask(Context context){
                appliactionContext = context;
        };

         
         @Override
         protected String doInBackground(String... params) {
        	return null;
         }
         
         
         protected void onPostExecute(String result) {
        	 
        	// An existing adapter is reused when loading runs again, and it is still set on the
        	// freshly looked-up view.
        	if(tutorialAdapter == null){
        		tutorialAdapter = new TutorialAdapter();
        	}
 			RecyclerView recyclerView = (RecyclerView)mainView.findViewById(R.id.recycler_view);
 			recyclerView.setAdapter(tutorialAdapter);
 		 }

         
    }

}
