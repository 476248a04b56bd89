/*
 * Base for cast managers; it keeps the Context passed to its constructor for subclasses.
 */
package com.app.cast;

import android.content.Context;

public class BaseCastManager {
   protected Context mContext = null;
   private static String TAG = BaseCastManager.class.getSimpleName();

   public BaseCastManager(Context context) { mContext = context; }
}
