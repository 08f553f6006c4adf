/*
 * Holds the server address, timeout and application until the graph asks for the core. The cache
 * manager is looked up from the application's graph at that moment, and @Singleton makes that
 * happen once.
 */
package com.linecorp.game.pushadapter.android.core;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.lgcore.LGCoreApplication;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the push core, sending through the application's cache manager.
 */
@Module(injects = PushCore.class, complete = false, library = true)
public class PushModule {
    private final String pushServerAddr;
    private final int timeout;
    private final LGCoreApplication app;

    public PushModule(String pushServerAddr, int timeout, LGCoreApplication app) {
        this.pushServerAddr = pushServerAddr;
        this.timeout = timeout;
        this.app = app;
    }

    @Provides @Singleton PushCore providesPushCore() {
        return new PushCore(pushServerAddr, timeout, app.daggerGet(CacheManager.class));
    }
}
