/*
 * Reports user actions on a media item to CastAnalytics. Each event carries the item's media
 * category, an action name, a label built from the hosting activity and fragment classes, and the
 * origin code the caller passes. Subclasses call the four event methods from click handlers. The
 * label reads getActivity(), so events must be sent while the fragment is attached.
 */
package com.app.fragments;

import android.support.v4.app.Fragment;

import com.app.common.CastItem;
import com.app.common.util.Constants;
import com.googleanalytics.CastAnalytics;

public class AnalyticsFragment extends Fragment {

    protected String TAG = "AnalyticsFragment";


    public void onPlayEvent(CastItem castItem, int from) {
        CastAnalytics.getInstance().registerEvent(getCategory(castItem), "Play", getLabel(), from);
    }

    public void onSetLabelEvent(CastItem castItem, int from) {
        CastAnalytics.getInstance().registerEvent(getCategory(castItem), "SetLabel", getLabel(), from);
    }


    public void onFavEvent(CastItem castItem, int from) {
        CastAnalytics.getInstance().registerEvent(getCategory(castItem), "Favourite", getLabel(), from);
    }

    public void onUnFavEvent(CastItem castItem, int from) {
        CastAnalytics.getInstance().registerEvent(getCategory(castItem), "UnFavourite", getLabel(), from);
    }

    private String getLabel() {
        // getClass() gives the runtime subclass, so each concrete fragment reports under its own
        // name.
        String fragmentName = this.getClass().getSimpleName();
        String activityName = getActivity().getClass().getSimpleName();
        return activityName + "-" + fragmentName;
    }

    /**
     * Items whose type is not image, video or audio get an empty category rather than null.
     */
    private String getCategory(CastItem castItem) {
        String category = "";
        if (castItem.getType() == Constants.FILE_TYPE_IMAGE) {
            category = "Photo";
        } else if (castItem.getType() == Constants.FILE_TYPE_VIDEO) {
            category = "Video";
        } else if (castItem.getType() == Constants.FILE_TYPE_AUDIO) {
            category = "Audio";
        }

        return category;
    }

}
