/*
 * Narrows the cache decision callback to Response, so one listener both receives the outcome and
 * decides whether it is cached.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.network.android.http.domain.Response;

/**
 * Receives a request's Response; returning true lets the response be cached.
 */
public interface ResultListener extends CacheDecisionCallback<Response> {
    @Override
    boolean recv(Response response);
}
