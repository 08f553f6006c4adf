/* Stand-in for the login SDK (jp.line.android.sdk): the kinds of API failure. */
package jp.line.android.sdk.exception;

public enum LineSdkApiError {
    NOT_FOUND_ACCESS_TOKEN, SERVER_ERROR, ILLEGAL_RESPONSE, UNKNOWN
}
