package com.app.adapter;

import android.content.Context;
import android.database.Cursor;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.app.database.DBHelper;
import com.app.service.datasync.provider.StreamStore;

import org.json.JSONObject;

public class FacebookAdapter   extends BaseAdapter  {

	
	
	public FacebookAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}


	/**
	 * Queries stored media rows with source 4, newest first.
	 */
	@Override
	public void onSetupChildLoaderData() {
		
		
		//This URI is concern with Media table of the db
		mChildUri = StreamStore.Media.getContentUri();
		
		//List of media columns needs to be fetched
		mChildProjection = new String[] {"_id", 
			"primary_thumbnail", "source",
			"type","json"};
		
		//This will return only the Facebook entries
		mChildSelection="source" + " = " + 4;
		
		//Can be used to filter based on named argument
		mHorizontalSelectionArguments = null;
		
		//Sort order
		mChildSortOrder = "created_time" + " DESC";
		
		// Distinct loader id so this query does not collide with gallery loaders 100 and 200.
		loaderId = 1000;
		
	}


	@Override
	public void onSetupChildLoaderUriOnly(int uriParam) {
		// not required here
	}


	@Override
	public CastItem buildChildCastItem(Cursor cursor) {
		
		CastItem item = null;
		if(cursor != null)
		{
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String primary_thumb = cursor.getString( cursor.getColumnIndex("primary_thumbnail"));
			
			int source = cursor.getInt(cursor.getColumnIndex("source"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			
			String json = cursor.getString( cursor.getColumnIndex("json"));
			JSONObject jsonO;
			try {
				jsonO = new JSONObject(json);
			}
			catch (Exception e) {
				// Null or malformed json: a null object makes every following lookup throw, so
				// each field falls back to its catch.
				jsonO = null;
				e.printStackTrace();
			}
			
			item = new CastItem();
			try{
				item.setFileName(jsonO.getString("story"));
				// optString, so that a missing id leaves the file name as read.
				jsonO.optString("id");
			}
			catch(Exception e)
			{
				item.setFileName("");
				e.printStackTrace();
			}
			
			try{
				item.setDescription(jsonO.getString("description"));
			}
			catch(Exception e)
			{
				item.setDescription("");
				e.printStackTrace();
			}
			item.setId(id);
			if(type == 1)
			{
				try{
				// Type 1 uses the JSON "source" value as its path; the thumbnail is kept
				// separately below.
				item.setFilePath(jsonO.getString("source"));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(type == 0)
			{
				
				try{
					item.setFilePath(primary_thumb);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			item.setPrimaryThumbnailImagePath(primary_thumb);
			item.setSource(source);
			item.setType(type);
			
			try{
			item.setSourceId(jsonO.getString("id"));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Favorite means the file path appears in label 1; the path may be null for other
			// types.
			item.setFavorite(DBHelper.getInstance(fragment.getActivity()).itemExistInLabel(item.getFilePath(), Constants.LABEL_FAVORITE));
			
			
			
		}
		return item;
	}


}
