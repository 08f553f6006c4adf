/*
 * Stores sign-in credentials encrypted in the app's shared preferences and uses them to talk to a
 * game server through the injected Server. verify() sends an encrypted copy of the stored id and
 * access token and keeps the game token from the answer. getMergeData() then turns a map of
 * request keys into one batched call and parses the batched reply into typed results per key. Both
 * calls check the stored credentials first and answer through a Predicate callback. If the Server
 * hands back a response right away, they also parse it a second time and return the result. The
 * game token is shared, mutable state that verify and merge replies overwrite and later merges
 * send, so setServer and a verify (or a merge that includes verify) must come before other merges.
 */
package com.linecorp.game.authadapter.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.authadapter.android.domain.InnerFriendsList;
import com.linecorp.game.authadapter.android.domain.InnerPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerPresentMeta;
import com.linecorp.game.authadapter.android.domain.InnerProfile;
import com.linecorp.game.authadapter.android.domain.InnerRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResBase;
import com.linecorp.game.authadapter.android.domain.InnerResError;
import com.linecorp.game.authadapter.android.domain.InnerResGetRankingMetaInfo;
import com.linecorp.game.authadapter.android.domain.InnerResGetScore;
import com.linecorp.game.authadapter.android.domain.InnerResGetSortedScoresWithId;
import com.linecorp.game.authadapter.android.domain.InnerResPendingCount;
import com.linecorp.game.authadapter.android.domain.InnerResPresentMetaData;
import com.linecorp.game.authadapter.android.domain.InnerScore;
import com.linecorp.game.authadapter.android.domain.InnerScoreWithId;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqMergeData;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.authadapter.android.domain.ResGetVerify;
import com.linecorp.game.authadapter.android.domain.ResMerge;
import com.linecorp.game.authadapter.android.domain.VerifyData;
import com.linecorp.game.authadapter.android.service.Server;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.commons.android.AES128;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.LGSetRefOnApply;
import com.linecorp.game.commons.android.LGTxid;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every network method reads the server field set by setServer, and every credential method reads
 * the static preferences that the constructor assigns.
 */
public final class AuthAdapterCore {

    /**
     * TAG : String - Class Tag.
     */
    private static final String TAG = AuthAdapterCore.class.getName();

    /** Share Preference Key, Value. **/
    private static final String PREF_AUTH_ADAPTER_CORE = "AuthAdapter_Prefs";
    /**
     * Static, so all instances share one preferences handle, and the most recently constructed
     * instance decides which one is used; every reader checks it for null and falls back to empty
     * or zero values.
     */
    private static SharedPreferences prefs_loginAuth = null;
    /**
     * Kept so setServer can pass the URL and timeout on to whichever Server is installed later.
     */
    private final String serverUrl;
    private final String appId;
    private final String countryCode;
    private final String acceptLanguage;
    private final int connectionTimeout;
    private final Context applicationContext;

    /**
     * server : Server - Server Module for login_server
     */
    @Nullable
    private volatile Server server = null;

    /** Authorization Information for GameServer. **/
    private volatile String gameToken = "";

    /**
     * REFRESH_TIME_THRESHOLD : refresh token 이 expire 되야 하는 시점 사용.
     */
    private static final Integer REFRESH_TIME_THRESHOLD = 24; // hour.

    /**
     * Shared parser with HTML escaping turned off, so characters such as '<' and '=' in request
     * bodies are written as-is rather than as unicode escapes.
     */
    @Nonnull
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final int ENCRYPTION_SEED = 75007600;

    /**
     * Starts empty and is replaced in the constructor with the app id, country, language and JSON
     * content-type headers; makeHeaders copies it for every verify request.
     */
    private Map<String, String> base_headers = ImmutableMap.of();

    // 아무 의미 없는 값, absent일 때의 반환값
    private static Optional<VerifyData> VERIFYDATA_ABSENT = Optional.absent();

    /**
     * Tells the verify listener to parse the reply body into ResGetVerify.
     */
    private static TypeToken<ResGetVerify> VERIFY_TYPE_TOKEN = new TypeToken<ResGetVerify>() {};

    /**
     * Shared absent value used as the data of every failed merge response.
     */
    private static Optional<Map<String, Object>> MERGE_DATA_ABSENT = Optional.absent();

    /**
     * merge_error_response_map_type : merge error 의 response body 의 json->Map 변환할 때 사용.
     */
    @Nonnull
    private static final Type merge_error_response_map_type = new TypeToken<Map<String, Object>>(){}.getType();

    @Nonnull
    private static final JsonObject empty_json_object = gson.fromJson("", JsonObject.class);

    @Nonnull
    private static final Type string_map_type = new TypeToken<Map<String, String>>(){}.getType();

    private static final Map<String, String> empty_string_map = ImmutableMap.of();

    /** 일반 post 함수의 headers **/
    private static final Map<String, String> default_post_headers = ImmutableMap.of("Content-Type", "application/json");

    /**
     * Request keys in this set are sent in a merge as POST with the request object serialised as
     * the JSON body; every other known key is sent as GET.
     */
    private static final Set<String> post_reqs = new HashSet<String>(Arrays.asList(
        "verify",
        "getScore",
        "getScores",
        "getPrevScores",
        "getRankingMeta"));

    /**
     * 보통 response body (for reference)
     *     "${apiPath}": {
     *       "code": 200,
     *       "data": {
     *         "statusCode": 0,
     *         "statusMessage": "",
     *         "data": {...}
     *       }
     *     }
     */
    @Nonnull
    private static final Type merge_resp_body_type = new TypeToken<Map<String, JsonObject>>(){}.getType();


    /**
     * Default value for every key parseMergeData can fill in, so callers find an entry for each
     * known request even when the server reply omits it.
     */
    static final Map<String, Object> _empty_parsed_map;

    static {
        // Empty lists, an all-empty profile, empty friend lists, a fresh pending count and an
        // error with code 0 stand for no data.
        List<InnerScore> myScore = ImmutableList.of();
        List<InnerScoreWithId> sortedScores = ImmutableList.of();
        List<InnerScoreWithId> prevScores = ImmutableList.of();
        List<InnerRankingMetaInfo> rankingMeta = ImmutableList.of();
        InnerProfile profile = InnerProfile.create("", "", "", "");
        InnerFriendsList friends = InnerFriendsList.createEmpty();
        InnerFriendsList gameFriends = InnerFriendsList.createEmpty();
        List<InnerPresentMeta<String>> presentMeta = ImmutableList.of();
        InnerResPendingCount pendingCount = new InnerResPendingCount();
        InnerResError error = InnerResError.create(0, "");

        // The ten defaults are collected in two groups of five and then merged by the builder
        // below.
        Map<String, Object> map1 = ImmutableMap.<String, Object>of(
            "getScore", myScore,
            "getScores", sortedScores,
            "getPrevScores", prevScores,
            "getRankingMeta", rankingMeta,
            "getProfile", profile
            );

        Map<String, Object> map2 = ImmutableMap.<String, Object>of(
            "getFriends", friends,
            "getChannelFriends", gameFriends,
            "getPresentMeta", presentMeta,
            "getPendingCount", pendingCount,
            "error", error
            );

        // Immutable, so parseMergeData must copy it into a HashMap before putting reply values in.
        _empty_parsed_map = ImmutableMap.<String, Object>builder()
            .putAll(map1)
            .putAll(map2)
            .build();
    }

