/*
 * Each public method fixes an API, a body holding this instance's mid plus its own fields, and
 * whether a good answer is cacheable. It builds the request with params and returns parseNow of
 * whatever the matching Server method returned. listener and parseNow are static so the present
 * core can reuse them. Both go through ServerCommunicator.makeListener with
 * ERROR_RECEIVED_EMPTY_DATA as the empty-answer status, and setServer must run before any request.
 */
package com.linecorp.game.ranking.android.core;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;
import com.linecorp.game.ranking.android.domain.RankingMetaInfo;
import com.linecorp.game.ranking.android.domain.ReqFactor;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;
import com.linecorp.game.ranking.android.domain.Score;
import com.linecorp.game.ranking.android.domain.ScoreWithId;
import com.linecorp.game.ranking.android.service.Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends the ranking requests of one logged-in user through the ranking Server. Every answer is
 * {"statusCode":0,"statusMessage":"","data":...}; it is parsed into a ParsedResponse, handed to
 * the caller's predicate when it arrives, and also returned at once when the request returns a
 * response (fresh, or the cached one on a timeout), as AuthAdapterCore.verify does.
 */
public class RankingCore {

    private static final String TAG = RankingCore.class.getName();

    private static final Gson gson = new Gson();

    /**
     * Anonymous subclasses keep the generic type, so Gson knows to fill data as a score list, a
     * string, an id-tagged score list or meta info.
     */
    private static final TypeToken<Answer<List<Score>>> SCORES = new TypeToken<Answer<List<Score>>>() {};
    private static final TypeToken<Answer<String>> DONE = new TypeToken<Answer<String>>() {};
    private static final TypeToken<Answer<List<ScoreWithId>>> SCORES_WITH_ID = new TypeToken<Answer<List<ScoreWithId>>>() {};
    private static final TypeToken<Answer<List<RankingMetaInfo>>> META = new TypeToken<Answer<List<RankingMetaInfo>>>() {};

    private final String serverUrl;
    private final int timeout;
    /**
     * Fixed for the life of the core; the same user goes in the member-id header and in every
     * body.
     */
    private final String mid;
    /**
     * Built once in the constructor with the user, token, app, location and language headers.
     * params copies it for each request, so the request id never lands here.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    private Server server;

    RankingCore(String proxyAddr, int timeout, String mid, String accessToken, String appId,
                String countryCode, String lang) {
        LGEnsure.logParams(TAG, "new RankingCore", "proxyAddr", proxyAddr, "timeout", timeout, "mid", mid,
                "appId", appId, "countryCode", countryCode, "lang", lang);
        this.serverUrl = proxyAddr;
        this.timeout = timeout;
        this.mid = mid;
        headers.put(Constants.HTTP_LGSERVER_USER_MEMBER_ID_KEY, mid);
        headers.put("X-Line-ChannelToken", accessToken);
        headers.put(Constants.HTTP_LGSERVER_APP_ID_KEY, appId);
        headers.put(Constants.HTTP_LGSERVER_LOCATION_KEY, countryCode);
        headers.put(Constants.HTTP_LGSERVER_LANG_KEY, lang);
        headers.put("Content-Type", "application/json");
    }

    /**
     * The Server receives the url and timeout first; the timeout then applies process-wide through
     * HttpClient.
     */
    void setServer(Server server) {
        server.setServerInfo(serverUrl, timeout);
        this.server = server;
    }

    public Optional<ParsedResponse<List<Score>>> getScore(String txid, List<ReqFactor> factors,
                                                          Predicate<ParsedResponse<List<Score>>> onResp) {
        // A cacheable read, so a good answer is kept for later fallback.
        return parseNow(server.sendGetScore(false, txid, params(txid, ImmutableMap.<String, Object>of("mid", mid, "factors", factors)),
                listener(txid, SCORES, true, onResp)), txid, SCORES);
    }

    public Optional<ParsedResponse<String>> setScore(String txid, List<ReqScoreDataWithFactorType> scores,
                                                     Predicate<ParsedResponse<String>> onResp) {
        // A write, so cacheable is false and its answer is never stored.
        return parseNow(server.sendSetScore(false, txid, params(txid, ImmutableMap.<String, Object>of("mid", mid, "scores", scores)),
                listener(txid, DONE, false, onResp)), txid, DONE);
    }

