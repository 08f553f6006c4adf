/* Stand-in for the login SDK (jp.line.android.sdk): why a login failed. */
package jp.line.android.sdk.exception;

public class LineSdkLoginException extends Exception {
    public final LineSdkLoginError error;

    public LineSdkLoginException(LineSdkLoginError error, String message) {
        super(message);
        this.error = error;
    }
}
