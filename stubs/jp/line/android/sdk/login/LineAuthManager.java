/*
 * Stand-in for the login SDK (jp.line.android.sdk): signs the one local account in and out.
 * No login screen is shown; login completes on a background thread with a fresh access token.
 */
package jp.line.android.sdk.login;

import android.app.Activity;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.line.android.sdk.exception.LineSdkLoginError;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.model.Profile;

public class LineAuthManager {
    private final Profile account;
    private volatile AccessToken accessToken;

    public LineAuthManager(Profile account) {
        this.account = account;
    }

    /** The local account's profile. */
    public Profile getAccount() {
        return account;
    }

    /** The token of the signed-in account, or null when no one is signed in. */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** Fails with LineSdkLoginException(UNKNOWN) when the settings name no account. */
    public LineLoginFuture login(Activity activity) {
        final LineLoginFuture future = new LineLoginFuture();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                if (account.mid.length() == 0) {
                    future.complete(LineLoginFuture.Progress.FAILED, null,
                            new LineSdkLoginException(LineSdkLoginError.UNKNOWN, "no LINE account in the settings (line.sdk.mid)"));
                    return;
                }
                // In this stub both tokens are random strings made on the device with a fixed
                // 30-day expiry, whereas the real SDK gets its token from the LINE login servers.
                AccessToken token = new AccessToken(account.mid, "line-at-" + UUID.randomUUID(),
                        "line-rt-" + UUID.randomUUID(), System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
                accessToken = token;
                future.complete(LineLoginFuture.Progress.SUCCESS, token, null);
            }
        }, "line-sdk-login");
        worker.setDaemon(true);
        worker.start();
        return future;
    }

    public void logout() {
        accessToken = null;
    }
}
