package com.linecorp.game.cache.android;

/**
 * A key-value store for data received from the servers.
 */
public interface CacheManager {
    /** The value stored under key, or null when there is none. */
    <T> T readLocalCachingData(String key, Class<T> clazz);

    <T> void writeLocalCachingData(String key, T value);

    /** Waits until every pending write is stored. */
    void sync() throws InterruptedException;
}
