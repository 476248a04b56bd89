// Stand-in for the Google Cast SDK's SessionManager (not run here): holds the current session with the
// stand-in cast device and tells the registered listeners when it starts and ends.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;
    private int mSessionCount;

    SessionManager() {
    }

    /** The connected session, or null when no device is connected. */
    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        mListeners.remove(listener);
    }

    /** Connects to the stand-in device, as picking it in the route button does. */
    public void startSession() {
        if (mCurrentSession != null) {
            return;
        }
        mCurrentSession = new CastSession();
        String sessionId = "session-" + (++mSessionCount);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarted(mCurrentSession, sessionId);
        }
    }

    /** Disconnects; the stand-in device stops and forgets its queue. */
    public void endCurrentSession() {
        CastSession session = mCurrentSession;
        if (session == null) {
            return;
        }
        mCurrentSession = null;
        session.end();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
