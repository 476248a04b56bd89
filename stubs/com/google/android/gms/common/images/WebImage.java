// Stand-in for Google Play services' WebImage (not run here): the address of an image for a cast device.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
