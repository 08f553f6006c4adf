package com.linecorp.game.guestlogin.android.domain;

import com.linecorp.game.authadapter.android.domain.AuthInfo;

/**
 * A guest account as the guest-account server issues it (the "data" object of its answer), with
 * the same members as AuthInfo. The mid starts with "t", which marks a guest; expiresDate is the
 * access token's expiry in epoch milliseconds.
 */
public class GuestAuth extends AuthInfo {
}
