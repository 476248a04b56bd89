/*
 * Sets up and drives syncing of the stream authority. createSyncAccount adds the sync account,
 * turns on automatic and periodic sync for it and forces a first sync, while triggerRefresh asks
 * for one immediate sync. The class also keeps per-key on/off flags in the app's shared
 * preferences and sends the local broadcasts the sync adapter uses to report each batch.
 */
package com.app.service.datasync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.app.common.SharedPreferencesController;
import com.app.common.util.Constants;
import com.app.service.datasync.provider.StreamStore;
import com.app.ui.R;

public class SyncUtils {
    /**
     * Not used alone: createSyncAccount multiplies it by 180 to get the periodic interval.
     */
    private static final long SYNC_FREQUENCY = 60;
    private static final String PREF_SETUP_COMPLETE = "setup_complete";

    public static enum SYNC_MEDIUM {
        WIFI,
        DATA,
        BOTH
    }


    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void createSyncAccount(Context context) {
        boolean newAccount = false;
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(
                        PREF_SETUP_COMPLETE, false);

        String accountType = context.getResources().getString(
                R.string.accountType);

        Account account = AuthenticatorService.GetAccount(accountType);
        AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account already exists, so the syncable,
        // automatic and periodic settings are applied only on the call that first adds it.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, StreamStore.AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, StreamStore.AUTHORITY, true);
            // The period is in seconds: 60 * 180 = 10,800, which is three hours.
            ContentResolver.addPeriodicSync(account, StreamStore.AUTHORITY, new Bundle(),
                    SYNC_FREQUENCY * 180);
            newAccount = true;

        }

        // Syncs right away for a new account, or while the setup-complete flag is still false; the
        // flag is then set, so later calls leave syncing to the schedule.
        if (newAccount || !setupComplete) {
            triggerRefresh(context);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true).apply();
        }
    }

    public static void triggerRefresh(Context context) {
        String accountType = context.getResources().getString(
                R.string.accountType);
        Bundle b = new Bundle();
        // The manual and expedited extras ask the framework to run this sync now, ignoring the
        // automatic-sync setting and any backoff, rather than waiting for the periodic schedule.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(AuthenticatorService.GetAccount(accountType),
                StreamStore.AUTHORITY, b);
    }


    /**
     * Reads the flag that syncNow sets and unSync clears for the same key; a key never written
     * reads as false.
     */
    public static boolean isSyncAvailable(Context context, String key) {
        return SharedPreferencesController.getInstance(context).getBoolean(key, false);
    }


    public static void syncNow(Context context, String key) {
        SharedPreferencesController.getInstance(context).saveBoolean(key, true);
    }

    public static void unSync(Context context, String key) {
        SharedPreferencesController.getInstance(context).saveBoolean(key, false);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for the
     * action get it, with the message under the SYNC_BROADCAST_MESSAGE extra.
     */
    public static void fireSyncBroadcastNotification(Context context, String action, String message) {
        Intent intent = new Intent(action);
        intent.putExtra(Constants.SYNC_BROADCAST_MESSAGE, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

}
