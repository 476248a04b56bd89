// Stand-in for the cast sample's QueueDataProvider (not served): the queue of the current cast session,
// read from the device's status; when no device holds a queue, the last one seen stays here, detached.
package com.google.sample.cast.refplayer.queue;

import android.content.Context;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;
import java.util.List;

public class QueueDataProvider {
    private static QueueDataProvider sInstance;

    private final Context mAppContext;
    private final List<MediaQueueItem> mQueue = new ArrayList<>();
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private boolean mDetachedQueue = true;
    private RemoteMediaClient mWatchedClient;
    private final RemoteMediaClient.Callback mStatusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            syncWithRemoteQueue();
        }
    };

    private QueueDataProvider(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized QueueDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QueueDataProvider(context);
        }
        return sInstance;
    }

    /** True when the queue held here is not on a connected device. */
    public boolean isQueueDetached() {
        syncWithRemoteQueue();
        return mDetachedQueue;
    }

    public int getCount() {
        syncWithRemoteQueue();
        return mQueue.size();
    }

    public List<MediaQueueItem> getItems() {
        syncWithRemoteQueue();
        return new ArrayList<>(mQueue);
    }

    public MediaQueueItem getItem(int position) {
        syncWithRemoteQueue();
        return mQueue.get(position);
    }

    public int getCurrentItemId() {
        syncWithRemoteQueue();
        return mCurrentItemId;
    }

    /** The position of the entry in the queue, or -1 when it isn't there. */
    public int getPositionByItemId(int itemId) {
        syncWithRemoteQueue();
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    /** Empties the queue, on the device too when one holds it. */
    public void removeAll() {
        syncWithRemoteQueue();
        RemoteMediaClient client = getRemoteMediaClient();
        if (!mDetachedQueue && client != null) {
            int[] itemIds = new int[mQueue.size()];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = mQueue.get(i).getItemId();
            }
            client.queueRemoveItems(itemIds, null);
        }
        mQueue.clear();
        mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    }

    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = CastContext.getSharedInstance(mAppContext).getSessionManager().getCurrentCastSession();
        RemoteMediaClient client = session == null || !session.isConnected() ? null : session.getRemoteMediaClient();
        if (client != null && client != mWatchedClient) {
            // Follows each status of the device, so the last queue it held stays here after it goes.
            mWatchedClient = client;
            client.registerCallback(mStatusCallback);
        }
        return client;
    }

    private void syncWithRemoteQueue() {
        RemoteMediaClient client = getRemoteMediaClient();
        MediaStatus status = client == null ? null : client.getMediaStatus();
        if (status != null && status.getQueueItemCount() > 0) {
            mQueue.clear();
            mQueue.addAll(status.getQueueItems());
            mCurrentItemId = status.getCurrentItemId();
            mDetachedQueue = false;
        } else {
            mDetachedQueue = true;
        }
    }
}
