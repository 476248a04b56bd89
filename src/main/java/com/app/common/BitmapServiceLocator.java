/*
 * Process-wide cache that decodes drawable resources by name into bitmaps. It keeps them in a map
 * until onDestry recycles them all and drops the singleton.
 */
package com.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.HashMap;

public class BitmapServiceLocator {
   private static BitmapServiceLocator bitmapServiceLocator = null;
   private Context context = null;
   private HashMap<String, Bitmap> hashmap = new HashMap<>();

   private BitmapServiceLocator(Context context) {
      this.context = context;
   }

   public static BitmapServiceLocator getInstance(Context context) {
      // The first caller's context is kept; later contexts are ignored until onDestry resets the
      // instance.
      if (BitmapServiceLocator.bitmapServiceLocator == null) {
         BitmapServiceLocator.bitmapServiceLocator = new BitmapServiceLocator(context);
      }
      return BitmapServiceLocator.bitmapServiceLocator;
   }

   public Bitmap getDrawableCachedBitmap(String res) {
      Bitmap bitmap;
      // Failed lookups (null) are not cached, so a missing drawable is looked up again on every
      // call.
      if (!hashmap.containsKey(res)) {
         bitmap = createDrawableBitmap(res);
         if (bitmap != null) {
            hashmap.put(res, bitmap);
         }
      } else {
         bitmap = hashmap.get(res);
      }

      return bitmap;
   }

   public Bitmap createDrawableBitmap(String res) {
      Bitmap bitmap = null;
      int id = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
      // getIdentifier returns 0 when no drawable has that name, and the method then returns null.
      if (id == 0) {
         return bitmap;
      }
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // Disables density scaling, so the bitmap keeps the image's own pixel size.
      opts.inScaled = false;
      bitmap = BitmapFactory.decodeResource(context.getResources(), id, opts);
      return bitmap;
   }

   /**
    * Static and uncached; returns null if the file cannot be decoded.
    */
   public static Bitmap createDrawableBitmapIcon(int width, int height, File file) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.outHeight = height;
      opts.outWidth = width;
      return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
   }

   /**
    * Bitmaps previously returned from the cache are recycled here and must not be drawn afterward;
    * the next getInstance builds a fresh locator.
    */
   public void onDestry() {
      if (hashmap != null) {
         for (Object key : hashmap.keySet()) {
            Bitmap bitmap = hashmap.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
               bitmap.recycle();
            }
         }
         hashmap.clear();
      }
      bitmapServiceLocator = null;
      context = null;
   }
}
