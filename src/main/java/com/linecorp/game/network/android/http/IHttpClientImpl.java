package com.linecorp.game.network.android.http;

import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * Sends one request in the background and hands back its future Response.
 */
interface IHttpClientImpl {
    /**
     * @param url used as is when it starts with http:// or https://, otherwise prefixed with the
     *            scheme chosen by https
     * @param param query parameters, may be null
     * @param header request headers, may be null
     * @param body request body, null for none
     */
    Future<Response> send(String method, boolean https, String url, String txid,
                          Map<String, String> param, Map<String, String> header, String body,
                          long connMs, long readMs) throws Exception;
}
