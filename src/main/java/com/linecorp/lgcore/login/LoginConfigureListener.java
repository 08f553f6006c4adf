/*
 * One callback for both directions: isLogin tells a login from a logout, and isLine the LINE path
 * from the guest path. The last two arguments pass on the encrypted info and the auth adapter for
 * that outcome.
 */
package com.linecorp.lgcore.login;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.lgcore.enums.LGCoreStatus;

/**
 * Receives every login and logout outcome of LoginConfigure. reservedValue is 1 for a LINE login
 * started from a guest session (lead LINE login), otherwise 0 or -1.
 */
public interface LoginConfigureListener {
    void onLoginAsyncComplete(LGCoreStatus state, String statusMessage, boolean isLine, boolean isLogin,
            int reservedValue, String encryptedInfo, AuthAdapterCore authAdapterCore);
}
