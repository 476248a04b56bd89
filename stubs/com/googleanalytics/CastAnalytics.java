// Stand-in for the app's analytics service (not served): pages and events go to the log.
package com.googleanalytics;

import android.util.Log;

public class CastAnalytics {
    private static final String TAG = "CastAnalytics";
    private static CastAnalytics sInstance;

    private CastAnalytics() {
    }

    public static synchronized CastAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new CastAnalytics();
        }
        return sInstance;
    }

    public void registerPage(String pageName) {
        Log.i(TAG, "page " + pageName);
    }

    public void registerEvent(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }
}
