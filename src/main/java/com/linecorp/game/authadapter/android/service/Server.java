/*
 * Sends login-verify and merge requests as asynchronous POSTs through an injected
 * ServerCommunicator. A base URL stored by setServerInfo is joined with a path looked up in
 * AuthAdapterConstants.apiPath, so setServerInfo should run before either request. Both request
 * methods reject input that lacks headers or an entity: they hand the listener an
 * ERROR_INVALID_PARAMETER response and return absent, without touching the network.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Inject;

public class Server {
	private static final String TAG = LGEnsure.notNull(Server.class.getName(), "");
	
	private ServerCommunicator network;	
	private String serverUrl = "";
	
	@Inject Server(ServerCommunicator network) {
        // Sets the 10-second default here so a timeout is in place even if setServerInfo is never
        // called.
        network.setConnectionTimeout(AuthAdapterConstants.DEFAULT_SERVER_TIMEOUT);
		this.network = network;
	}

    /**
     * Replaces both the base URL and the constructor's default timeout; the int milliseconds are
     * widened to the long the constructor uses.
     */
    public void setServerInfo(String serverUrl, int connectionTimeout) {
        this.serverUrl = serverUrl;
        this.network.setConnectionTimeout(connectionTimeout);
    }

    public String getUrl() {
        return serverUrl;
    }

	/**
	 * Invalid input is reported through the listener rather than thrown, so the caller gets absent
	 * and must rely on the callback for the error code.
	 */
	private Optional<Response> invalidParameterResponse(String txid, ResultListener listener) {
		listener.recv(Response.create(txid, null, AuthAdapterConstants.ERROR_INVALID_PARAMETER, null));
		return Optional.absent();
	}
	
	public Optional<Response> doLoginVerify(boolean useHttps, String txid, HttpReqParams httpReqParams, ResultListener listener) {		
		// 1. parameter check.
		LGEnsure.logParams(TAG, "doLoginVerify", "httpReqParams.getHeaders()", httpReqParams.getHeaders(), "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
		// Only headers and entity are checked; getParams is passed on unchecked.
		if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
			return invalidParameterResponse(txid, listener);
		}
		
		
		// 2. call network
		String url = serverUrl + AuthAdapterConstants.apiPath.get("verify");
		Log.d(TAG, "doVerify. url:" + url);
		return LGEnsure.optional(network.sendRequestAsyncPost(useHttps, url, txid, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));		
	}
	
	public Optional<Response> doMerge(boolean useHttps, String txid, HttpReqParams httpReqParams, ResultListener listener) {
		LGEnsure.logParams(TAG, "doMerge", "httpReqParams.getHeaders()", httpReqParams.getHeaders(), "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);
		if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
			return invalidParameterResponse(txid, listener);
		}
		// For example, a base URL of B yields B/Merge as the request target.
		String url = serverUrl + AuthAdapterConstants.apiPath.get("merge");
		Log.d(TAG, "doMerge url:" + url);
		return LGEnsure.optional(network.sendRequestAsyncPost(useHttps, url, txid, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
	}
}
