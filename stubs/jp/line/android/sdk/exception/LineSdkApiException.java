/*
 * Stand-in for the login SDK (jp.line.android.sdk): why an API request failed. An HTTP 401
 * from the server means the access token has expired.
 */
package jp.line.android.sdk.exception;

public class LineSdkApiException extends Exception {
    public final LineSdkApiError apiError;
    /** -1 when the request never reached a server. */
    public final int httpStatusCode;
    /** Set only for SERVER_ERROR. */
    public final LineSdkApiServerError serverError;

    public LineSdkApiException(LineSdkApiError apiError, int httpStatusCode, LineSdkApiServerError serverError, String message) {
        super(message);
        this.apiError = apiError;
        this.httpStatusCode = httpStatusCode;
        this.serverError = serverError;
    }

    public boolean isAccessTokenExpired() {
        return httpStatusCode == 401;
    }
}
