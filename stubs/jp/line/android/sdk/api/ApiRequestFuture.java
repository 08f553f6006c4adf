/*
 * Stand-in for the login SDK (jp.line.android.sdk): the outcome of one API request. It is
 * completed on a background thread, which then calls the request's listener, if any.
 */
package jp.line.android.sdk.api;

public class ApiRequestFuture<V> {
    public enum Status { PROCESSING, SUCCESS, CANCELED, FAILED }

    private volatile Status status = Status.PROCESSING;
    private V responseObject;
    private Throwable cause;

    ApiRequestFuture() {
    }

    public boolean isDone() {
        return status != Status.PROCESSING;
    }

    public Status getStatus() {
        return status;
    }

    /** The answer of a successful request, otherwise null. */
    public V getResponseObject() {
        return status == Status.SUCCESS ? responseObject : null;
    }

    /** Why the request failed, otherwise null. */
    public Throwable getCause() {
        return status == Status.FAILED ? cause : null;
    }

    /** The fields are written before the volatile status, so a reader that sees it done sees them. */
    void complete(V response, Throwable failure, ApiRequestFutureListener<V> listener) {
        responseObject = response;
        cause = failure;
        status = failure == null ? Status.SUCCESS : Status.FAILED;
        if (listener != null) {
            listener.requestComplete(this);
        }
    }

    @Override
    public String toString() {
        return "ApiRequestFuture{status=" + status + ", responseObject=" + getResponseObject() + ", cause=" + getCause() + "}";
    }
}
