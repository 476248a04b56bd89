// Stand-in for the cast sample's Utils (not served): only the queue helper the app calls.
package com.google.sample.cast.refplayer.utils;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

public class Utils {
    private Utils() {
    }

    /** The given entries, without their old item ids, followed by the new one, ready for queueLoad. */
    public static MediaQueueItem[] rebuildQueueAndAppend(List<MediaQueueItem> items, MediaQueueItem currentItem) {
        MediaQueueItem[] queue = new MediaQueueItem[items.size() + 1];
        for (int i = 0; i < items.size(); i++) {
            queue[i] = new MediaQueueItem.Builder(items.get(i)).setItemId(MediaQueueItem.INVALID_ITEM_ID).build();
        }
        queue[items.size()] = currentItem;
        return queue;
    }
}
