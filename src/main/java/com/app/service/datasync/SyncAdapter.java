package com.app.service.datasync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.app.common.CastItem;
import com.app.common.DataHandler;
import com.app.common.util.Constants;
import com.app.service.datasync.provider.StreamStore;
import com.app.social.OnCastListener;
import com.app.social.facebook.FacebookRequests;

import java.util.List;

/**
 * Sync adapter for the stream authority; each sync requests posts and saves every successful batch
 * through a provider client of its own.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private final static String TAG = "Sync";

    private Context context = null;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        loadPosts();
    }

    private void loadPosts() {
        boolean shouldLoad = true;
        if (shouldLoad) {
            int since = 0;
            final FacebookRequests fbHelper = new FacebookRequests();
            final DataHandler dataHandler = new DataHandler();
            OnCastListener onPostsListener = new OnCastListener() {
                @Override
                public void onComplete(List<CastItem> listCast, int error, String message) {
                    // Only a successful, non-empty result is saved; an error or empty list skips
                    // the save but still goes on to the paging check.
                    if (error == 0 && listCast != null && listCast.size() > 0) {
                        // The answer comes after onPerformSync has returned and the framework has
                        // released the client it handed in, so the save takes a client of its own.
                        ContentProviderClient client = context.getContentResolver()
                                .acquireContentProviderClient(StreamStore.AUTHORITY);
                        dataHandler.parserAndSaveToDB("update-user-id-in-SyncAdapter", listCast, client);
                        client.release();
                    }
                    SyncUtils.fireSyncBroadcastNotification(context, Constants.SYNC_BROADCAST, message);
                    if (hasNext()) {
                        getNext();
                    }
                }
            };
            // Since is fixed at 0 here, so no since value is set and the request has no lower
            // bound.
            if (since > 0)
                fbHelper.setSince("" + since);

            fbHelper.getPost(onPostsListener);
        }
    }

}
