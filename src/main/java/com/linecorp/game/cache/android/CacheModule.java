/*
 * Dagger module that supplies the cache for injection. provideCacheManager builds an
 * AsyncSqlCacheManager on the module's Context, and @Singleton makes every CacheManager injection
 * in the graph share that one instance.
 */
package com.linecorp.game.cache.android;

import android.content.Context;

import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The root Dagger module: one AsyncSqlCacheManager for the application, and the
 * ServerCommunicator built on it.
 */
@Module(injects = {CacheManager.class, ServerCommunicator.class}, library = true)
public class CacheModule {
    private final Context context;

    public CacheModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    CacheManager provideCacheManager() {
        return new AsyncSqlCacheManager(context);
    }
}
