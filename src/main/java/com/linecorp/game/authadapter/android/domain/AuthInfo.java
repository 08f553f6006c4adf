/*
 * An immutable holder of one account's credentials. The public constructor sets all four values,
 * and Gson may fill them through the protected one.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The account data AuthAdapterCore stores: member id, access and refresh token, and the access
 * token's expiry time in milliseconds.
 */
public class AuthInfo {
    private String mid;
    private String accessToken;
    private String refreshToken;
    /**
     * A value Gson does not find stays 0.
     */
    private long expiresDate;

    /** For Gson, which fills the fields of a parsed account (GuestAuth). */
    protected AuthInfo() {
    }

    public AuthInfo(String mid, String accessToken, String refreshToken, long expiresDate) {
        this.mid = mid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresDate = expiresDate;
    }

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
        // The tokens are left out, so logging an AuthInfo does not print them.
        return "AuthInfo{mid=" + mid + ", expiresDate=" + expiresDate + "}";
    }
}
