/*
 * Writes a list of cast items into the stream content provider, one insert per item. It then
 * refreshes stored labels for items whose source id already has label rows.
 */
package com.app.common;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.os.RemoteException;

import com.app.common.util.Constants;
import com.app.common.util.Logger;
import com.app.database.DBHelper;
import com.app.service.datasync.provider.StreamStore;

import java.util.ArrayList;
import java.util.List;

public class DataHandler {

   protected String TAG = DataHandler.class.getSimpleName();

   public void parserAndSaveToDB(String userId, List<CastItem> castItemList, ContentProviderClient contentProviderClient) {
      int itemsSize = castItemList.size();
      for (int i = 0; i < itemsSize; i++) {
         CastItem item = castItemList.get(i);
         // save to content provider
         ContentValues contentValues = new ContentValues();
         String id = item.getSourceId();

         contentValues.put("src_id", id);
         // The source id doubles as the row _id, so two items with the same source id map to one
         // _id.
         contentValues.put("_id", id);
         contentValues.put("type", item.getType());
         contentValues.put("created_time", item.getSince());
         contentValues.put("primary_thumbnail", item.getPrimaryThumbnailImagePath());
         // The source column gets the Facebook constant for each item, whatever item.getSource()
         // holds.
         contentValues.put("source", Constants.SOURCE_FACEBOOK);
         contentValues.put("json", item.getJson());
         contentValues.put("user_id", userId);
         try {
            contentProviderClient.insert(StreamStore.Media.getContentUri("2"), contentValues);
         } catch (RemoteException e) {
            Logger.i(TAG, "Fail to insert into stream " + contentValues);
            e.printStackTrace();
         }
         // save label
         ArrayList<CastItem> list = DBHelper.getInstance(null).findAllLabelsIdsBySourceId(item.getSourceId());
         // Labels are updated only when at least one label row already exists for this source id.
         if (list.size() > 0){
            DBHelper.getInstance(null).updateAllLabelsBySourceId(item);
         }
      }
   }
}
