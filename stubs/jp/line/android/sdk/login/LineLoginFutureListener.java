/* Stand-in for the login SDK (jp.line.android.sdk): told when a login has finished. */
package jp.line.android.sdk.login;

public interface LineLoginFutureListener {
    void loginComplete(LineLoginFuture future);
}
