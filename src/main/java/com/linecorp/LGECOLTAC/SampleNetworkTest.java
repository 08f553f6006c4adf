/*
 * Wraps a ServerCommunicator to send asynchronous HTTP POST requests to one stored URL. The
 * constructor builds the communicator from the application's CacheManager and sets its timeout;
 * setServerInfo can change both later. callHttpPost either starts the request, whose result
 * reaches the listener, or sends an invalid-parameter Response to the listener at once.
 */
package com.linecorp.LGECOLTAC;

import android.content.Context;

import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.lgcore.LGCoreApplication;

public class SampleNetworkTest {

	/**
	 * The log tag is the Server class name.
	 */
	private static final String TAG = LGEnsure.notNull(Server.class.getName(),
			"");
	private ServerCommunicator network;

	private String serverUrl = "";

	SampleNetworkTest(LGCoreApplication baseApp, Context ctx, String serverUrl,
			long connTimeout) {
		network = new ServerCommunicator(baseApp
				.daggerGet(CacheManager.class));
		network.setConnectionTimeout(connTimeout);
		this.serverUrl = serverUrl;
	}

	public void setServerInfo(String serverUrl, int connTimeout) {
		this.serverUrl = serverUrl;
		network.setConnectionTimeout(connTimeout);
	}

	public String getUrl() {
		return this.serverUrl;
	}

	/**
	 * Delivers the error Response to the callback synchronously and returns absent, so the caller
	 * learns of it both ways.
	 */
	private Optional<Response> invalidParameterResponse(String txid,
			ResultListener callback) {
		callback.recv(Response.create(txid, null,
				131089L, null));
		return Optional.absent();
	}

	public Optional<Response> callHttpPost(boolean isHttps, String txid,
			HttpReqParams httpReqParams, ResultListener callback) {

		LGEnsure.logParams(TAG, "callHttpPost", "httpReqParams.getHeaders()",
				httpReqParams.getHeaders(), "httpReqParams.getEntity()",
				httpReqParams.getEntity(), "serverUrl", this.serverUrl,
				"listener", callback);

		Optional<Response> ret = null;

		// Headers and entity are both required; if either is missing, no request is sent and the
		// error response goes out instead.
		if (httpReqParams.getHeaders() != null
				&& httpReqParams.getEntity() != null) {
			String url = this.serverUrl;
			Log.d(TAG, "callHttpPost url:" + url);
			// The Optional wraps the communicator's return value; the server's response still
			// arrives through callback.
			ret = LGEnsure.optional(network.sendRequestAsyncPost(isHttps, url,
					txid, httpReqParams.getParams(), httpReqParams.getHeaders(),
					httpReqParams.getEntity(), callback));
		} else {
			ret = invalidParameterResponse(txid, callback);
		}

		return ret;
	}
}
