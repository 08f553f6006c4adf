/*
 * Each public method names its API, its body fields and whether a good answer may be cached, then
 * funnels into call. call builds a fresh header map and JSON entity, sends them through the
 * present Server with a listener from RankingCore, and parses any response returned at once with
 * RankingCore.parseNow. The reads (count, list, metadata) are cacheable, while send and accept are
 * not. setServer must have run before any request, and PresentModule does this when it provides
 * the core.
 */
package com.linecorp.game.present.android.core;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.present.android.domain.PendingCount;
import com.linecorp.game.present.android.domain.PendingList;
import com.linecorp.game.present.android.domain.PresentMeta;
import com.linecorp.game.present.android.service.Server;
import com.linecorp.game.ranking.android.core.RankingCore;
import com.linecorp.game.ranking.android.core.RankingCore.Answer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the present requests through the present Server. The user is named per call (the mid of
 * whoever is logged in then); answers are parsed as the ranking core parses its own, handed to the
 * caller's predicate when they arrive and returned at once when the request returns a response.
 */
public class PresentCore {

    private static final String TAG = PresentCore.class.getName();

    /**
     * One Gson instance serves every request; here it only serializes the entity maps.
     */
    private static final Gson gson = new Gson();

    /**
     * Anonymous TypeToken subclasses keep the full generic type, so Gson can fill Answer's data as
     * PendingCount, PendingList, String or the metadata list.
     */
    private static final TypeToken<Answer<PendingCount>> COUNT = new TypeToken<Answer<PendingCount>>() {};
    private static final TypeToken<Answer<PendingList>> LIST = new TypeToken<Answer<PendingList>>() {};
    private static final TypeToken<Answer<String>> DONE = new TypeToken<Answer<String>>() {};
    private static final TypeToken<Answer<List<PresentMeta<JsonElement>>>> META = new TypeToken<Answer<List<PresentMeta<JsonElement>>>>() {};

    private final String serverUrl;
    private final int timeout;
    /**
     * Fixed per-app headers, set once in the constructor. call copies them for each request, so
     * the per-call user and request id never land in this shared map.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    private Server server;

    PresentCore(String serverAddr, int timeout, String appId, String countryCode, String lang) {
        LGEnsure.logParams(TAG, "new PresentCore", "serverAddr", serverAddr, "timeout", timeout,
                "appId", appId, "countryCode", countryCode, "lang", lang);
        this.serverUrl = serverAddr;
        this.timeout = timeout;
        headers.put(Constants.HTTP_LGSERVER_APP_ID_KEY, appId);
        headers.put(Constants.HTTP_LGSERVER_LOCATION_KEY, countryCode);
        headers.put(Constants.HTTP_LGSERVER_LANG_KEY, lang);
        // Every request body is the JSON that call builds with gson.toJson.
        headers.put("Content-Type", "application/json");
    }

    void setServer(Server server) {
        // Pushes this core's url and timeout into the Server before storing it. The timeout
        // reaches HttpClient through a static call, so it applies process-wide.
        server.setServerInfo(serverUrl, timeout);
        this.server = server;
    }

    public Optional<ParsedResponse<PendingCount>> count(String txid, String mid, Predicate<ParsedResponse<PendingCount>> onResp) {
        // The body map is empty, so the entity carries only the mid.
        return call("count", txid, mid, ImmutableMap.<String, Object>of(), COUNT, true, onResp);
    }

    /** startIdx is the 0-based position of the first pending present of the page. */
    public Optional<ParsedResponse<PendingList>> list(String txid, String mid, int startIdx, int count,
                                                      Predicate<ParsedResponse<PendingList>> onResp) {
        // With startIdx 0 and count 10, the entity is {"startIdx":0,"count":10,"mid":...}. The key
        // order is not fixed, because call copies the body into a HashMap.
        return call("list", txid, mid, ImmutableMap.<String, Object>of("startIdx", startIdx, "count", count),
                LIST, true, onResp);
    }

    /** The answer's data is the new present's id. */
    public Optional<ParsedResponse<String>> send(String txid, String mid, String contentId, String toUser,
                                                 Predicate<ParsedResponse<String>> onResp) {
        // Passes false for cacheable, so this answer is never kept in the cache.
        return call("send", txid, mid, ImmutableMap.<String, Object>of("contentId", contentId, "toUser", toUser),
                DONE, false, onResp);
    }

    /** The answer's data is the accepted present's content id. */
    public Optional<ParsedResponse<String>> accept(String txid, String mid, String presentId,
                                                   Predicate<ParsedResponse<String>> onResp) {
        return call("accept", txid, mid, ImmutableMap.<String, Object>of("presentId", presentId),
                DONE, false, onResp);
    }

    /** The metadata of every present content, sourceData and text as received. */
    public Optional<ParsedResponse<List<PresentMeta<JsonElement>>>> metadata(String txid, String mid,
                                                                             Predicate<ParsedResponse<List<PresentMeta<JsonElement>>>> onResp) {
        return call("metadata", txid, mid, ImmutableMap.<String, Object>of(), META, true, onResp);
    }

    /** The mid goes in the header that names the user and in the body, so cached answers stay per user. */
    private <T> Optional<ParsedResponse<T>> call(String api, String txid, String mid, Map<String, Object> body,
                                                 TypeToken<Answer<T>> tt, boolean cacheable, Predicate<ParsedResponse<T>> onResp) {
        Map<String, String> h = new HashMap<String, String>(headers);
        h.put(Constants.HTTP_LGSERVER_USER_MEMBER_ID_KEY, mid);
        h.put(Constants.HTTP_LGSERVER_REQUEST_ID_KEY, txid);
        // The caller's map may be immutable, so it is copied before mid is added. A body key named
        // mid would be overwritten here.
        Map<String, Object> entity = new HashMap<String, Object>(body);
        entity.put("mid", mid);
        HttpReqParams params = new HttpReqParams();
        params.setHeaders(h);
        params.setEntity(gson.toJson(entity));
        // isHttps is always false here. The fresh listener handles the later answer. parseNow
        // reads the immediate response with a second listener of its own and never receives
        // onResp, so it never calls it.
        return RankingCore.parseNow(server.send(api, false, txid, params, RankingCore.listener(txid, tt, cacheable, onResp)), txid, tt);
    }
}
