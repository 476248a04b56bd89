// Stand-in for Amazon Mobile Ads' AdError (not served; an ad service): why an ad didn't load.
package com.amazon.device.ads;

public class AdError {
    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
