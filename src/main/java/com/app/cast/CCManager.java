/*
 * Lazily created singleton cast manager that reports whether the shared Cast framework context has
 * a connected current session.
 */
package com.app.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class CCManager extends BaseCastManager {
   private static String TAG = CCManager.class.getSimpleName();
   private static CCManager mInstance;
   private CCManager(Context context) { super(context); }
   /**
    * Returns null until getInstance(Context) has run once.
    */
   public static CCManager getInstance() { return mInstance; }
   public static CCManager getInstance(Context context) {
      // Only the first caller's context is kept; contexts passed on later calls are ignored.
      if (mInstance == null) mInstance = new CCManager(context);
      return mInstance;
   }

   public boolean isConnected(Context context) {
      boolean isConnected = false;
      // Each link of the chain is null-checked before the session is read, so any missing piece
      // yields false.
      if (CastContext.getSharedInstance(context) != null
              && CastContext.getSharedInstance(context).getSessionManager() != null
              && CastContext.getSharedInstance(context)
              .getSessionManager()
              .getCurrentCastSession() != null) {
         final CastSession castSession = CastContext
                 .getSharedInstance(context)
                 .getSessionManager()
                 .getCurrentCastSession();
         isConnected = castSession.isConnected();
      }
      return isConnected;
   }
}
