/*
 * Shows a one-time, non-cancelable alert keyed by a shared-preference flag. Once the user taps
 * Okay the flag is saved, and later calls with the same key skip the dialog. In both cases the
 * optional callback runs once, either after dismissal or straight away when the alert was already
 * acknowledged.
 */
package com.app.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class AlertManager {
   public interface CallbackListener {
      void onFinish();
   }
   public static void showAlert(final Activity activity, final String key, final String title, final String message) {
      AlertManager.showAlert(activity, key, title, message, null);
   }
   public static void showAlert(final Activity activity, final String key, final String title, final String message, final CallbackListener callbackListener) {
      boolean isShown = SharedPreferencesController
              .getInstance(activity)
              .getBoolean(key, false);
      if (isShown) {
         // Already acknowledged: the callback fires right away, so the caller's flow continues
         // without a dialog.
         if (callbackListener != null) callbackListener.onFinish();
         return;
      }
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
      alertDialogBuilder.setTitle(title == null ? "" : title);
      alertDialogBuilder.setMessage(message);
      alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The flag is written only here, so the alert keeps reappearing until Okay is tapped.
            SharedPreferencesController
                    .getInstance(activity)
                    .saveBoolean(key, true);
            dialog.dismiss();
            if (callbackListener != null) {
               callbackListener.onFinish();
            }
         }
      });
      AlertDialog alertDialog = alertDialogBuilder.create();
      // Non-cancelable, so back or outside taps can't bypass the flag-setting button.
      alertDialog.setCancelable(false);
      alertDialog.show();
   }
}
