/*
 * Lets callers read a cached value at once while a background task fetches a fresh one, stores it
 * and reports it. callFunction reads through CacheManager and then queues the function on a daemon
 * pool. The fresh result reaches the callback on that pool thread, not on the caller's thread.
 * getData and setData go straight to the same CacheManager.
 */
package com.linecorp.game.cache.android;

import com.linecorp.game.commons.android.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Answers from the cache at once and refreshes the cached value in the background.
 */
public class CacheHelper {
    private static final String TAG = CacheHelper.class.getName();

    private final CacheManager cacheManager;
    private final long hitTime;
    /**
     * Cached pool of daemon threads: it runs one thread per concurrent refresh, reuses threads
     * when idle, and none of them keeps the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "lg-cache-helper");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * @param hitTime milliseconds a caller may wait for a fresh value (see getTimeout)
     */
    public CacheHelper(CacheManager cacheManager, long hitTime) {
        this.cacheManager = cacheManager;
        this.hitTime = hitTime;
    }

    public interface CacheHelperCallback<V> {
        void call(V value);
    }

    /**
     * Returns what the cache holds for key (null when nothing) at once. The function runs in the
     * background; a non-null result is stored under key, and the callback gets the result
     * (null when the function failed or gave nothing).
     */
    public <V> V callFunction(final String key, Class<V> klass, final Callable<V> function,
                              final CacheHelperCallback<V> callback) {
        // Read before the task is queued, so the returned value never reflects this call's own
        // refresh.
        V cached = cacheManager.readLocalCachingData(key, klass);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                V fresh = null;
                try {
                    fresh = function.call();
                } catch (Exception e) {
                    Log.e(TAG, "function for " + key + " failed.", e);
                }
                // Only a non-null result replaces the cache, so a failed refresh keeps the old
                // value for the next read.
                if (fresh != null) {
                    cacheManager.writeLocalCachingData(key, fresh);
                }
                // Called even when fresh is null, so callback must not be null and must handle a
                // failed refresh.
                callback.call(fresh);
            }
        });
        return cached;
    }

    public <T> T getData(String key, Class<T> klass) {
        return cacheManager.readLocalCachingData(key, klass);
    }

    public <T> void setData(String key, T value) {
        cacheManager.writeLocalCachingData(key, value);
    }

    public long getTimeout() {
        return hitTime;
    }

    /** Stops the background work; calls already started still finish. */
    public void dispose() {
        // After shutdown, a later callFunction still reads the cache but then throws
        // RejectedExecutionException from execute.
        executor.shutdown();
    }
}
