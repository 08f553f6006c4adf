/*
 * Builds one RankingCore in the constructor from the login and server settings. It then hands that
 * core out as the graph's singleton once Dagger supplies a Server, which providesRankingCore sets
 * on the core before returning it.
 */
package com.linecorp.game.ranking.android.core;

import com.linecorp.game.ranking.android.service.Server;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the ranking core of the logged-in user; complete = false lets the Server binding come
 * from the graph it is added to.
 */
@Module(injects = RankingCore.class, complete = false, library = true)
public class RankingModule {
    private final RankingCore core;

    public RankingModule(String proxyAddr, int timeout, String mid, String accessToken, String appId,
                         String countryCode, String lang) {
        core = new RankingCore(proxyAddr, timeout, mid, accessToken, appId, countryCode, lang);
    }

    @Provides @Singleton RankingCore providesRankingCore(Server server) {
        // The Server comes only from the graph, so the core has no Server until this provider has
        // run once.
        core.setServer(server);
        return core;
    }
}
