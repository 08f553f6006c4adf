/*
 * Dagger module that builds one AuthAdapterCore from the given connection settings when
 * constructed, and, when the singleton is requested, sets the graph's Server on it and returns
 * that same instance.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;

import com.linecorp.game.authadapter.android.service.Server;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(injects = AuthAdapterCore.class, complete = false, library=true)
public class AuthModule {
	final AuthAdapterCore auth_adapter_core;
	public AuthModule(String serverUrl, Integer connectionTimeout, Context context, String appId, String countryCode, String acceptLanguage){
		auth_adapter_core = new AuthAdapterCore(serverUrl, connectionTimeout, context, appId, countryCode, acceptLanguage);		
	}
	
	/**
	 * Singleton scope limits this to one call per object graph.
	 */
	@Provides @Singleton AuthAdapterCore providesAuthAdapterCore(Server server) {
		auth_adapter_core.setServer(server);
		return auth_adapter_core;
	}
}
