// Stand-in for the Google Cast SDK's MediaQueueItem (not run here): one entry of a cast device's queue;
// the device gives each entry it receives its item id.
package com.google.android.gms.cast;

public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo mMedia;
    private final boolean mAutoplay;
    private final double mPreloadTime;
    private final int mItemId;

    private MediaQueueItem(MediaInfo media, boolean autoplay, double preloadTime, int itemId) {
        mMedia = media;
        mAutoplay = autoplay;
        mPreloadTime = preloadTime;
        mItemId = itemId;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public boolean getAutoplay() {
        return mAutoplay;
    }

    /** The id the device gave this entry, or INVALID_ITEM_ID for an entry not yet sent. */
    public int getItemId() {
        return mItemId;
    }

    public static class Builder {
        private final MediaInfo mMedia;
        private boolean mAutoplay = true;
        private double mPreloadTime;
        private int mItemId = INVALID_ITEM_ID;

        public Builder(MediaInfo media) {
            mMedia = media;
        }

        /** Starts from a copy of the given entry. */
        public Builder(MediaQueueItem item) {
            mMedia = item.mMedia;
            mAutoplay = item.mAutoplay;
            mPreloadTime = item.mPreloadTime;
            mItemId = item.mItemId;
        }

        public Builder setAutoplay(boolean autoplay) {
            mAutoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            mPreloadTime = preloadTime;
            return this;
        }

        public Builder setItemId(int itemId) {
            mItemId = itemId;
            return this;
        }

        public MediaQueueItem build() {
            return new MediaQueueItem(mMedia, mAutoplay, mPreloadTime, mItemId);
        }
    }
}
