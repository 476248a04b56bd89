// Stand-in for the cast sample's CastPreference (not served): the once-only intro flags the app reads
// and sets, kept in the default shared preferences.
package com.google.sample.cast.refplayer.settings;

import android.content.Context;
import android.preference.PreferenceManager;

public class CastPreference {
    private static final String FAB_INTRO_SHOWN = "cast_fab_intro_shown";
    private static final String FB_INTRO_SHOWN = "cast_fb_intro_shown";
    private static final String COLLECTION_INTRO_SHOWN = "cast_collection_intro_shown";

    private CastPreference() {
    }

    public static boolean isFabIntroShown(Context context) {
        return isSet(context, FAB_INTRO_SHOWN);
    }

    public static void setFabIntroShown(Context context) {
        set(context, FAB_INTRO_SHOWN);
    }

    public static boolean isFBIntroShown(Context context) {
        return isSet(context, FB_INTRO_SHOWN);
    }

    public static void setFBIntroShown(Context context) {
        set(context, FB_INTRO_SHOWN);
    }

    public static boolean isCollectionIntroShown(Context context) {
        return isSet(context, COLLECTION_INTRO_SHOWN);
    }

    private static boolean isSet(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    private static void set(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
    }
}
