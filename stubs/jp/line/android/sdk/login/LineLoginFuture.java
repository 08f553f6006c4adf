/*
 * Stand-in for the login SDK (jp.line.android.sdk): the outcome of one login. Listeners
 * added before completion are called on the thread that completes it; listeners added after it
 * are called at once.
 */
package jp.line.android.sdk.login;

import java.util.ArrayList;
import java.util.List;

public class LineLoginFuture {
    public enum Progress { PROCESSING, SUCCESS, CANCELED, FAILED }

    private Progress progress = Progress.PROCESSING;
    private AccessToken accessToken;
    private Throwable cause;
    private final List<LineLoginFutureListener> listeners = new ArrayList<LineLoginFutureListener>();

    LineLoginFuture() {
    }

    public synchronized Progress getProgress() {
        return progress;
    }

    /** The token of a successful login, otherwise null. */
    public synchronized AccessToken getAccessToken() {
        return accessToken;
    }

    /** Why the login failed, otherwise null. */
    public synchronized Throwable getCause() {
        return cause;
    }

    public void addFutureListener(LineLoginFutureListener listener) {
        synchronized (this) {
            if (progress == Progress.PROCESSING) {
                listeners.add(listener);
                return;
            }
        }
        listener.loginComplete(this);
    }

    void complete(Progress result, AccessToken token, Throwable failure) {
        List<LineLoginFutureListener> toCall;
        synchronized (this) {
            progress = result;
            accessToken = token;
            cause = failure;
            toCall = new ArrayList<LineLoginFutureListener>(listeners);
            listeners.clear();
        }
        for (LineLoginFutureListener listener : toCall) {
            listener.loginComplete(this);
        }
    }

    @Override
    public synchronized String toString() {
        return "LineLoginFuture{progress=" + progress + ", accessToken=" + accessToken + ", cause=" + cause + "}";
    }
}
