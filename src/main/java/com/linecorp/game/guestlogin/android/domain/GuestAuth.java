package com.linecorp.game.guestlogin.android.domain;

/**
 * A guest account as the guest-account server issues it (the "data" object of its answer). The
 * mid starts with "t", which marks a guest; expiresDate is the access token's expiry in epoch
 * milliseconds.
 */
public class GuestAuth {
    private String mid;
    private String accessToken;
    private String refreshToken;
    private long expiresDate;

    public String getMid() {
        return mid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresDate() {
        return expiresDate;
    }

    @Override
    public String toString() {
        return "GuestAuth{mid=" + mid + ", expiresDate=" + expiresDate + "}";
    }
}
