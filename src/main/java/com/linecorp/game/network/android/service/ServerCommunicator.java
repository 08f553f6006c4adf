/*
 * Bridges the service Servers to HttpClient. Requests go out as async POSTs that carry the
 * injected cache manager. makeListener builds the listener that turns each Response into a
 * ParsedResponse for a caller's predicate and tells the cache whether to keep it, and httpNotOk is
 * its shared branch for any code other than 200. The timeout is set through a static HttpClient
 * call, so it is not per instance, and the last setter wins.
 */
package com.linecorp.game.network.android.service;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Sends the service requests through HttpClient with the injected cache, and turns responses
 * into ParsedResponse values for the callers' predicates.
 */
public class ServerCommunicator {
    private static final String TAG = ServerCommunicator.class.getName();
    /**
     * Substituted for a null params map, so HttpClient always receives a map.
     */
    private static final Map<String, String> NO_PARAMS = ImmutableMap.of();

    private final CacheManager cacheManager;

    @Inject
    public ServerCommunicator(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /** Sets the connection timeout, in milliseconds, of every later request. */
    public void setConnectionTimeout(long timeoutMs) {
        // This is a static call, so it replaces the timeout for every other HttpClient user too,
        // including the push core and both Servers.
        HttpClient.setConnectionTimeout(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Posts the request; returns the response if it arrives within the async wait, otherwise
     * what the cache holds for it (possibly null), and the listener gets the response later.
     */
    public Response sendRequestAsyncPost(boolean https, String url, String txid, Map<String, String> params,
                                         Map<String, String> headers, String entity, ResultListener listener) {
        return HttpClient.aSyncPost(https, url, txid, params == null ? NO_PARAMS : params, headers,
                entity, listener, cacheManager);
    }

    /**
     * A listener that parses a 200 body of the form {"statusCode":..,"statusMessage":..,"data":..}
     * into respType and hands its data to on_resp. An empty body gives emptyErr as status, a
     * non-200 code goes to httpNotOk. recv answers cacheable when the server's statusCode is 0.
     */
    public static <T, R extends HasData<T>> ResultListener makeListener(
            final String tag, final Long emptyErr, final String txid, final Optional<T> absent,
            final TypeToken<R> respType, final Gson gson, final boolean cacheable,
            final Predicate<ParsedResponse<T>> on_resp) {
        return new ResultListener() {
            @Override
            public boolean recv(Response data) {
                Long code = data.code();
                // Any code other than 200 goes to httpNotOk and is never cached. That includes
                // client-side codes and the Servers' invalid-parameter code.
                if (code.longValue() != 200L) {
                    httpNotOk(code, txid, absent, on_resp, data);
                    return false;
                }
                HttpResData res = data.httpResData();
                String body = res == null ? null : res.body();
                // A blank or whitespace-only body ends here, and so does a Response with no
                // HttpResData at all. emptyErr becomes the status, so callers can tell this case
                // apart from a server error.
                if (body == null || body.trim().length() == 0) {
                    Log.e(tag, "HTTP_OK, but received an empty body.");
                    on_resp.apply(ParsedResponse.create(code, absent, emptyErr,
                            "Received an empty response data.", ParsedResponse.NO_EXCEPTION));
                    return false;
                }
                try {
                    // A body that is valid JSON but not an object, such as [1], throws from
                    // getAsJsonObject and lands in the catch below, just as malformed JSON does.
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    R parsed = gson.fromJson(json, respType.getType());
                    // A missing or null statusCode falls back to emptyErr. Only an explicit 0 from
                    // the server can therefore make the answer cacheable, as long as emptyErr
                    // itself is not 0; the ranking core's value is 131089.
                    Long statusCode = emptyErr;
                    JsonElement sc = json.get("statusCode");
                    if (sc != null && !sc.isJsonNull()) {
                        statusCode = sc.getAsLong();
                    }
                    JsonElement sm = json.get("statusMessage");
                    String statusMessage = sm == null || sm.isJsonNull() ? "" : sm.getAsString();
                    // {"statusCode":0,"statusMessage":"","data":"p1"} gives data Optional.of("p1")
                    // and statusCode 0. {"statusCode":5} gives the caller's absent value and
                    // statusCode 5, and a null data field also maps to absent.
                    T value = parsed == null ? null : parsed.getData();
                    Optional<T> out = value == null ? absent : Optional.of(value);
                    on_resp.apply(ParsedResponse.create(code, out, statusCode, statusMessage,
                            ParsedResponse.NO_EXCEPTION));
                    return cacheable && statusCode.longValue() == 0L;
                } catch (RuntimeException e) {
                    Log.e(tag, "could not parse body: " + body, e);
                    on_resp.apply(ParsedResponse.create(code, absent, emptyErr,
                            "Could not parse the response data.", Optional.<Exception>of(e)));
                    return false;
                }
            }
        };
    }

    /**
     * Reports a non-200 response (or a client-side code such as 6001/6002) with that code as
     * its status.
     */
    public static <T> boolean httpNotOk(Long code, String txid, Optional<T> absent,
                                        Predicate<ParsedResponse<T>> on_resp, Response data) {
        HttpResData res = data.httpResData();
        // Code 500, txid "t1" and body " busy " give "HTTP error 500 (txid t1): busy". Without a
        // body, the text ends after the closing parenthesis.
        String message = "HTTP error " + code + " (txid " + txid + ")"
                + (res == null || res.body() == null ? "" : ": " + res.body().trim());
        Log.e(TAG, message);
        // The code doubles as statusCode, so a caller that checks statusCode sees the HTTP or
        // client-side code in place of a server status.
        on_resp.apply(ParsedResponse.create(code, absent, code, message, ParsedResponse.NO_EXCEPTION));
        return false;
    }
}
