/*
 * Builds the core eagerly from the constructor's arguments. The provider only attaches the graph's
 * Server, which also applies serverUrl and timeout to that Server, and @Singleton keeps this to
 * once per graph.
 */
package com.linecorp.game.present.android.core;

import com.linecorp.game.present.android.service.Server;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the present core; complete = false lets the Server binding come from the graph it is
 * added to.
 */
@Module(injects = PresentCore.class, complete = false, library = true)
public class PresentModule {
    private final PresentCore core;

    public PresentModule(String serverAddr, int timeout, String appId, String countryCode, String lang) {
        core = new PresentCore(serverAddr, timeout, appId, countryCode, lang);
    }

    @Provides @Singleton PresentCore providesPresentCore(Server server) {
        core.setServer(server);
        return core;
    }
}