    /**
     * 생성자.
     *
     * @param serverUrl
     *            : String - Project (간단한 말로 Server) URL.
     * @param connectionTimeout
     *            : Integer - Server 에 전달되는 connection timeout.
     * @param context
     *            : Context - Application Context.
     * @param appId
     *            : String
     * @param countryCode
     *            : String
     * @param acceptLanguage
     *            : String
     */
    AuthAdapterCore(String serverUrl, Integer connectionTimeout, Context context, String appId, 
                    String countryCode, String acceptLanguage) {
        // Replaces the shared static preferences for every instance; the remaining fields keep
        // this instance's request headers and parameters, and only the application context is
        // held, not the given context.
        prefs_loginAuth = context.getSharedPreferences(PREF_AUTH_ADAPTER_CORE, Context.MODE_PRIVATE);

        LGEnsure.logParams(TAG, "new AuthAdapterCore", "serverUrl", serverUrl,
                "connectionTimeout", connectionTimeout, "context", context,
                "appId", appId, "countryCode", countryCode,
                "acceptLanguage", acceptLanguage,
                "version", AuthAdapterConstants.getVersion());

        // Content-Type is listed here and set again in makeHeaders, so the verify request carries
        // it either way.
        base_headers = ImmutableMap.of(
          "X-LGServer-AppId", appId,
          "X-LGServer-CountryCode", countryCode,
          "X-LGServer-AcceptLanguage", acceptLanguage,
          "Content-Type", "application/json"
          );

        this.appId = appId;
        this.countryCode = countryCode;
        this.acceptLanguage = acceptLanguage;
        this.serverUrl = serverUrl;
        this.connectionTimeout = connectionTimeout;
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * The server is given the URL and timeout before it is published to the volatile field, so
     * other threads never see a Server that has not been configured.
     */
    void setServer(Server server) {
        server.setServerInfo(serverUrl, connectionTimeout);
        this.server = server;
    }

    /**
     * Copies the base headers into a mutable map so each request can add its own game token
     * without changing the shared immutable base.
     */
    private Map<String, String> makeHeaders(String gameToken) {
        Map<String, String> headers = new HashMap<String, String>(base_headers);
        headers.put("X-LGApp-GameToken", gameToken);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Serialises the request object as the JSON entity; if Gson returns null the entity becomes an
     * empty string.
     */
    private HttpReqParams makeHttpReqParams(ReqBase reqBase, String gameToken) {
        HttpReqParams httpReqParams = new HttpReqParams();
        httpReqParams.setHeaders(makeHeaders(gameToken));
        httpReqParams.setEntity(LGEnsure.notNull(gson.toJson(reqBase), ""));
        Log.d(TAG,"Entity:" + httpReqParams.getEntity());
        return httpReqParams;
    }

    /**
     * Fills in the fields every request shares, so a caller only sets what is specific to its own
     * request.
     */
    private ReqBase initReqBase(ReqBase reqBase, String txid) {
        reqBase.setTxid(txid);
        reqBase.setAppId(appId);
        reqBase.setCountryCode(countryCode);
        reqBase.setAcceptLanguage(acceptLanguage);
        return reqBase;
    }

    /**
     * Wraps the caller's callback so that a verify reply carrying data first stores its game token
     * (null becomes "") and then passes the same response on; replies without data are only passed
     * on. Because gameToken changes before the caller's callback runs, the callback already sees
     * the new token.
     */
    private Predicate<ParsedResponse<VerifyData>>
    addSetGameToken(final Predicate<ParsedResponse<VerifyData>> in) {
      return new Predicate<ParsedResponse<VerifyData>>() {
          @Override
          public boolean apply(ParsedResponse<VerifyData> pr) {
            Optional<VerifyData> ovd = pr.data();
            if (!ovd.isPresent()) {
              return in.apply(pr);
            }
            VerifyData vd = ovd.get();
            gameToken = LGEnsure.notNull(vd.getGameToken(), "");
            return in.apply(pr);
          }

          @Override
          public boolean equals(@Nullable Object o) {
            return super.equals(o);
          }
      };
    }

    /**
     * verify : 로그인 처리후에 샘플앱을 이용한 게임서버에 계정정보를 보내서 확인한다. 인증토큰을 받는다.  
     *          -> 섞기 전에 먼저 verify 가 실행돼야 한다!
     *
     * @param on_resp : Predicate<ParsedResponse<VerifyData>> - 최종 응답을 라우팅할 객체.
     *
     */
    public Optional<ParsedResponse<VerifyData>>
    verify(final Predicate<ParsedResponse<VerifyData>> on_resp) {
        // Without stored credentials no request is made: the callback gets an invalid-login-state
        // error and the same response is returned.
        LGEnsure.logParams(TAG, "verify",
        "appId", appId);

        if( getAuthorizationState() == 0) {
            Log.e(TAG, "You should do login first!");
            final ParsedResponse<VerifyData> resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, 
                    VERIFYDATA_ABSENT, 
                    AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, 
                    "Invalid parameter.", 
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        }

        // The same txid goes into the request body and to the server call, which lets the reply be
        // matched to this request.
        String txid = LGTxid.get();
        ReqVerifyData reqVerifyData = new ReqVerifyData();
        this.initReqBase(reqVerifyData, txid);
        // The request string is the hex-encoded AES result of getEncryptVerifyInfo; it is null if
        // encryption fails.
        reqVerifyData.setReqStr(this.getEncryptVerifyInfo(appId));  // verify로 접근하기 위한 필수 정보들

        // The game token currently held is sent in the header, and is empty on the first verify.
        // The first argument passed as false and the listener built here are handed to the server
        // unchanged.
        Optional<Response> resp = server.doLoginVerify
        (false, txid, this.makeHttpReqParams(reqVerifyData, gameToken), 
         ServerCommunicator.makeListener
            (TAG + ">verify", 
                AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, 
                txid, 
                VERIFYDATA_ABSENT, 
                VERIFY_TYPE_TOKEN, 
                gson, 
                false, 
                addSetGameToken(on_resp)));  // ResponseHandler
        // Absent when nothing came in time and nothing is cached; the listener still gets the answer.
        if (!resp.isPresent()) {
            return Optional.absent();
        }
        // A second listener over the same response writes its result into this reference instead
        // of calling on_resp, so the parsed value can also be returned directly; it also passes
        // through addSetGameToken, so the token is set again from the same data.
        final AtomicReference<ParsedResponse<VerifyData>> ref
          = new AtomicReference<ParsedResponse<VerifyData>>();
        ServerCommunicator.makeListener
          (TAG + ">verify2", 
              AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, 
              txid, 
              VERIFYDATA_ABSENT, 
              VERIFY_TYPE_TOKEN, 
              gson, 
              false, 
              addSetGameToken(new LGSetRefOnApply<ParsedResponse<VerifyData>>(ref)))  // ResponseHandler
          .recv(resp.get());
        // Returns whatever the second listener stored in ref.
        return Optional.of(ref.get());
    }

    /**
     * getMergeData : merge api 호출해서 각 데이터의 구조를 설계함.
     *
     * @param txid : String - message id
     * @param inMap : Map<String, Object> - key 당 하나의 merge api 를 확인한다.
     * @param on_resp : Predicate<ParsedResponse> - 최종 응답을 라우팅할 객체.
     * @return the parsed merge response.
     */
    public Optional<ParsedResponse<Map<String, Object>>>
    getMergeData(final String txid, Map<String, Object> inMap,
        final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {

        // Runs three checks in order: stored credentials, a non-empty request map, then building
        // and sending the batch. The first two failures skip the network call and answer with an
        // error at once.
        LGEnsure.logParams(TAG, "getMergeData",
            "txid", txid, "inMap", inMap);

        if (this.getAuthorizationState() == 0) {
            Log.e(TAG,"You should do login first!");

            final ParsedResponse<Map<String, Object>> resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, 
                    MERGE_DATA_ABSENT, 
                    AuthAdapterConstants.ERROR_INVALID_LOGGED_STATE, 
                    "Invalid logged state.", 
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        } else if (inMap.isEmpty()) {
            Log.e(TAG,"You should check your input parameter!");
            final ParsedResponse<Map<String, Object>> resp = ParsedResponse.create(AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT,
                    MERGE_DATA_ABSENT, 
                    AuthAdapterConstants.ERROR_INVALID_PARAMETER, 
                    "Invalid parameter.", 
                    ParsedResponse.NO_EXCEPTION);
            on_resp.apply(resp);
            return Optional.of(resp);
        }

        // inMap param has all request data.
        Map<String, ReqMergeData> reqMergeData = makeReqMergeData(server.getUrl(), inMap);
        // Whether the batch includes the verify path decides two things: the reply's gameToken
        // header must be read, and the request may be sent without a stored game token.
        boolean includeVerify = reqMergeData.keySet().contains(AuthAdapterConstants.apiPath.get("verify"));

        // If no game token is held and verify is not in the batch, this returns params with
        // neither headers nor entity.
        HttpReqParams httpReqParams = makeHttpReqParams(txid, includeVerify, reqMergeData);

        LGEnsure.logParams(TAG, "getMergeData", "txid", txid, "includeVerify", includeVerify, "on_resp", on_resp);

        // Starts with a placeholder so holder.get() is never null; the listener replaces it with
        // the raw response it handled and the result it parsed from it.
        final AtomicReference<RawAndParsed>
          holder_for_parsed_value_if_common
          = new AtomicReference<RawAndParsed>(new RawAndParsed());
        // The listener built here is the one that calls on_resp with the final result.
        final Optional<Response> resp = server.doMerge(false, txid, httpReqParams, 
                makeMergeResultListener(holder_for_parsed_value_if_common, 
                  includeVerify, on_resp));
        // If the listener has already handled this exact response, its stored result is returned,
        // so the body is not parsed again and on_resp is not called twice.
        if (resp.isPresent() 
                && resp.get().equals(holder_for_parsed_value_if_common.get().raw)) {
            return LGEnsure.optional(holder_for_parsed_value_if_common.get().parsed);
        }
        // Absent when nothing came in time and nothing is cached; the listener still gets the answer.
        if (!resp.isPresent()) {
            return Optional.absent();
        }
        // Otherwise the response is run through a fresh listener that fills ref instead of calling
        // on_resp. That listener also overwrites holder and, for verify batches, the game token.
        final AtomicReference<ParsedResponse<Map<String, Object>>> ref
          = new AtomicReference<ParsedResponse<Map<String, Object>>>();
        makeMergeResultListener
          (holder_for_parsed_value_if_common, 
            includeVerify, 
            new LGSetRefOnApply<ParsedResponse<Map<String, Object>>>(ref))
              .recv(resp.get());
        return LGEnsure.optional(ref.get());
    }

    /**
     * Builds the merge reply handler. A 200 reply with body, headers and, for verify batches, a
     * gameToken header is parsed, stored in holder and passed to on_resp, and recv returns true.
     * Every other outcome calls on_resp with an error result and returns false.
     */
    private ResultListener makeMergeResultListener
      ( final AtomicReference<RawAndParsed> holder,
        final boolean includeVerify,
        final Predicate<ParsedResponse<Map<String, Object>>> on_resp) {

        return new ResultListener(){
            @Override
            public boolean recv(Response data) {
                LGEnsure.logParams(TAG, "makeMergeResultListener>recv", "data", data);

                String txid = data.txid();
                Long httpCode = data.code();
                HttpResData resp = data.httpResData();

                Log.i(TAG, "check httpCode:" + httpCode);
                // httpCode is unboxed here; a null code from the Response would throw before any
                // branch runs.
                if( AuthAdapterConstants.HTTP_OK == httpCode.longValue()) {
                    if (resp == null ) {
                        Log.e(TAG, "HTTP_OK, but received httpResData null.");
                        on_resp.apply(ParsedResponse.create(httpCode, 
                                MERGE_DATA_ABSENT, 
                                AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, 
                                "Received an empty response data.", 
                                ParsedResponse.NO_EXCEPTION));
                        return false;
                    }

                    // The body, the headers and the token header are checked in turn; each missing
                    // piece ends the call with the same empty-data error code but a different
                    // message.
                    String resp_body = resp.body();
                    Log.flood(TAG, "received body:" + resp_body);
                    if (resp_body == null) {
                        Log.e(TAG, "HTTP_OK, but received httpResData.getResBody is null.");
                        on_resp.apply(ParsedResponse.create(httpCode, MERGE_DATA_ABSENT,
                          AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data body.", ParsedResponse.NO_EXCEPTION ));
                        return false;
                    }
                    Map<String, List<String>> resp_headers = resp.headers();
                    if (resp_headers == null) {
                        Log.e(TAG, "HTTP_OK, but received httpResData.getResHeaders is null.");
                        on_resp.apply(ParsedResponse.create(httpCode, MERGE_DATA_ABSENT,
                          AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty response data headers.", ParsedResponse.NO_EXCEPTION));
                        return false;
                    }

                    // A batch containing verify must return the new game token in a response
                    // header named gameToken; only its first value is used.
                    if (includeVerify) {
                        List<String> resGameToken = resp_headers.get("gameToken");
                        if (resGameToken == null || resGameToken.isEmpty()) {
                            Log.d(TAG, "getMergeData>recv (empty!!!)resGameToken:" + resGameToken);
                            on_resp.apply(ParsedResponse.create(httpCode, MERGE_DATA_ABSENT,
                              AuthAdapterConstants.ERROR_RECEIVED_EMPTY_DATA, "Received an empty gameToken.", ParsedResponse.NO_EXCEPTION));
                            return false;
                        }
                        // Written before the body is parsed, so the token is kept even if parsing
                        // the body fails later.
                        gameToken = LGEnsure.assertNotNull(resGameToken.get(0));
                    }

                    Log.d(TAG, "getMergeData>recv gameToken is empty:" + TextUtils.isEmpty(gameToken));

                    // Replies to unknown paths are skipped and each known key gets a typed value
                    // or its default; the txid is added under its own key so the caller can match
                    // the result to its request.
                    Map<String, Object> parsed = parseMergeData(resp_body);
                    // parseMergeData returns a fresh HashMap, so this put does not touch the
                    // shared default map.
                    parsed.put("txid", data.txid());
                    ParsedResponse<Map<String, Object>> resParsedMergeData = 
                      ParsedResponse.create(
                        AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT, 
                        LGEnsure.optional(parsed), 
                        0L, 
                        "",
                        ParsedResponse.NO_EXCEPTION);
                    // Pairs the raw response with its parsed form so getMergeData can tell, by
                    // comparing the raw response, whether this listener has already handled the
                    // one it holds.
                    RawAndParsed rap = new RawAndParsed(data, resParsedMergeData);
                    holder.set(rap);
                    on_resp.apply(rap.parsed);
                    return true;
                } else {
                    // A 403 reply with a body is answered here; a 403 with an empty body goes
                    // through httpNotOk like any other failed status.
                    if (403L == httpCode.longValue()) {
                        if ( !TextUtils.isEmpty(resp.body())) {
                            // The body is read as a plain map, so its numbers arrive as Double;
                            // statusCode must be present, or the cast and longValue call fail.
                            Map<String, Object> orgParsed = gson.fromJson(resp.body(), merge_error_response_map_type);

                            // The server's statusCode and statusMessage go into the response's
                            // status fields, so the caller sees the server's own reason.
                            Long statusCode = ((Double) orgParsed.get("statusCode")).longValue();
                            String statusMessage = (String) orgParsed.get("statusMessage");

                            Map<String, Object> dstParsed = new HashMap<String, Object>();
                            // The data part holds only an error entry with this fixed code and a
                            // message asking for logout and removal of the access token, in place
                            // of the per-key defaults.
                            InnerResError innerResError =
                              InnerResError.create(131584,
                                "The access token was already expired.\n"
                                  + " You should logout and remove the access token.");
                            dstParsed.put("error", innerResError);

                            on_resp.apply(ParsedResponse.create(httpCode, 
                                    LGEnsure.optional(dstParsed), 
                                    statusCode, 
                                    statusMessage,
                                    ParsedResponse.NO_EXCEPTION));
                            return false;
                        }
                    }

                    // Every other non-200 reply is delegated here with the absent merge data.
                    ServerCommunicator.httpNotOk(httpCode, txid, MERGE_DATA_ABSENT, on_resp, data);
                    return false;
                } // end of if( HTTP_OK == httpCode) {
            } // end of public boolean recv(Response data) {
        }; // end of new ResultListener(){
    } // end of private ResultListener makeMergeResultListener() {

    /**
     * Serialises any object to a JSON tree and reads it as an object, so the input must serialise
     * to a JSON object, not to an array or a primitive.
     */
    private JsonObject toJsonObject(Object in) {
        return LGEnsure.notNull(gson.toJsonTree(in).getAsJsonObject(), empty_json_object);
    }

    /**
     * Goes through a JSON tree so each field of a request object becomes a string key/value pair
     * for query building; a null result is replaced by an empty map.
     */
    private Map<String, String> toMapStringString(Object in) {
        Map<String, String> res = gson.fromJson(gson.toJsonTree(in), string_map_type);
        return LGEnsure.notNull(res, empty_string_map);
    }

    /**
     * Reads the access token from storage each time it is called, so a token saved later is picked
     * up.
     */
    private Map<String, String> access_token_headers() {
        return ImmutableMap.of("X-Line-ChannelToken", getAccessToken());
    }

    // ["X-LGServer-AcceptLanguage","X-LGServer-AppId","X-LGServer-CountryCode","X-LGServer-RequestID"]
    private Map<String, String> make_get_headers(ReqBase req) {
        // The four values come from the request object itself, so it must have gone through
        // initReqBase first; a null value would make ImmutableMap.of throw.
        return ImmutableMap.of(
            "X-LGServer-AcceptLanguage", req.getAcceptLanguage(),
            "X-LGServer-AppId", req.getAppId(),
            "X-LGServer-CountryCode", req.getCountryCode(),
            "X-LGServer-RequestID", req.getTxid());
    }

    /**
     * convert Map<String, Object> to Map<String, ReqMergeData>
     *
     * @param inMap : Map<String, Object> - Request path(key)-Request(value) using merge sdk.
     */

    private Map<String, ReqMergeData> makeReqMergeData(String serverUrl, Map<String, Object> inMap) {
        // Turns each caller key into one batched sub-request keyed by its server path. Null values
        // are skipped, and a value of the wrong type for a known key is dropped without an error.
        // Any key not handled by a named branch is treated as a custom request.
        LGEnsure.logParams(TAG, "makeReqMergeData", "serverUrl", serverUrl, "inMap", inMap);

        final String inQueryStartChar = "?";

        Map<String, ReqMergeData> output = new HashMap<String, ReqMergeData>();

        for(Map.Entry<String, Object> kv : inMap.entrySet()) {
            String request_key = kv.getKey();
            Object request_value = kv.getValue();

            // For a key with no known path, the text "no path for <key>" stands in; the custom
            // branch at the end keys its entry by the request key itself, so this text is then
            // only logged.
            String apiPath = LGEnsure.notNull(AuthAdapterConstants.apiPath.get(request_key), "no path for " + request_key);
            Log.d(TAG, "reqKey :" + request_key + ", apiPath:" + apiPath);

            // 각 클래스의 데이터가 value이다.

            if (request_value == null) {
                // The path lookup comes first, so even skipped keys are logged with their path.
                Log.d(TAG, "reqKey :" + request_key + ", value empty.");
                continue;
            }

            // A new object per entry, because each one is stored in the output map.
            ReqMergeData request_data = new ReqMergeData();

            // make the ReqMergeData object!
            if (post_reqs.contains(request_key)) {
                // POST entries carry the request object as a JSON body plus a JSON content-type
                // header; no queries are set.
                request_data.setMethod("POST");
                request_data.setBody(toJsonObject(request_value));
                request_data.setHeaders(toJsonObject(default_post_headers));

                output.put(apiPath, request_data); 
                continue;
            }

            // The value must be a String; the empty and equality checks only log. The request
            // always sends the stored access token, not the passed one.
            if ("getProfile".equals(request_key)) {
                if (request_value instanceof String) {
                    request_data.setMethod("GET");
                    String inputAccessToken = LGEnsure.notNull((String) request_value, "");
                    if (inputAccessToken.length() == 0) {
                        Log.d(TAG, "merge getProfile inputAccessToken is empty!");
                    } else if (inputAccessToken.equals(getAccessToken()))
                    {
                        Log.d(TAG, "merge getProfile inputAccessToken is same with the saved token.");
                    }

                    request_data.setHeaders(toJsonObject(access_token_headers()));

                    output.put(apiPath, request_data); 
                }
                continue;
            }

            // e.g. query : limit: int
            if ("getFriends".equals(request_key)) {
                if (request_value instanceof ReqGetFriends) {
                    request_data.setMethod("GET");
                    // The ReqGetFriends fields become a query string starting with "?", for
                    // example a field limit with value 10 giving "?limit=10", with the exact
                    // format set by HttpUtils.makeParamString.
                    request_data.setQueries
                      ( inQueryStartChar + 
                          HttpUtils.makeParamString
                            (toMapStringString(request_value)));
                    request_data.setHeaders(toJsonObject(access_token_headers()));

                    output.put(apiPath, request_data); 
                }
                continue;
            }

            if ("getChannelFriends".equals(request_key)) {
                if (request_value instanceof ReqGetFriends) {
                    request_data.setMethod("GET");
                    request_data.setQueries
                      (inQueryStartChar + 
                         HttpUtils.makeParamString
                           (toMapStringString(request_value)));
                    request_data.setHeaders(toJsonObject(access_token_headers()));

                    output.put(apiPath, request_data);
                }
                continue;
            }

            // The content id becomes part of the key, so "abc" gives apiPath + "abc", and a
            // missing or empty id gives apiPath + "@all"; apiKeyForPath relies on this prefix to
            // map the reply back.
            if ("getPresentMeta".equals(request_key)) {
                if (request_value instanceof ReqPresentMeta) {
                    request_data.setMethod("GET");
                    ReqPresentMeta reqPresentMeta = (ReqPresentMeta) request_value;
                    final String content_id;
                    if (reqPresentMeta.getContentId() != null 
                            && reqPresentMeta.getContentId().length() > 0) {
                        content_id = reqPresentMeta.getContentId();
                    } else {
                        // path 변수는 URI 인코딩 할 필요 없음.
                        content_id = "@all";
                    }

                    // Uses the request's own header fields rather than the access token header.
                    request_data.setHeaders(toJsonObject(make_get_headers(reqPresentMeta)));
                    // unset it
                    request_data.setQueries("");
                    // the content id is passed as part of the path
                    output.put(apiPath + content_id, request_data); 
                }
                continue;
            }

            if ("getPendingCount".equals(request_key)) {
                if (request_value instanceof ReqBase) {
                    request_data.setMethod("GET");
                    request_data.setHeaders(toJsonObject(make_get_headers((ReqBase) request_value)));

                    output.put(apiPath, request_data); 
                }
                continue;
            }


            // Falls through to here only for keys not handled above; the value must be a map with
            // non-null METHOD, BODY, HEADERS and QUERIES entries, otherwise the cast or the
            // assertNotNull checks fail.
            Log.i(TAG, "custom query put into merge with request key: " + request_key);
            // custom request: a map with METHOD, BODY, HEADERS and QUERIES entries.
            Map<String, Object> raw = (Map<String, Object>) request_value;

            request_data.setMethod(LGEnsure.assertNotNull((String) raw.get("METHOD")));
            request_data.setBody(LGEnsure.assertNotNull(toJsonObject(LGEnsure.assertNotNull(raw.get("BODY")))));
            request_data.setHeaders(LGEnsure.assertNotNull(toJsonObject(LGEnsure.assertNotNull(raw.get("HEADERS")))));
            request_data.setQueries(LGEnsure.assertNotNull((String) raw.get("QUERIES")));
            // Custom entries are keyed by the caller's key rather than a looked-up path, so that
            // key must already be the server path.
            output.put(request_key, request_data);
        }

        return output;
    }

    /**
     * 게임 서버 데이터 요청에 따른 파라미터를 만든다.
     *
     * @param txid : String - request id
     * @param reqMergeData : Map<String, ReqMergeData> - 서버에전송할 값들
     *
     */
    private HttpReqParams makeHttpReqParams(String txid, boolean include_verify, Map<String, ReqMergeData> reqMergeData) {
        // The gameToken header and the JSON of the whole sub-request map are set together; both
        // are left out when no token is held, unless verify is in the batch.
        Log.d(TAG, "is called. inMap:" + reqMergeData);
        HttpReqParams httpReqParams = new HttpReqParams();
        if (!include_verify && (gameToken == null || gameToken.length() == 0)) {
            Log.e(TAG, " GameToken is null. You should do verifing at once.");
        } else {
            httpReqParams.setHeaders(ImmutableMap.of(
              "X-LGApp-GameToken", gameToken,
              "Content-Type", "application/json"
              ));

            String strJsonBody = LGEnsure.assertNotNull(gson.toJson(reqMergeData));
            Log.d(TAG,"strJsonBody:" + strJsonBody);
            httpReqParams.setEntity(strJsonBody);
        }
        return httpReqParams;
    }

    @Nullable
    private String apiKeyForPath(String merge_resp_key) {
        // apiPath is read in reverse here, from path to key, so exact paths map straight back to
        // their request keys.
        String key = AuthAdapterConstants.apiPath.inverse().get(merge_resp_key);
        if (key == null) {
            // Paths with a content id appended, such as getPresentMeta plus "@all", are not found
            // by the exact lookup above. Keys starting with "/Present" are therefore matched by
            // their first 22 characters against the getPresentMeta path. A path that is not long
            // enough is instead compared in full with the getPendingCount path.
            if (merge_resp_key.length() >= 8 
                    && "/Present".equals(merge_resp_key.substring(0, 8))) {
                if (merge_resp_key.length() >= 22 
                        && AuthAdapterConstants.apiPath.get("getPresentMeta").equals(merge_resp_key.substring(0, 22))) {
                    key = "getPresentMeta";
                } else if (AuthAdapterConstants.apiPath.get("getPendingCount").equals(merge_resp_key)) {
                    key = "getPendingCount";
                }
            }
        }
        return key;
    }

    /**
     * Convenience overload for plain, non-generic response classes; it wraps the class in a
     * TypeToken.
     */
    @Nullable
    private final <U, V extends InnerResBase & HasData<U>> U parseExtract
      ( ResMerge resMerge, 
        Class<V> klass, 
        U _default) {
        return parseExtract(resMerge, TypeToken.get(klass), _default);
    }

    /**
     * Returns the inner data only when the entry's HTTP code is 200, the body parses, and its
     * statusCode rounds to 0; in every other case it returns _default. For example statusCode 0.0
     * yields the data, while 1.0 yields the default.
     */
    @Nullable
    private final <U, V extends InnerResBase & HasData<U>> U parseExtract
      ( ResMerge resp, 
        TypeToken<V> tt, 
        U _default) {
        U outval = _default;
        if (resp.getCode() == AuthAdapterConstants.HTTP_OK) {
            Type type = tt.getType();
            V value = gson.fromJson(resp.getData(), type);
            Log.d(TAG, "parsed value value:" + value);

            if (value != null) {
                // statusCode is read as a number and rounded, so 0.4 counts as success and 0.6
                // does not.
                if (Math.round(value.getStatusCode().doubleValue()) == 0) {
                    outval = value.getData();
                }
            }
        }
        return outval;
    }

    /**
     * Starts from a copy of the defaults, so every known key is present; keys found in the reply
     * are overwritten by their typed value.
     */
    private Map<String, Object> parseMergeData(String inJsonStr) {
        Map<String, Object> parsed_map = new HashMap<String, Object>(_empty_parsed_map );

        // merge_resp_body_type 으로 Map<String,JsonObject>

        Map<String, JsonObject> body = 
            gson.fromJson(inJsonStr, merge_resp_body_type);
        // The body is a map from sub-request path to an object with a code and a data part; a body
        // that is not a JSON object makes fromJson throw.
        for (Map.Entry<String, JsonObject> kv : body.entrySet()) {
            final String merge_resp_key = kv.getKey();
            if (merge_resp_key == null) {
                Log.d(TAG, "skipped a null key while parsing merge data");
                continue;
            }

            JsonObject value = kv.getValue();

            ResMerge inner_resp = gson.fromJson(value, ResMerge.class);

            // Unknown paths are dropped here, so they never reach the unhandled-case branch below.
            final String key = apiKeyForPath(merge_resp_key);
            if (key == null || key.length() == 0) {
                Log.d(TAG, "skipping entry with empty key.");
                continue;
            }

            final int code = inner_resp.getCode();

            LGEnsure.logParams
              (TAG, "parseMergeData>entry", "key", key, "code", code, "data", inner_resp.getData());

            // A failed sub-request replaces that key's default with an empty JsonObject, so
            // callers must check the type before casting.
            if (inner_resp.getCode() != AuthAdapterConstants.HTTP_OK) {
                Log.d(TAG, "bad return code ("+ code +") for key: "+ key);
                parsed_map.put(key, new JsonObject());
                continue;
            }

            // The list results go through parseExtract, so an inner statusCode other than 0 leaves
            // an empty list.
            if ("getScore".equals(key)) {
                List<InnerScore> empty = ImmutableList.of();
                parsed_map.put(key, parseExtract(inner_resp, InnerResGetScore.class, empty));
                continue;
            }

            if ("getScores".equals(key)) {
                List<InnerScoreWithId> empty = ImmutableList.of();
                parsed_map.put(key, parseExtract(inner_resp, InnerResGetSortedScoresWithId.class, empty));
                continue;
            }

            if ("getPrevScores".equals(key)) {
                List<InnerScoreWithId> empty = ImmutableList.of();
                parsed_map.put(key, parseExtract(inner_resp, InnerResGetSortedScoresWithId.class, empty));
                continue;
            }

            if ("getRankingMeta".equals(key)) {
                List<InnerRankingMetaInfo> empty = ImmutableList.of();
                parsed_map.put(key, parseExtract(inner_resp, InnerResGetRankingMetaInfo.class, empty));
                continue;
            }

            if ("getProfile".equals(key)) {
                // Profile, friend and pending-count data are parsed directly from the data part,
                // with no statusCode check.
                final InnerProfile profile =
                  inner_resp.getCode() == AuthAdapterConstants.HTTP_OK ? gson.fromJson(inner_resp.getData(), InnerProfile.type)
                    : InnerProfile.create("", "", "", "");
                parsed_map.put(key, profile);
                continue;
            }

            if ("getFriends".equals(key)) {
                final InnerFriendsList friends =
                  inner_resp.getCode() == AuthAdapterConstants.HTTP_OK ? gson.fromJson(inner_resp.getData(), InnerFriendsList.type)
                    : InnerFriendsList.createEmpty();
                parsed_map.put(key, friends);
                continue;
            }

            if ("getChannelFriends".equals(key)) {
                final InnerFriendsList channelFriends =
                  inner_resp.getCode() == AuthAdapterConstants.HTTP_OK ? gson.fromJson(inner_resp.getData(), InnerFriendsList.type)
                    : InnerFriendsList.createEmpty();
                parsed_map.put(key, channelFriends);
                continue;
            }

            // Present metadata is first parsed with JsonObject fields and then converted by
            // parsePresentMeta into string maps.
            if ("getPresentMeta".equals(key)) {
                List<InnerPresentMeta<JsonObject>> empty = ImmutableList.of();
                List<InnerPresentMeta<JsonObject>> raw =
                  parseExtract
                    (inner_resp, 
                     new TypeToken<InnerResPresentMetaData<JsonObject>>(){}, 
                      empty);

                List<InnerPresentMeta<Map<String,String>>> metaValue = 
                  parsePresentMeta(raw);
                parsed_map.put(key, metaValue);
                continue;
            }

            if ("getPendingCount".equals(key)) {
                final Object pendingCount =
                  inner_resp.getCode() == AuthAdapterConstants.HTTP_OK ?
                    gson.fromJson(inner_resp.getData(), InnerResPendingCount.class)
                      : new InnerPendingCount();
                parsed_map.put(key, pendingCount);
                continue;
            }

            // Reached only for keys that apiKeyForPath maps but no branch above handles; their raw
            // data is stored unchanged.
            Log.d(TAG, "unhandled case. key:" + key + ", value:" + inner_resp.getData());
            // 기타 모르는값들 그대로 들어감
            parsed_map.put(key, inner_resp.getData());
        } // for (Map.Entry<String, JsonObject> kv : body.entrySet()) {
        // The error entry is always reset to code 0 here, after the loop, because parsing reached
        // the end.
        parsed_map.put("error", InnerResError.create(0, ""));

        return parsed_map;
    }

    // for handling double escape of sourceData / text.
    private List<InnerPresentMeta<Map<String, String>>>
    parsePresentMeta(List<InnerPresentMeta<JsonObject>> from) {
        // Copies each entry's plain fields. sourceData and text are turned from JSON objects into
        // string-to-string maps with parseBodyStr, and a null, empty or "" value becomes an empty
        // map.
        List<InnerPresentMeta<Map<String, String>>> to
          = new ArrayList<InnerPresentMeta<Map<String, String>>>(from.size());
        for (InnerPresentMeta<JsonObject> meta : from) {
            InnerPresentMeta<Map<String, String>> newmeta
              = new InnerPresentMeta<Map<String, String>>();
            newmeta.setContentId(meta.getContentId());
            newmeta.setDuplicateMinimumIntervalMinutes(meta.getDuplicateMinimumIntervalMinutes());
            newmeta.setSourceType(meta.getSourceType());
            newmeta.setValid(meta.getValid());

            Log.d(TAG, "from.sourceData:" + String.valueOf(meta.getSourceData()));
            String sourceDataStr = "";
            if (meta.getSourceData() != null) {
                sourceDataStr = String.valueOf(meta.getSourceData());
            }
            Log.d(TAG, "sourceDataStr:" + sourceDataStr + ", length:" + sourceDataStr.length());
            // A value that prints as "" (two quote characters) counts as empty as well, so
            // parseBodyStr is not called on a JSON string that is not an object.
            if (!TextUtils.isEmpty(sourceDataStr)
                    && !"\"\"".equals(sourceDataStr)) {
                newmeta.setSourceData(parseBodyStr(sourceDataStr));
            } else {
                newmeta.setSourceData(new HashMap<String, String>());
            }

            Log.d(TAG, "from.text:" + String.valueOf(meta.getText()));
            String textStr = "";
            if (meta.getText() != null) {
                textStr = String.valueOf(meta.getText());
            }
            Log.d(TAG, "textStr:" + textStr + ", length:" + textStr.length());
            if (! TextUtils.isEmpty(textStr)
                    && !"\"\"".equals(textStr)) {
                newmeta.setText(parseBodyStr(textStr));
            } else {
                newmeta.setText(new HashMap<String, String>());
            }

            to.add(newmeta);
        }
        return to;
    }

    /** Util function. 
     *
     * Parses a JSON object string into a map of its keys to string values.
     */

    public static HashMap<String,String> parseBodyStr(String json) {    
        // Takes a JSON object string and returns its top-level keys with their values as strings,
        // for example {"a":1} giving a→"1".
        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(json);
        // Input that is not a JSON object fails this cast with a ClassCastException.
        JsonObject object = (JsonObject) element;
        Set<Map.Entry<String, JsonElement>> set = object.entrySet();
        Iterator<Map.Entry<String, JsonElement>> iterator = set.iterator();
        HashMap<String,String> map = new HashMap<String, String>();    

        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> entry = iterator.next();
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            // Gson's getAsString throws for nested object or array values and for JSON null, so
            // only flat objects with primitive values parse.
            map.put(key, value.getAsString());
        }
        return map;

    }

    /**
     * setAuthInfo : 외부로 부터 AuthData 를 입력받아 저장한다.
     *
     * @param mid : String - LINE Mid.
     * @param accessToken : String - Line Access Token.
     * @param refreshToken : String - Line Refresh Token.
     * @param expiresDate : Date - Line AccessToken 의 만료시간
     * @return : boolean - success or not.
     */
    public boolean setAuthInfo(String mid, String accessToken, String refreshToken, Date expiresDate) {
        // Logs only the id and the expiry date, so the tokens are not written to the log here.
        LGEnsure.logParams
          (TAG, "setAuthInfo", 
            "mid", mid, 
            "expiresDate", expiresDate);
        SharedPreferences sd = prefs_loginAuth;
        boolean nRet = false;

        // All four values must be present and the three strings non-empty; otherwise nothing is
        // written and false is returned.
        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
            nRet = false;
        } else if (mid.length() > 0 
                && accessToken.length() > 0 
                && refreshToken.length() > 0 
                && expiresDate != null ) {
            // All three strings are encrypted before any is put, so an encryption failure leaves
            // the stored values as they were.
            SharedPreferences.Editor edit = sd.edit();
            try {
                String encMID, encAccessToken, encRefreshToken;
                encMID = AES128.encrypt(applicationContext, ENCRYPTION_SEED, mid);
                encAccessToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED,  accessToken);
                encRefreshToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED,  refreshToken);

                Log.d(TAG,  encMID + ", " + encAccessToken + ", " + encRefreshToken);

                edit.putString("MID", encMID);
                edit.putString("accessToken", encAccessToken);
                edit.putString("refreshToken", encRefreshToken);

            } catch (Exception e) {
                Log.e(TAG, "Could not store auth info. e:" + e.toString());
                edit.commit();
                return false;
            }

            // The expiry is stored in epoch milliseconds and read back as a long by getExpiresDate
            // and checkExpiresDate.
            edit.putLong("expiresDate", expiresDate.getTime());
            edit.commit();
            nRet = true;
        }
        return nRet;
    }

    public boolean setAuthInfo(AuthInfo input) {
        // Unlike the four-argument form, nothing here checks the values for emptiness, so empty
        // strings are encrypted and stored as given.
        LGEnsure.logParams(TAG, "setAuthInfo", "input", input);
        SharedPreferences sd = prefs_loginAuth;
        boolean nRet = false;

        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
            nRet = false;
        } else {
            SharedPreferences.Editor edit = sd.edit();
            try {
                String encMID, encAccessToken, encRefreshToken;
                encMID = AES128.encrypt(applicationContext, ENCRYPTION_SEED, input.getMid());
                encAccessToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED,  input.getAccessToken());
                encRefreshToken = AES128.encrypt(applicationContext, ENCRYPTION_SEED,  input.getRefreshToken());

                Log.d(TAG,  encMID + ", " + encAccessToken + ", " + encRefreshToken);

                edit.putString("MID", encMID);
                edit.putString("accessToken", encAccessToken);
                edit.putString("refreshToken", encRefreshToken);

            } catch (Exception e) {
                Log.e(TAG, "Could not store auth info. e:" + e.toString());
                edit.commit();
                return false;
            }

            edit.putLong("expiresDate", input.getExpiresDate());
            edit.commit();
            nRet = true;
        }
        return nRet;
    }

    /**
     * Does auth info exist?
     *
     * @return : int - 0 (none), 1 (LINE) or 2 (guest).
     */

    public int getAuthorizationState() {
        // Returns 0 when the preferences are missing, when no id is stored, or when decryption
        // fails. Otherwise it returns 2 if the decrypted id starts with "t" and 1 for any other
        // id.
        int nRet = 0;
        SharedPreferences sd = prefs_loginAuth;
        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            String encMID = sd.getString("MID", "");
            if (encMID.length() > 0) {
                String decryptedMID = "";
                try {
                    decryptedMID = AES128.decrypt(applicationContext, ENCRYPTION_SEED,  encMID);
                } catch (Exception e) {
                    e.printStackTrace();
                    return nRet;
                }

                // Only the first character of the decrypted id decides between 2 and 1.
                if (decryptedMID.startsWith("t")) {
                    nRet = 2;
                } else {
                    nRet = 1;
                }
            } else {
                nRet = 0;
            }
        }

        return nRet;
    }

