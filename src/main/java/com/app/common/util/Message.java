/*
 * Shows centred toasts. Only the two-argument showToast checks the SHOW_INFO_MESSAGES preference
 * (treated as on when unset); the long toast and the offset variant always show.
 */
package com.app.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Message {

    public static void showToast(Context context, String messgae) {
        boolean isMessageEnable = Util.getPreferenceBooleanValue(context,Constants.SHOW_INFO_MESSAGES,true);
        if(isMessageEnable) {
            Toast toast = Toast.makeText(context, messgae, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showLongToast(Context context, String messgae) {
            Toast toast = Toast.makeText(context, messgae, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
    }

    public static void showToast(Context context, String messgae, int x, int y) {
        Toast toast = Toast.makeText(context, messgae, Toast.LENGTH_SHORT);
        // With CENTER gravity, x and y shift the toast from the centre by that many pixels.
        toast.setGravity(Gravity.CENTER, x, y);
        toast.show();
    }
}
