/*
 * Callback that decides, for each received value, whether it may be cached.
 */
package com.linecorp.game.cache.android;

/**
 * Receives a value; returning true lets it be written to the cache.
 */
public interface CacheDecisionCallback<V> {
    boolean recv(V value);
}
