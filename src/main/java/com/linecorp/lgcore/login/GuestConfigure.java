/*
 * Builds a GuestLoginCore from the context, app id, timeout and listener, then forwards login and
 * logout to it. phase and logLevel are only logged. parseLineAuthInfo converts a guest login
 * result into the AuthInfo type shared with LINE login.
 */
package com.linecorp.lgcore.login;

import android.content.Context;

import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;
import com.linecorp.lgcore.LGCore;

/**
 * Guest login over GuestLoginCore. The guest-account server address is read from the stored login
 * data at each login, so an address updated from LAN app info is used.
 */
public class GuestConfigure {
    private static final String TAG = "GuestConfigure";

    private final GuestLoginCore guestLoginCore;

    public GuestConfigure(Context context, String appId, String phase, String logLevel, int timeout, GuestLoginAuthListener listener) {
        LGEnsure.logParams(TAG, "new GuestConfigure", "appId", appId, "phase", phase, "logLevel", logLevel, "timeout", timeout);
        // The listener given here receives every guest login outcome, because login() itself
        // returns nothing.
        this.guestLoginCore = new GuestLoginCore(context, appId, timeout, listener);
    }

    /**
     * Reports through the listener from a background thread.
     */
    public void login() {
        // Requires LGCore.loadLoginData() and its serverAddress() to be non-null at this point;
        // otherwise this line throws NullPointerException before any request is made.
        guestLoginCore.login(LGCore.loadLoginData().serverAddress().GUESTAUTHSERVER_ADDRESS);
    }

    /**
     * Forgets the stored guest account.
     */
    public boolean logout() {
        return guestLoginCore.logout();
    }

    public static AuthInfo parseLineAuthInfo(GuestAuth guestAuth) {
        // The argument order must match AuthInfo's constructor: mid, access token, refresh token,
        // then expiry date.
        return new AuthInfo(guestAuth.getMid(), guestAuth.getAccessToken(), guestAuth.getRefreshToken(), guestAuth.getExpiresDate());
    }
}
