// Stand-in for Amazon Mobile Ads' AdRegistration (not served; an ad service): takes the app key.
package com.amazon.device.ads;

import android.util.Log;

public final class AdRegistration {
    private AdRegistration() {
    }

    public static void setAppKey(String appKey) {
        Log.i("AdRegistration", "Amazon ads app key set; the ad service can't be reached here");
    }
}
