// Stand-in for the Facebook SDK's LoginManager, a plain sign-in stand-in (no Facebook sign-in here): a login asked for
// signs in one stand-in user at once with the permissions asked for, makes that the current access token and tells
// the callback registered last.
package com.facebook.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public class LoginManager {
    public static final String STAND_IN_USER_ID = "100000000000001";
    public static final String STAND_IN_APPLICATION_ID = "stand-in-app";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        Date now = new Date();
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), STAND_IN_APPLICATION_ID,
                STAND_IN_USER_ID, permissions, Collections.<String>emptySet(), AccessTokenSource.TEST_USER,
                new Date(now.getTime() + TOKEN_LIFETIME_MS), now);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
