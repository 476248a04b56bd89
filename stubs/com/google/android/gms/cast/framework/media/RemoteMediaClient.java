// Stand-in for the Google Cast SDK's RemoteMediaClient and the cast device behind it (neither can run
// here): the device keeps the queue it is sent, numbers its entries and reports them in its status.
// It fetches nothing from the media addresses and plays nothing.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteMediaClient {
    private static final String TAG = "RemoteMediaClient";

    /** Told each time the device's status changes. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    private final List<MediaQueueItem> mQueue = new ArrayList<>();
    private final List<Callback> mCallbacks = new ArrayList<>();
    private int mNextItemId = 1;
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    private int mRepeatMode = MediaStatus.REPEAT_MODE_REPEAT_OFF;
    private MediaStatus mMediaStatus;

    /** Replaces the queue with the items and makes the one at startIndex current. */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        if (items == null || startIndex < 0 || startIndex >= items.length) {
            throw new IllegalArgumentException("Invalid queue or start index " + startIndex);
        }
        mQueue.clear();
        insert(items, 0);
        mCurrentItemId = mQueue.get(startIndex).getItemId();
        mRepeatMode = repeatMode;
        statusChanged();
    }

    /** Inserts the item before the entry insertBeforeItemId and makes it current. */
    public void queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, JSONObject customData) {
        int position = positionFor(insertBeforeItemId);
        if (position < 0) {
            return;
        }
        insert(new MediaQueueItem[]{item}, position);
        mCurrentItemId = mQueue.get(position).getItemId();
        statusChanged();
    }

    /** Inserts the items before the entry insertBeforeItemId, or at the end for INVALID_ITEM_ID. */
    public void queueInsertItems(MediaQueueItem[] items, int insertBeforeItemId, JSONObject customData) {
        int position = positionFor(insertBeforeItemId);
        if (position < 0) {
            return;
        }
        insert(items, position);
        statusChanged();
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
        insert(new MediaQueueItem[]{item}, mQueue.size());
        statusChanged();
    }

    public void queueRemoveItems(int[] itemIds, JSONObject customData) {
        for (int itemId : itemIds) {
            int position = indexOf(itemId);
            if (position >= 0) {
                mQueue.remove(position);
            }
            if (itemId == mCurrentItemId) {
                mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
            }
        }
        statusChanged();
    }

    /** The device's last status, or null before anything was loaded. */
    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public MediaQueueItem getCurrentItem() {
        return mMediaStatus == null ? null : mMediaStatus.getQueueItemById(mCurrentItemId);
    }

    public MediaInfo getMediaInfo() {
        MediaQueueItem item = getCurrentItem();
        return item == null ? null : item.getMedia();
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    private void insert(MediaQueueItem[] items, int position) {
        for (MediaQueueItem item : items) {
            mQueue.add(position++, new MediaQueueItem.Builder(item).setItemId(mNextItemId++).build());
        }
        Log.i(TAG, "Queue now holds " + mQueue.size() + " items");
    }

    private int positionFor(int insertBeforeItemId) {
        if (insertBeforeItemId == MediaQueueItem.INVALID_ITEM_ID) {
            return mQueue.size();
        }
        int position = indexOf(insertBeforeItemId);
        if (position < 0) {
            Log.w(TAG, "No queue item " + insertBeforeItemId + "; request ignored");
        }
        return position;
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private void statusChanged() {
        int playerState = MediaStatus.PLAYER_STATE_IDLE;
        for (MediaQueueItem item : mQueue) {
            if (item.getItemId() == mCurrentItemId) {
                playerState = item.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
            }
        }
        mMediaStatus = new MediaStatus(mQueue, mCurrentItemId, playerState, mRepeatMode);
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onStatusUpdated();
        }
    }
}
