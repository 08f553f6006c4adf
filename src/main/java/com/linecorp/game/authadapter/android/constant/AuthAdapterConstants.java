package com.linecorp.game.authadapter.android.constant;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * String constants
 */
@ParametersAreNonnullByDefault
public class AuthAdapterConstants {
	private static final int SDK_MAJOR_VERSION = 0;
	private static final int SDK_MINOR_VERSION = 2;
	private static final int SDK_PATCH_VERSION = 7;
	private static final int SDK_BUILD_VERSION = 35;
	/**
	 * In milliseconds: 10 * 1000 = 10000. Server applies it at construction, and setServerInfo
	 * later replaces it.
	 */
	public static final long DEFAULT_SERVER_TIMEOUT = (10 * 1000); // 10 seconds
	public static final String getVersion() {
		return SDK_MAJOR_VERSION + "." + SDK_MINOR_VERSION + "." + SDK_PATCH_VERSION
				+ "." + SDK_BUILD_VERSION;
	}
	
	// key values for service API. Used as parameter for various API.
	public static final BiMap<String, String> apiPath = HashBiMap.create();
	static {
		// Server looks paths up by these keys, so renaming a key makes get return null and the URL
		// ends in "null". A BiMap also needs unique values, so putting a second key with an
		// existing path throws IllegalArgumentException.
		apiPath.put("merge", "/Merge");
		apiPath.put("verify", "/Verify/login/verify");
		apiPath.put("getProfile", "/Chgw/v1/profile");
		apiPath.put("getFriends", "/Chgw/v1/friends");
		apiPath.put("getChannelFriends", "/Chgw/v1/friends/channel");
		
		apiPath.put("getScore", "/Ranking/rankingv2/getScore");
		apiPath.put("getScores", "/Ranking/rankingv2/getScores");
		apiPath.put("getRankingMeta", "/Ranking/rankingv2/getMetaInfo");
		apiPath.put("getPrevScores", "/Ranking/rankingv2/getPrevScores");
		
		apiPath.put("getPresentMeta", "/Present/1.0/metadata/");
		apiPath.put("getPendingCount", "/Present/1.0/pending/count");
	}
	
	// HTTP protocol header information
	public static final String HTTP_LGAPP_LANG_KEY = "X-LGAPP-Lang";
	public static final String HTTP_LGAPP_LOCATION_KEY = "X-LGAPP-Location";
	public static final String HTTP_LGAPP_REQUEST_ID_KEY = "X-LGAPP-RequestId";
	public static final String HTTP_CONTENT_TYPE_KEY = "Content-Type";
	public static final String HTTP_CONTENT_TYPE_VALUE = "application/json";
	public static final Long HTTP_CODE_EMPTY_DEFAULT = 19999L;
	// With HTTP server, operation success is http status 200OK. then All specific operation response(like error) is passed by json body message. 
	// so we need to specify Operation Success sign separately.
	public static final int HTTP_OK = 200;
	public static final int HTTP_FAIL_INVALID_GAME_TOKEN = 403;
	
	public static final int ERROR_NETWORK_UNREACHABLE = 6000;
	public static final int ERROR_CLIENT_INTERNAL = 6001;
	public static final int ERROR_EXPIRED_ACCESS_TOKEN = 131584;				// should logout and remove the access token.
	
	/**
	 * A boxed Long, unlike the int codes above; Server passes ERROR_INVALID_PARAMETER in this form
	 * to Response.create.
	 */
	public static final Long ERROR_INVALID_PARAMETER = 131088L;

	public static final Long ERROR_RECEIVED_EMPTY_DATA = 131089L;
	public static final Long ERROR_INPUT_EMPTY_DATA = 131090L;

	public static final Long ERROR_INVALID_LOGGED_STATE = 131091L;

	public static final String ERROR_MSG_EXPIRED_ACCESS_TOKEN = "The access token was already expired.\n" + 
			" You should logout and remove the access token.";
	
}
