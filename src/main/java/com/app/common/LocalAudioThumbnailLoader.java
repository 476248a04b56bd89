package com.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.app.common.util.Logger;
import com.app.common.util.Util;
import com.app.ui.R;

import java.io.File;

public class LocalAudioThumbnailLoader extends AsyncTask<Void, Void, Bitmap> {

   private ImageView imageView;
   private String path;
   private Context context;
   private Object tag;

   /**
    * The tag is compared with the view's key_object_thumbnail tag at the end, so a view reused for
    * another item does not show this result.
    */
   public LocalAudioThumbnailLoader(ImageView imageView, String path, Object tag) {
      this.imageView = imageView;
      this.path = path;
      this.tag = tag;
      this.context = imageView.getContext();
   }

   @Override
   protected Bitmap doInBackground(Void... params) {
      Logger.i("path", path);
      Bitmap bitmap = null;
      MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
      try {
         // An unreadable path ends the task with null, which shows the default audio icon.
         metaRetriver.setDataSource(path);
      } catch (IllegalArgumentException ex) {
         // the retriever is released on every path once it is no longer needed
         try {
            metaRetriver.release();
         } catch (Exception e) {
         }
         return bitmap;
      } catch (Exception ex) {
         try {
            metaRetriver.release();
         } catch (Exception e) {
         }
         return bitmap;
      }

      try {
         byte[] art = metaRetriver.getEmbeddedPicture();
         if (null != art) {
            bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
            if (bitmap != null && !bitmap.isRecycled()) {
               File dir = new File(Environment.getExternalStorageDirectory() + context.getResources().getString(R.string.app_cache_path));
               if (!dir.exists()) {
                  dir.mkdirs();
               }
               File aFile = new File(path);
               // The cache file is named after a hash of the source path plus the file name and
               // .cac, so files with the same name in different folders get their own cache files.
               File file = new File(dir, Util.getCacheFileName(aFile) + ".cac");
               Util.saveBitmapToFileWithOutRecycle(file, bitmap);
            } else {
               bitmap = null;
            }
         }
      } catch (Exception e) {
         // keep the decoded bitmap even if caching it fails
      } finally {
         try {
            metaRetriver.release();
         } catch (Exception e) {
         }
      }
      return bitmap;
   }

   @SuppressWarnings("deprecation")
   @Override
   protected void onPostExecute(Bitmap result) {
      if (result == null) {
         super.onPostExecute(result);
         // No embedded art: shows the default icon and marks the view as using it, if the view
         // still belongs to this item.
         if (tag.equals(imageView.getTag(R.id.key_object_thumbnail))) {
            imageView.setImageResource(R.drawable.audio);
            imageView.setTag(R.id.has_default_thumbnail, 1);
         }
      } else {
         if (imageView.getTag(R.id.has_default_thumbnail) != null) {
            // Integer.valueOf(0) returns the cached boxed 0, so this identity check matches tags
            // set from the literal 0; only a bitmap we loaded earlier is recycled, never the
            // default resource.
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
         // The view's current bitmap was recycled above only if the tag still matches; otherwise
         // the view keeps what it shows and this result is freed.
         if (tag.equals(imageView.getTag(R.id.key_object_thumbnail))) {
            imageView.setImageBitmap(result);
            imageView.setTag(R.id.has_default_thumbnail, 0);
         } else {
            if (result != null && !result.isRecycled()) {
               result.recycle();
            }
            result = null;
         }
         super.onPostExecute(result);
      }
   }
}