    /** start is the 1-based rank the page begins at; isPrev asks for the previous period's ranking. */
    public Optional<ParsedResponse<List<ScoreWithId>>> getSortedScores(String txid, boolean isPrev, int factorType,
                                                                       int start, int count,
                                                                       Predicate<ParsedResponse<List<ScoreWithId>>> onResp) {
        // factorType 1, start 1 and count 20 give {"mid":...,"factorType":1,"start":1,"count":20}
        // in this order, since ImmutableMap keeps insertion order.
        Map<String, Object> body = ImmutableMap.<String, Object>of("mid", mid, "factorType", factorType, "start", start, "count", count);
        // isPrev and start are also handed to the Server separately from the body.
        return parseNow(server.sendGetSortedScoresData(false, isPrev, start, txid, params(txid, body),
                listener(txid, SCORES_WITH_ID, true, onResp)), txid, SCORES_WITH_ID);
    }

    public Optional<ParsedResponse<List<RankingMetaInfo>>> getMetaInfo(String txid,
                                                                       Predicate<ParsedResponse<List<RankingMetaInfo>>> onResp) {
        return parseNow(server.sendRankingMetaInfo(false, txid, params(txid, ImmutableMap.of("mid", mid)),
                listener(txid, META, true, onResp)), txid, META);
    }

    private HttpReqParams params(String txid, Map<String, ?> body) {
        Map<String, String> h = new HashMap<String, String>(headers);
        // Each request carries its txid in the request-id header as well as passing it to the
        // Server.
        h.put(Constants.HTTP_LGSERVER_REQUEST_ID_KEY, txid);
        HttpReqParams params = new HttpReqParams();
        params.setHeaders(h);
        // The whole body map becomes the entity as one JSON string.
        params.setEntity(gson.toJson(body));
        return params;
    }

    /**
     * A listener that parses each answer, its data into tt's type, and hands the result to onResp. With
     * cacheable set, a successful answer is kept in the cache for its request. The present core
     * uses it too, since the present API answers in the same form.
     */
    public static <T> ResultListener listener(String txid, TypeToken<Answer<T>> tt, boolean cacheable,
                                              Predicate<ParsedResponse<T>> onResp) {
        // ERROR_RECEIVED_EMPTY_DATA becomes the status for an empty or unparseable body and for a
        // missing statusCode. absent() becomes the data for every failure.
        return ServerCommunicator.makeListener(TAG, RankingConstants.ERROR_RECEIVED_EMPTY_DATA, txid,
                Optional.<T>absent(), tt, gson, cacheable, onResp);
    }

    /** The response a request returned at once, parsed the same way; absent when it returned none. */
    public static <T> Optional<ParsedResponse<T>> parseNow(Optional<Response> response, String txid, TypeToken<Answer<T>> tt) {
        // With no immediate response, as when the Server refused the request, this returns absent
        // and the caller waits for onResp.
        if (!response.isPresent()) {
            return Optional.absent();
        }
        AtomicReference<ParsedResponse<T>> ref = new AtomicReference<ParsedResponse<T>>();
        // A second listener with cacheable false parses the same Response. Its boolean is dropped,
        // so this pass never stores anything, and it does not call the caller's onResp. A non-200
        // response still yields a ParsedResponse here, through httpNotOk.
        listener(txid, tt, false, new LGSetRefOnApply<ParsedResponse<T>>(ref)).recv(response.get());
        // Every branch of recv applies the predicate before returning, so ref is read only after
        // that. fromNullable turns an unset ref into absent.
        return Optional.fromNullable(ref.get());
    }

    /** An answer body: {"statusCode":0,"statusMessage":"","data":...}. */
    public static class Answer<T> implements HasData<T> {
        /**
         * Gson fills this from the answer's data field. statusCode and statusMessage are read from
         * the raw JSON instead, so they need no fields here.
         */
        private T data;

        @Override
        public T getData() {
            return data;
        }
    }
}
