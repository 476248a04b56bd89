// Stand-in for the cast sample's ExpandedControlsActivity (not served): a screen showing what the cast
// device is playing; it closes when the cast session ends.
package com.google.sample.cast.refplayer.expandedcontrols;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * This stub extends plain Activity and shows only the current title as text, unlike the cast
 * sample's ExpandedControlsActivity, which extends the cast framework's ExpandedControllerActivity
 * and so has its playback controls.
 */
public class ExpandedControlsActivity extends Activity {
    private TextView mTitleView;
    private SessionManager mSessionManager;
    private RemoteMediaClient mRemoteMediaClient;

    private final RemoteMediaClient.Callback mCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            showCurrentItem();
        }
    };

    private final SessionManagerListener<CastSession> mSessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        mTitleView.setPadding(padding, padding, padding, padding);
        mTitleView.setTextSize(20);
        setContentView(mTitleView);
        mSessionManager = CastContext.getSharedInstance(getApplicationContext()).getSessionManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSessionManager.addSessionManagerListener(mSessionListener, CastSession.class);
        CastSession session = mSessionManager.getCurrentCastSession();
        mRemoteMediaClient = session == null ? null : session.getRemoteMediaClient();
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.registerCallback(mCallback);
        }
        showCurrentItem();
    }

    @Override
    protected void onPause() {
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.unregisterCallback(mCallback);
        }
        mSessionManager.removeSessionManagerListener(mSessionListener, CastSession.class);
        super.onPause();
    }

    private void showCurrentItem() {
        MediaInfo mediaInfo = mRemoteMediaClient == null ? null : mRemoteMediaClient.getMediaInfo();
        if (mediaInfo == null || mediaInfo.getMetadata() == null) {
            mTitleView.setText("Nothing is playing");
        } else {
            mTitleView.setText("Playing: " + mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
    }
}
