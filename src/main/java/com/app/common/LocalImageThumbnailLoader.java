/*
 * Background task that decodes a downscaled bitmap from a local image and writes it to the app's
 * external cache folder. On the UI thread it shows the bitmap only if the view's thumbnail tag
 * still equals this task's tag. When it replaces a bitmap a loader had set before (flag 0), it
 * recycles the old one; a result for a view now showing another item is recycled instead.
 */
package com.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.ui.R;

import java.io.File;

public class LocalImageThumbnailLoader extends AsyncTask<Void, Void, Bitmap>{

   private ImageView imageView;
   private Context context;
   private String path;
   private Object tag;


   public LocalImageThumbnailLoader(ImageView imageView, String path, Object tag) {
      this.imageView = imageView;
      this.path = path;
      this.tag = tag;
      context = this.imageView.getContext();
   }


   @Override
   protected Bitmap doInBackground(Void... params) {
      Logger.i("path", path);

      // Get the smaller sized photo.
      Bitmap bitmap = Util.decodeSampledBitmapFromFile(new File(path), 512, 384, false);

      if (bitmap != null&&!bitmap.isRecycled())
      {

         File dir = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.app_cache_path));
         if (!dir.exists()) {
            dir.mkdirs();
         }
         File file = null;

         // The cache file is named after the tag, e.g. tag 42 gives 42.cac.
         file = new File(dir, tag + ".cac");
         Util.saveBitmapToFileWithOutRecycle(file, bitmap);
      }
      else
      {
         // A null or recycled decode makes the task return null.
         Logger.e("", "Fail to get icon of video.");
         bitmap = null;
      }
      return bitmap;
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void onPostExecute(Bitmap result) {
      if (result == null) {
         // No bitmap: the view keeps whatever it shows.
         super.onPostExecute(result);
      } else {
         if (imageView.getTag(R.id.has_default_thumbnail) != null) {
            // Flag 0 means the current drawable came from one of these loaders, so it can be
            // recycled; a default image (flag 1) is left alone.
            if (imageView.getTag(R.id.has_default_thumbnail) == Integer.valueOf(0)
                  && tag.equals(imageView.getTag(R.id.key_object_thumbnail))) {
               BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
               if (bitmapDrawable != null) {
                  Bitmap bitmap = bitmapDrawable.getBitmap();
                  imageView.setImageDrawable(null);
                  if (bitmap != null && !bitmap.isRecycled()) {
                     bitmap.recycle();
                  }
               }
            }
         }
         if (tag.equals(imageView.getTag(R.id.key_object_thumbnail))) {
            imageView.setImageBitmap(result);
            imageView.setTag(R.id.has_default_thumbnail, 0);
         } else {
            if (result != null && !result.isRecycled()) {
               result.recycle();
               result = null;
            } else {
               result = null;
            }
         }
         super.onPostExecute(result);
      }
   }
}
