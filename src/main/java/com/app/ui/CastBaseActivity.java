package com.app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Base of the screens that can cast: starts the local media server, offers the cast device in the
 * toolbar menu and tells the screen when a cast session starts and ends.
 */
public abstract class CastBaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;

    private SessionManager mSessionManager;

    private final SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            onConnected();
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            onDisconnected();
        }
    };

    public abstract void onConnected();

    public abstract void onDisconnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the local HTTP server that the cast device fetches the media from.
        CastManager.getInstance(getApplicationContext());
        mSessionManager = CastContext.getSharedInstance(getApplicationContext()).getSessionManager();
    }

    /**
     * Subclasses inflate their menu first, then call this to add the device picker.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu);
        return true;
    }

    @Override
    protected void onResume() {
        mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }
}
