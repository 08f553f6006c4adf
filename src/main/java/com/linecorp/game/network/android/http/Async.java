/*
 * Runs a request future with a bounded wait and hands the outcome to a CacheDecisionCallback on a
 * separate executor, never on the calling thread. req builds the future, then waits
 * async_timeout_ms. An answer in time is returned directly and passed to the callback, whose
 * boolean decides whether it is written to the cache under cacheKey. If the future cannot be
 * built, yields null or times out, req returns the locally cached value for cacheKey. In those
 * cases the callback receives the error response or, after a timeout, the late result from a
 * second background wait.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

public class Async {
	private static final String TAG = Async.class.getName();
	private static final long MINIMUM_SAFE_TIMEOUT = 10000;
    private final ExecutorService callback_executor;
    private final long async_timeout_ms;
    private final CacheManager cacheManager;
	
    /**
     * Ten times the normal wait, but never under 10000 ms: 1000 ms gives max(10000, 10000) =
     * 10000, and 2500 ms gives 25000.
     */
    private long safe_timeout() {
        return Math.max(async_timeout_ms * 10, MINIMUM_SAFE_TIMEOUT);
    }

    public interface Receiver<V> {
        void recv(@Nullable V result);
    }

    /**
     * ex runs each callback and the background wait after a timeout. cache_manager is read on
     * every fallback path of req.
     */
    public Async(final CacheManager cache_manager, final ExecutorService ex, final long timeout_ms) {
        this.callback_executor = ex;
        this.async_timeout_ms = timeout_ms;
        this.cacheManager = cache_manager;
    }

    @SuppressWarnings("boxing")
    public <V> V req(
            final Callable<Future<V>> makeFuture,
            final String cacheKey,
            final CacheDecisionCallback<V> clbk,
            final Class<? extends V> klass,
            final V error_client_response,
            final V timeout_response) {

        // Any exception from building the future is caught below, so a failing send reaches the
        // listener as error_client_response rather than propagating to the caller.
        Future<V> future_response;
        try{
            future_response = makeFuture.call();
        }catch(Exception e){
            Log.e(TAG, "error while creating future for Async#req execution.", e);
            execAsyncCallback(clbk, error_client_response);
           return cacheManager.readLocalCachingData(cacheKey, klass);
        }

        if (future_response == null) {
            Log.e(TAG, "received a null value from the future creation procedure in Async#req.");
            execAsyncCallback(clbk, error_client_response);
           return cacheManager.readLocalCachingData(cacheKey, klass);
        }
        
        final V response;
        try {
            // getFuture turns interruption and execution failure into null, so the null check
            // below covers a failed request too; only a timeout throws.
            response = getFuture(future_response, async_timeout_ms, TimeUnit.MILLISECONDS);
            if (response == null) {
                Log.e(TAG, "null response from future! propagating error_client_response to callback!.");
                execAsyncCallback(clbk, error_client_response);
               return cacheManager.readLocalCachingData(cacheKey, klass);
            }
            // The wrapper writes to the cache only when the listener returns true and a cache
            // manager exists, and it returns that decision, which execAsyncCallback discards.
            execAsyncCallback(new CacheDecisionCallback<V>(){
                @Override
                public boolean recv(final V response){
                    final boolean writeCache = clbk.recv(response);
                    if(writeCache && cacheManager != null){
                        cacheManager.writeLocalCachingData(cacheKey, response);
                        return true;
                    }else{
                        return false;
                    }
                }
            }, response);
        } catch (final TimeoutException e) {
            // keep waiting in the background up to the safe timeout and deliver the late result
            callback_executor.submit(new Runnable() {
                @Override
                public void run() {
                    // This second wait starts fresh, so the listener may hear back only after
                    // async_timeout_ms plus safe_timeout, for example 1000 + 10000 = 11000 ms.
                    final long safe_timeout = safe_timeout();
                    try {
                        V resp = getFuture(future_response, safe_timeout, TimeUnit.MILLISECONDS);
                        // A late response is cached on the listener's word, as one in time is.
                        if (clbk.recv(resp != null ? resp : error_client_response) && resp != null && cacheManager != null) {
                            // A null late result is passed to the listener as
                            // error_client_response but is never cached, whatever the listener
                            // returns.
                            cacheManager.writeLocalCachingData(cacheKey, resp);
                        }
                    } catch (final TimeoutException e1) {
                        Log.e(TAG, "Safe timeout (" + safe_timeout + "ms) reached!", e1);
                        clbk.recv(timeout_response);
                    } finally {
                        // Runs after either outcome. cancel(true) interrupts a request still
                        // running past the safe timeout and has no effect on a future that has
                        // already completed.
                        future_response.cancel(true);
                    }
                }
            });
            // The caller gets the cached value at once. The late result reaches only the listener
            // and, if accepted, the cache for later calls.
            return cacheManager.readLocalCachingData(cacheKey, klass);
        }
        return response;
    }

    private <V> void execAsyncCallback(final CacheDecisionCallback<V> clbk, final V resp) {
        callback_executor.submit(new Runnable() {
            @Override
            public void run() {
                clbk.recv(resp);
            }
        });        
    }

    @Nullable
    private static <V> V getFuture(final Future<V> futureResponse, final Long dt, final TimeUnit tu) throws TimeoutException {
        try {
            return futureResponse.get(dt, tu);
        } catch (final InterruptedException e) {
            Log.e(TAG, "InterruptedException error while getting future", e);
            Thread.currentThread().interrupt();
            return null;
        } catch (final ExecutionException e) {
            Log.e(TAG, "ExecutionException error while getting future", e);
            return null;
        }
    }
}
