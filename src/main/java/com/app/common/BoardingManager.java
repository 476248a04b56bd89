/*
 * Shows a full-screen onboarding dialog with a background image once per preference key. It saves
 * the key when the user taps the button and then runs the optional callback.
 */
package com.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.ui.R;
import com.bumptech.glide.Glide;

public class BoardingManager {
   public interface CallbackListener {
      void onFinish();
   }
   public static void showIntroFromDrawable(final Activity activity, final String key, final int backgroundImageResId, final CallbackListener callbackListener) {
      boolean isShown = SharedPreferencesController
              .getInstance(activity)
              .getBoolean(key, false);
      if (isShown) {
         // Seen before: skip the dialog and continue at once.
         if (callbackListener != null) callbackListener.onFinish();
         return;
      }
      final Dialog dialog = new Dialog(activity, R.style.full_screen_dialog);
      // Only the button dismisses it, so the seen flag is saved before the callback runs.
      dialog.setCancelable(false);
      dialog.setContentView(R.layout.on_boarding_ui);
      Button gotIt = dialog.findViewById(R.id.got_it);
      gotIt.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SharedPreferencesController
                    .getInstance(activity)
                    .saveBoolean(key, true);
            dialog.dismiss();
            if (callbackListener != null) callbackListener.onFinish();
         }
      });
      ImageView bg = dialog.findViewById(R.id.bg);
      // Glide loads the resource asynchronously into the bg view, cropped to fill it.
      Glide
              .with(activity)
              .load(backgroundImageResId)
              .centerCrop()
              .into(bg);
      dialog.show();
   }
}
