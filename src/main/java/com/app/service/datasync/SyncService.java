/*
 * Hosts the sync adapter for the framework. onCreate builds one adapter on the application
 * context, kept in a static field and shared by every instance of the service, and onBind hands
 * the framework that adapter's binder.
 */
package com.app.service.datasync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.common.util.Logger;

public class SyncService extends Service {
    private final static String TAG = "Sync";
    private static SyncAdapter syncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "SyncService started");

        // The lock keeps two services created at once from each building an adapter; the first
        // adapter made is kept for the process.
        synchronized (sSyncAdapterLock) {
            if (syncAdapter == null) {
                Logger.i(TAG,"Inilizing SyncAdapter");
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            } else
                Logger.i(TAG, "using existing SyncAdapter");
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "Calling binder");
        return syncAdapter.getSyncAdapterBinder();
    }
}
