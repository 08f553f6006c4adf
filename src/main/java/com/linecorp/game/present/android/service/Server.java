/*
 * The present core calls send with an API name and filled request params. send checks that headers
 * and body are present, joins serverUrl with the path for that name, and posts through the
 * communicator. setServerInfo must run before real use, because serverUrl starts empty. The
 * timeout reaches HttpClient through ServerCommunicator.
 */
package com.linecorp.game.present.android.service;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.util.Map;

import javax.inject.Inject;

/**
 * Builds present API URLs from serverUrl and the apiPath table and sends each one as an async POST
 * through the injected communicator, as the ranking Server does.
 */
public class Server {

    private static final String TAG = Server.class.getName();

    /** Default connection timeout in milliseconds, until setServerInfo replaces it. */
    private static final long DEFAULT_SERVER_TIMEOUT = 10 * 1000;

    /** Reported through the listener when a request lacks its headers or body. */
    private static final Long ERROR_INVALID_PARAMETER = 131088L;

    /** Keys are the API names the present core sends; paths carry no leading slash. */
    private static final Map<String, String> apiPath = ImmutableMap.of(
            "count", "Present/1.0/pending/count",
            "list", "Present/1.0/pending/list",
            "send", "Present/1.0/send",
            "accept", "Present/1.0/accept",
            "metadata", "Present/1.0/metadata/@all");

    private String serverUrl = "";

    private final ServerCommunicator network;

    @Inject
    Server(final ServerCommunicator network) {
        // The default applies as soon as the Server exists, through the same static HttpClient
        // setting that setServerInfo later overwrites.
        network.setConnectionTimeout(DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    public void setServerInfo(final String serverUrl, final int timeout) {
        this.serverUrl = serverUrl;
        // The int timeout, in milliseconds, widens to long.
        this.network.setConnectionTimeout(timeout);
    }

    /** Posts to the path of the given apiPath key; a request without headers or body is refused. */
    public Optional<Response> send(final String api, final boolean isHttps, final String txId, final HttpReqParams httpReqParams, final ResultListener listener) {
        LGEnsure.logParams(TAG, "send", "api", api, "httpReqParams", httpReqParams);
        // The refusal is reported synchronously through the listener, whose non-200 branch turns
        // code 131088 into the caller's error. send itself returns absent, so there is no
        // immediate answer to parse.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            listener.recv(Response.create(txId, null, ERROR_INVALID_PARAMETER, null));
            return Optional.absent();
        }
        // A serverUrl of S and api "accept" give S + "/Present/1.0/accept".
        final String strUrl = serverUrl + "/" + apiPath.get(api);
        return LGEnsure.optional(network.sendRequestAsyncPost(isHttps, strUrl, txId, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }
}
