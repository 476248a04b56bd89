// Stand-in for the Google Cast SDK's CastSession (not run here): a connection to the stand-in cast
// device, which lasts until the session ends.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();
    private boolean mConnected = true;

    CastSession() {
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The device's media client, or null once the session has ended. */
    public RemoteMediaClient getRemoteMediaClient() {
        return mConnected ? mRemoteMediaClient : null;
    }

    void end() {
        mConnected = false;
    }
}
