// Stand-in for Amazon Mobile Ads' AdLayout (not served; an ad service): a banner view that stays empty,
// since the ad service can't be reached.
package com.amazon.device.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    public AdLayout(Activity activity) {
        super(activity);
    }

    public void loadAd(AdTargetingOptions options) {
        Log.w("AdLayout", "Ad failed to load: the Amazon ad service can't be reached");
    }

    public void destroy() {
        removeAllViews();
    }
}
