/* Stand-in for the login SDK (jp.line.android.sdk): the error a platform server returned. */
package jp.line.android.sdk.exception;

public class LineSdkApiServerError {
    public final int statusCode;
    public final String statusMessage;

    public LineSdkApiServerError(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "LineSdkApiServerError{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
