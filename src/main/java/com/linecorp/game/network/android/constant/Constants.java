/*
 * Holds fixed values shared by the network layer: a four-part SDK version string, numeric result
 * codes, custom request header names, default timeouts in milliseconds, the device locale, and two
 * ready-made error responses.
 */
package com.linecorp.game.network.android.constant;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Locale;

import javax.annotation.Nonnull;

public class Constants {
	private static final int SDK_MAJOR_VERSION = 0;
	private static final int SDK_MINOR_VERSION = 1;
	private static final int SDK_PATCH_VERSION = 6;
	private static final int SDK_BUILD_VERSION = 10;
	
	@Nonnull
	public static final String getVersion(){
		return ""+SDK_MAJOR_VERSION+"."+SDK_MINOR_VERSION+"."+SDK_PATCH_VERSION+"."+SDK_BUILD_VERSION;
	}
	
	@Nonnull
	public static final Long HTTP_OK = 200L;
	@Nonnull
	public static final Long ERROR_CLIENT_INTERNAL = 6001L;
	@Nonnull
	public static final Long HTTP_TIMEOUT = 6002L;
	@Nonnull
	public static final Long ASYNC_WAIT_TIMEOUT = 7001L;
	
	@Nonnull
	public static final String HTTP_LGAPP_GAME_TOKEN_KEY = "X-LGApp-GameToken";
	@Nonnull
	public static final String HTTP_LGSERVER_USER_MEMBER_ID_KEY = "X-LGServer-UserMemberId";
	@Nonnull
	public static final String HTTP_LGSERVER_REQUEST_ID_KEY = "X-LGServer-RequestID";
	@Nonnull
	public static final String HTTP_LGSERVER_LANG_KEY = "X-LGServer-AcceptLanguage";
	@Nonnull
	public static final String HTTP_LGSERVER_APP_ID_KEY = "X-LGServer-AppId";
	@Nonnull
	public static final String HTTP_LGSERVER_LOCATION_KEY = "X-LGServer-CountryCode";
	
	@Nonnull
	public static final Long DEFAULT_CONNECTION_TIMEOUT = 5000L;
	@Nonnull
	public static final Long DEFAULT_READ_TIMEOUT =  10000L;
	@Nonnull
	public static final Long DEFAULT_ASYNC_WAIT_TIMEOUT =  1000L;
	
	@Nonnull
    public static final Locale DEFAULT_LOCALE = LGEnsure.assertNotNull(Locale.getDefault());
	
	/**
	 * These two instances are shared and handed back by HttpClient on every failure path, carrying
	 * ERROR_CLIENT_INTERNAL or HTTP_TIMEOUT as their code.
	 */
	public final static Response error_client_response = Response.create("", null, ERROR_CLIENT_INTERNAL, null);
	public final static Response http_timeout_response = Response.create("", null, HTTP_TIMEOUT, null);
}
