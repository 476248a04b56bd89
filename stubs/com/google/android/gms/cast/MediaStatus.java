// Stand-in for the Google Cast SDK's MediaStatus (not run here): what the cast device reports of its queue.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only the queue, current item id, player state and repeat mode it is built with, unlike the
 * Cast SDK's MediaStatus, which also reports stream position, volume and idle reason.
 */
public class MediaStatus {
    public static final int REPEAT_MODE_REPEAT_OFF = 0;

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;

    private final List<MediaQueueItem> mQueueItems;
    private final int mCurrentItemId;
    private final int mPlayerState;
    private final int mRepeatMode;

    public MediaStatus(List<MediaQueueItem> queueItems, int currentItemId, int playerState, int repeatMode) {
        mQueueItems = Collections.unmodifiableList(new ArrayList<>(queueItems));
        mCurrentItemId = currentItemId;
        mPlayerState = playerState;
        mRepeatMode = repeatMode;
    }

    public List<MediaQueueItem> getQueueItems() {
        return mQueueItems;
    }

    public int getQueueItemCount() {
        return mQueueItems.size();
    }

    /** The entry at the index, or null when there is none. */
    public MediaQueueItem getQueueItem(int index) {
        return index >= 0 && index < mQueueItems.size() ? mQueueItems.get(index) : null;
    }

    public MediaQueueItem getQueueItemById(int itemId) {
        for (MediaQueueItem item : mQueueItems) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getQueueRepeatMode() {
        return mRepeatMode;
    }
}
