/*
 * Background task that grabs a mini thumbnail frame from a local video and saves it as tag.cac in
 * the app's external cache folder. On the UI thread it puts the frame into the image view when the
 * view's thumbnail tag still matches.
 */
package com.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.ui.R;

import java.io.File;

public class LocalVideoThumbnailLoader extends AsyncTask<Void, Void, Bitmap> {

   /**
    * The thumbnail is only applied if the image view's tag still matches the tag given here,
    * so a finished task does not update a recycled view with the wrong image.
    *
    * path is a local file path, not a url.
    */
   private ImageView imageView;
   private String path;
   private Context context;
   private Object tag;

   public LocalVideoThumbnailLoader(ImageView imageView, String path, Object tag) {
      this.imageView = imageView;
      this.path = path;
      this.tag = tag;
      context = imageView.getContext();
   }

   @Override
   protected Bitmap doInBackground(Void... params) {
      Logger.i("path", path);
      // Returns null if no frame can be extracted, for example from a corrupt or non-video file.
      Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND); // MINI_KIND -> 512 * 384
      if (bitmap != null && !bitmap.isRecycled()) {
         // The folder is the external storage root plus the app_cache_path string, created on
         // first use.
         File dir = new File(Environment.getExternalStorageDirectory() + context.getString(R.string.app_cache_path));
         if (!dir.exists()) {
            dir.mkdirs();
         }
         // One file per tag, so a rerun for the same tag overwrites its cache file.
         File file = new File(dir, tag + ".cac");
         Util.saveBitmapToFileWithOutRecycle(file, bitmap);
      } else {
         Logger.e("", "Fail to get icon of video.");
         bitmap = null;
      }
      return bitmap;
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void onPostExecute(Bitmap result) {
      // Nothing to show: the view is left as it is.
      if (result == null) {
         super.onPostExecute(result);
      } else {
         if (imageView.getTag(R.id.has_default_thumbnail) != null) {
            if (imageView.getTag(R.id.has_default_thumbnail) == Integer.valueOf(0)
                  && tag.equals(imageView.getTag(R.id.key_object_thumbnail))) {
               // Frees the bitmap an earlier run placed in this view before the new one is swapped
               // in; the cast assumes the drawable is a BitmapDrawable.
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
            // The view now belongs to another item, so the fresh bitmap is freed here; the cache
            // file on disk remains.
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
