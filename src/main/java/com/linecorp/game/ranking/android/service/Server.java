/*
 * Sends ranking requests as asynchronous POSTs through an injected ServerCommunicator. Each public
 * send method logs its parameters and checks that headers and entity are both set. It then builds
 * the URL as serverUrl + "/" + a path looked up in RankingConstants.apiPath, and passes params,
 * headers, entity and listener to the communicator, returning its result through
 * LGEnsure.optional. When headers or entity are missing, invalidParameterResponse tells the
 * listener and the method returns absent. setServerInfo supplies the base URL and timeout that
 * later sends use.
 */
package com.linecorp.game.ranking.android.service;

import com.linecorp.game.commons.android.LGEnsure;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class Server {

    @Nonnull
    private static final String TAG = Server.class.getName();

    /**
     * Empty until setServerInfo runs, so a send before that builds "" + "/" + path, a URL with no
     * host.
     */
    private String serverUrl = "";

    private ServerCommunicator network;
    
    @Inject
    Server(final ServerCommunicator network) {
        // The default timeout is applied at construction, so the communicator has one even if
        // setServerInfo is never called; setServerInfo later overwrites it on the same object.
        network.setConnectionTimeout(RankingConstants.DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    /**
     * The base URL should carry no trailing slash because every send adds one: a base ending in
     * "/" yields a double slash before the path.
     */
    public void setServerInfo(final String serverUrl, final int timeout) {
        this.serverUrl = serverUrl;
        this.network.setConnectionTimeout(timeout);
    }

    /**
     * A null listener is allowed and simply hears nothing. No request is sent, so the caller
     * learns of the failure only from the absent result.
     */
    private Optional<Response> invalidParameterResponse(final String txId, final ResultListener listener) {
        if (listener != null) {
            listener.recv(Response.create(txId, null, RankingConstants.ERROR_INVALID_PARAMETER, null));
        }
        return Optional.absent();
    }

    /**
     * httpReqParams must be non-null because its getters are called without a check. getParams is
     * passed on unchecked, while a null header map or a null entity takes the error path.
     */
    public Optional<Response> sendRankingMetaInfo(final boolean isHttps, final String txId, final HttpReqParams httpReqParams, final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendRankingMetaInfo", "httpReqParams", httpReqParams);
        if (httpReqParams.getHeaders() != null && httpReqParams.getEntity() != null) {
            //post
            final String strUrl = serverUrl + "/" + RankingConstants.apiPath.get("getRankingMetaInfo");
            return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, strUrl, txId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
        } else {
            return invalidParameterResponse(txId, listener);
        }
    }

    public Optional<Response> sendGetScore(final boolean isHttps, final String txId, final HttpReqParams httpReqParams, final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendRankingMetaInfo", "httpReqParams", httpReqParams);
        if (httpReqParams.getHeaders() != null && httpReqParams.getEntity() != null) {
            //post
            final String strUrl = serverUrl + "/" + RankingConstants.apiPath.get("getScore");
            return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, strUrl, txId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
        } else {
            return invalidParameterResponse(txId, listener);
        }
    }

    public Optional<Response> sendSetScore(final boolean isHttps, final String txId, final HttpReqParams httpReqParams, final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendRankingMetaInfo", "httpReqParams", httpReqParams);
        if (httpReqParams.getHeaders() != null && httpReqParams.getEntity() != null) {
            //post
            final String strUrl = serverUrl + "/" + RankingConstants.apiPath.get("setScore");
            return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, strUrl, txId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
        } else {
            return invalidParameterResponse(txId, listener);
        }
    }

    /**
     * isPrev picks the path key, "getPrevSortedScoresData" when true and "getSortedScoresData"
     * otherwise; the check and request match the other send methods.
     */
    public Optional<Response> sendGetSortedScoresData(final boolean isHttps, final boolean isPrev, final int index, final String txId, final HttpReqParams httpReqParams, final ResultListener listener) {
        LGEnsure.logParams(TAG, "sendRankingMetaInfo", "httpReqParams", httpReqParams);
        if (httpReqParams.getHeaders() != null && httpReqParams.getEntity() != null) {
            //post
            final String strUrl = serverUrl + "/" + ((isPrev) ? (RankingConstants.apiPath.get("getPrevSortedScoresData")) : RankingConstants.apiPath.get("getSortedScoresData"));
            return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, strUrl, txId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
        } else {
            return invalidParameterResponse(txId, listener);
        }
    }
}
