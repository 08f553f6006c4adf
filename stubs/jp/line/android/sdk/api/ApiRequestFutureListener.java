/* Stand-in for the login SDK (jp.line.android.sdk): told when an API request has finished. */
package jp.line.android.sdk.api;

public interface ApiRequestFutureListener<T> {
    void requestComplete(ApiRequestFuture<T> future);
}
