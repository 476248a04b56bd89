// Stand-in for the Google Cast SDK's SessionManagerListener (not run here): told when a cast session
// starts and ends.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
