/*
 * Callback interface for the guest login outcome. GuestLoginCore calls it on its worker thread, so
 * UI work must be posted to the UI thread.
 */
package com.linecorp.game.guestlogin.android.core;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

/**
 * Receives the outcome of a guest login. state 0 is success and carries the account; any other
 * state is one of the GuestLoginCore.STATE_* failure codes and the account is null.
 */
public interface GuestLoginAuthListener {
    void onAuthAsyncComplete(int state, String msg, GuestAuth authInfo);
}
