/* Stand-in for the login SDK (jp.line.android.sdk): the access token a login gives. */
package jp.line.android.sdk.login;

public class AccessToken {
    public final String mid;
    public final String accessToken;
    public final String refreshToken;
    /** Expiry time in milliseconds since the epoch. */
    public final long expire;

    AccessToken(String mid, String accessToken, String refreshToken, long expire) {
        this.mid = mid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }

    @Override
    public String toString() {
        return "AccessToken{mid=" + mid + ", accessToken=" + accessToken + ", expire=" + expire + "}";
    }
}