    /**
     * getStrAuthorizationState : Get Authorization State in String format.
     *
     * @return : String - Authorization info about MID
     */
    public String getStrAuthorizationState() {
        // Maps 1 and 2 to their names and any other value to "NONE".
        String retStr = "NONE";

        switch (getAuthorizationState()) {
            case 1:
                retStr = "LINE";
                break;

            case 2:
                retStr = "GUEST";
                break;

            case 0:
                // no break
            default:
                retStr = "NONE";
                break;
        }

        return retStr;
    }

    public String getAccessToken() {
        // Returns "" when the preferences are missing, nothing is stored, or decryption fails, so
        // callers must not take an empty result as a valid token.
        String accessToken = "";

        SharedPreferences sd = prefs_loginAuth;
        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            String encAccessToken = sd.getString("accessToken", "");
            try {
                if (encAccessToken.length() > 0) {
                    accessToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encAccessToken);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:"  + e.toString());
                accessToken = "";
            }
        }

        return accessToken;
    }

    /**
     * getMID : get saved MID.
     *
     * @return : String - LINE MID.
     */
    public String getMID() {
        // Same read-and-decrypt pattern as getAccessToken, with the same empty-string result on
        // any failure.
        String mid = "";

        SharedPreferences sd = prefs_loginAuth;
        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            String encMID = sd.getString("MID", "");
            try {
                if (encMID.length() > 0) {
                    mid = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMID);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                mid = "";
            }
        }

        return mid;
    }

    /**
     * getRefreshToken : get saved RefreshToken.
     *
     * @return : String - LINE Refresh Token.
     */

    public String getRefreshToken() {
        // Same read-and-decrypt pattern as getAccessToken, so "" means unavailable.
        String refreshToken = "";

        SharedPreferences sd = prefs_loginAuth;
        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            String encRefreshToken = sd.getString("refreshToken", "");
            try {
                if (encRefreshToken.length() > 0) {
                    refreshToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encRefreshToken);
                }
            } catch (Exception e) {
                Log.e(TAG,"Could not decrypt data. e:" +  e.toString());
                refreshToken = "";
            }
        }

        return refreshToken;
    }

    /**
     * getExpiresDate : AccessToken 의 만료시간 얻어옴.
     *
     * @return : long - 시간 정보(timestamp)
     */

    public long getExpiresDate() {
        // Returns epoch milliseconds, or 0 when nothing is stored or the preferences are missing.
        long expiresDate = 0;

        SharedPreferences sd = prefs_loginAuth;
        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
            expiresDate = 0;    
        } else {
            expiresDate = sd.getLong("expiresDate", 0);
        }

        return expiresDate;
    }

    /**
     * resetStoredAuthInfo : 저장된 인증 정보를 초기화한다.
     *
     */
    public void resetStoredAuthInfo() {
        // Overwrites the values with empty strings and zero rather than removing them. The readers
        // check for empty values, so afterwards getAuthorizationState returns 0 and verify and
        // getMergeData refuse to run.
        LGEnsure.logParams(TAG, "resetStoredAuthInfo");
        SharedPreferences sd = prefs_loginAuth;
        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
        } else {
            SharedPreferences.Editor edit = sd.edit();
            edit.putString("MID", "");
            edit.putString("accessToken", "");
            edit.putString("refreshToken", "");
            edit.putLong("expiresDate", 0);
            edit.commit();

            Log.d(TAG, "is finished.");
        }
    }

    /**
     * checkExpiresDate : AccessToken 의 만료 시점이 얼마 안 남았는지 확인한다.
     *
     * @return : boolean - 만료시간이 얼마 안 남았다면 return true, 아직 충분히 남았다면 return false
     */
    public boolean checkExpiresDate() {
        Log.d(TAG, "is called");
        // Returns true when the token expires within REFRESH_TIME_THRESHOLD hours, has already
        // expired, or no expiry is stored.
        Boolean retBoolean = false;

        Date dateNow = new Date(System.currentTimeMillis());
        Date dateExpiresDate = new Date(getExpiresDate());
        Log.d(TAG,  "Current date:" + dateNow.toString() 
                + ", expires date:" + dateExpiresDate.toString());

        // Milliseconds from now until expiry; negative once the expiry has passed, and very
        // negative when getExpiresDate returns 0.
        Long ldiff = dateExpiresDate.getTime() - dateNow.getTime();
        // The threshold is 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. An expiry 10
        // hours away gives 36,000,000, which is not greater, so the result is true; one 30 hours
        // away gives 108,000,000, so the result is false.
        if (!(ldiff > REFRESH_TIME_THRESHOLD*60*60*1000)) {
            Log.d(TAG, "Need to refresh!!!" 
                    + " now:" + dateNow.getTime() 
                    + ", expires:" + dateExpiresDate.getTime() 
                    + ", ldiff:" + ldiff);
            retBoolean = true;
        }
        Log.d(TAG, "return value is :" + retBoolean);

        Log.d(TAG, "is finished");

        return retBoolean;
    }

    @Nullable
    public String getEncryptVerifyInfo(String appId) {
        // Builds "id,accessToken" from the stored values, encrypts it with AES under a key derived
        // from appId, and returns the hex of the result. It returns "" if the preferences are
        // missing or reading or key creation fails, and null if the cipher step fails.
        Log.d(TAG, "is called. appId:" + appId);

        SharedPreferences sd = prefs_loginAuth;
        String encrypted = null;

        if (sd == null) {
            Log.e(TAG, "prefs_loginAuth null!");
            encrypted = "";
        } else {
            String encMID;
            String encAccessToken;
            String decryptedMID;
            String decryptedAccessToken;
            try {
                encMID = sd.getString("MID", "");
                encAccessToken = sd.getString("accessToken", "");

                decryptedMID = "";
                decryptedAccessToken = "";

                if (encMID.length() > 0) {
                    decryptedMID = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encMID);
                }

                if (encAccessToken.length() > 0) {
                    decryptedAccessToken = AES128.decrypt(applicationContext, ENCRYPTION_SEED, encAccessToken);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                return "";
            }

            // A missing id or token is left empty, so the plaintext can be just "," and is still
            // encrypted.
            String encryptInfo = decryptedMID + "," + decryptedAccessToken;

            String key;
            try{
                // The cipher key depends only on appId, so the server can rebuild it from the same
                // app id.
                key = AES128.generate16ByteKey(appId);
            } catch(Exception e){
                Log.e(TAG, "Could not decrypt data. e:" + e.toString());
                return "";
            }


            Cipher cipher;
            SecretKeySpec skeySpec;

            byte[] encrypt_ret = null;
            try {
                // Cipher.getInstance("AES") uses the provider's default mode and padding; each
                // checked exception below is only logged, leaving encrypt_ret null.
                skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
                cipher = Cipher.getInstance("AES");
                if (cipher != null) {
                    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                    encrypt_ret = cipher.doFinal(encryptInfo.getBytes("UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
            } catch (BadPaddingException e) {
                e.printStackTrace();
                Log.e(TAG, "BadPaddingException. e:" + e.toString());
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                Log.e(TAG, "InvalidKeyException. e:" + e.toString());
            }

            // byteArrayToHex also returns null for an empty array, so both outcomes give null to
            // the caller.
            if (encrypt_ret != null) {
                encrypted = byteArrayToHex(encrypt_ret);
            } else {
                encrypted = null;
            }
        }

        return encrypted;
    }

    /**
     * Stretches or cuts a string to exactly 16 characters. Longer keys keep their first 16.
     * Shorter ones are repeated whole and then topped up with a prefix: "abcde" (5 characters) is
     * repeated 16/5 = 3 times to 15 characters, then the first 16%5 = 1 character "a" is added,
     * giving 16.
     */
    @Deprecated
    private String generate16byteKey(String key) {
        final String rtn;
        if( key.length() >= 16 ) {
            rtn = LGEnsure.assertNotNull(key.substring(0, 16));
        } else {
            StringBuilder keyb = new StringBuilder();
            // The loop bound is recomputed on every pass, but the key length never changes inside
            // the loop.
            for(int i=0;i<16/key.length() ; i++) {
                keyb.append(key);
            }
            keyb.append(key.subSequence(0, 16%key.length()));

            rtn = LGEnsure.assertNotNull(keyb.toString());
        }
        return rtn;
    }

    /**
     * Turns each byte into two lowercase hex digits, so n bytes give 2n characters; a null or
     * empty array gives null.
     */
    @Nullable
    private static String byteArrayToHex(byte[] ba) {
        final String hex;
        if (ba == null || ba.length == 0) {
            hex = null;
        } else {  
            StringBuffer sb = new StringBuffer(ba.length * 2);
            String hexNumber;
            for (int x = 0; x < ba.length; x++) {
                // Masking with 0xff turns negative bytes into 0–255 before formatting. Prepending
                // "0" and keeping the last two characters pads single digits: 0x0A gives "0a" and
                // 0xFF gives "ff".
                hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

                sb.append(hexNumber.substring(hexNumber.length() - 2));
            }
           hex = sb.toString();
        }
        return hex;
    }

    /**
     * Returns the token from the latest verify or verify-including merge; it is "" before either
     * has succeeded.
     */
    public String getGameToken() {
        return gameToken;
    }

    /**
     * Holds the raw response a merge listener handled together with the result it parsed from it,
     * so getMergeData can return that result without parsing the body again.
     */
    private static final class RawAndParsed {
        @Nullable
        public final Response raw;

        @Nullable
        public final ParsedResponse<Map<String, Object>> parsed;

        /**
         * Placeholder with code -1 and absent data, used until a listener stores a real pair.
         */
        public RawAndParsed() {
          this.raw = Response.create("", null, -1L, null);
          this.parsed = ParsedResponse.create
            (AuthAdapterConstants.HTTP_CODE_EMPTY_DEFAULT,
              Optional.<Map<String, Object>>absent(), -1L, "", 
             ParsedResponse.NO_EXCEPTION);
        }

        /**
         * Built only by the merge listener after a successful 200 parse.
         */
        public RawAndParsed(Response raw, ParsedResponse<Map<String, Object>> parsed) {
            this.raw = raw;
            this.parsed = parsed;
        }
    }
}
