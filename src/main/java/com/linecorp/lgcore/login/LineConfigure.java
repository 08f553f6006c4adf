/*
 * Holds the injected LineAuthManager and one LineLoginFutureListener. login starts the SDK login
 * from the given activity and attaches that same listener to the returned future, and logout only
 * delegates to the manager.
 */
package com.linecorp.lgcore.login;

import android.app.Activity;

import com.linecorp.game.commons.android.Log;

import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFutureListener;

/**
 * LINE login and logout over the login SDK's auth manager; every login outcome goes to the
 * listener given here.
 */
public class LineConfigure {
    private static final String TAG = "LineConfigure";

    private final LineAuthManager authManager;
    private final LineLoginFutureListener loginFutureListener;

    public LineConfigure(LineAuthManager authManager, LineLoginFutureListener loginFutureListener) {
        this.authManager = authManager;
        this.loginFutureListener = loginFutureListener;
    }

    public void login(Activity activity) {
        Log.d(TAG, "login. activity:" + activity);
        // The listener is attached to each new future, so every login call reports through the
        // same listener, once per call.
        authManager.login(activity).addFutureListener(loginFutureListener);
    }

    public void logout() {
        Log.d(TAG, "logout");
        authManager.logout();
    }
}
