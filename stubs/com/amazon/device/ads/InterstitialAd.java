// Stand-in for Amazon Mobile Ads' InterstitialAd (not served; an ad service): a load fails through the
// listener, on the main thread, as with an ad service that can't be reached.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private DefaultAdListener mListener = new DefaultAdListener();

    public InterstitialAd(Activity activity) {
    }

    public void setListener(DefaultAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdFailedToLoad(InterstitialAd.this, new AdError("The Amazon ad service can't be reached"));
            }
        });
    }

    /** Shows nothing: no ad is ever loaded. */
    public boolean showAd() {
        return false;
    }
}
