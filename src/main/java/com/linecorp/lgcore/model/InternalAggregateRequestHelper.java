/*
 * Static helpers in the same package as LGAggregateRequest, so they can read its package-private
 * fields and turn them into request objects. getInternalMap adds one entry for each requested part
 * only. base fills a ReqBase subtype with four common fields, and body builds a JSON-ready map
 * with the same four. The app id, country and language are read from LGCore and LGCoreConstants at
 * call time, and every missing value becomes an empty string.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.authadapter.android.core.AuthAdapterCore;
import com.linecorp.game.authadapter.android.domain.ReqGetFriends;
import com.linecorp.game.authadapter.android.domain.ReqPresentMeta;
import com.linecorp.game.authadapter.android.domain.ReqVerifyData;
import com.linecorp.game.network.android.http.domain.ReqBase;
import com.linecorp.lgcore.LGCore;
import com.linecorp.lgcore.LGCoreConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an LGAggregateRequest for the core. getInternalMap builds the map that
 * AuthAdapterCore.getMergeData sends: keys are AuthAdapterConstants.apiPath names, values the
 * request objects makeReqMergeData expects for them.
 */
public class InternalAggregateRequestHelper {

    private InternalAggregateRequestHelper() {
    }

    public static String txid(LGAggregateRequest req) {
        return req.txid;
    }

    /**
     * "verify": ReqVerifyData carrying the encrypted verify info; "getFriends" and
     * "getChannelFriends": ReqGetFriends (start, display); "getRankingMeta", "getScores" (factor,
     * start, display) and "getScore" (factorTypes): JSON bodies as maps; "getPresentMeta":
     * ReqPresentMeta; "getPendingCount": ReqBase. Every request carries txid, appId, countryCode
     * and acceptLanguage.
     */
    public static Map<String, Object> getInternalMap(LGAggregateRequest req) {
        // A HashMap, so entry order follows hashing and not the order of the checks below; a
        // request with no parts yields an empty map.
        Map<String, Object> map = new HashMap<String, Object>();
        String txid = req.txid;

        // Only a true flag adds the entry, and the verify info is fetched from the login module at
        // the moment the map is built.
        if (req.verify) {
            ReqVerifyData verify = base(new ReqVerifyData(), txid);
            verify.setReqStr(encryptedVerifyInfo());
            map.put("verify", verify);
        }
        // friends and sameChannelFriends both become a ReqGetFriends with their own start and
        // display; only the key differs.
        if (req.friends != null) {
            map.put("getFriends", friends(req.friends));
        }
        if (req.sameChannelFriends != null) {
            map.put("getChannelFriends", friends(req.sameChannelFriends));
        }
        if (req.rankingMeta) {
            map.put("getRankingMeta", body(txid));
        }
        if (req.ranking != null) {
            // getScores is a map body, not a request object. With factor 1, start 1 and display 10
            // it holds txid, appId, countryCode, acceptLanguage, then factor 1, start 1 and
            // display 10, in that order, because body returns a LinkedHashMap.
            Map<String, Object> scores = body(txid);
            scores.put("factor", req.ranking.factor);
            scores.put("start", req.ranking.start);
            scores.put("display", req.ranking.display);
            map.put("getScores", scores);
        }
        if (req.myScore != null) {
            Map<String, Object> score = body(txid);
            // The factor list is copied, so later changes to req.myScore do not reach the built
            // map; an empty list still adds the entry.
            score.put("factorTypes", new ArrayList<Integer>(req.myScore));
            map.put("getScore", score);
        }
        if (req.presentMeta != null) {
            ReqPresentMeta meta = base(new ReqPresentMeta(), txid);
            meta.setContentId(req.presentMeta.contentId);
            map.put("getPresentMeta", meta);
        }
        if (req.presentPendingCount) {
            map.put("getPendingCount", base(new ReqBase(), txid));
        }
        return map;
    }

    private static ReqGetFriends friends(LGAggregateRequest.Paging paging) {
        ReqGetFriends friends = new ReqGetFriends();
        friends.setStart(paging.start);
        friends.setDisplay(paging.display);
        return friends;
    }

    /**
     * Generic, so each caller gets back its own subtype (ReqVerifyData, ReqPresentMeta or ReqBase)
     * with the common fields set and can keep calling that subtype's setters.
     */
    private static <T extends ReqBase> T base(T req, String txid) {
        req.setTxid(orEmpty(txid));
        req.setAppId(appId());
        req.setCountryCode(orEmpty(LGCoreConstants.countryCode));
        req.setAcceptLanguage(orEmpty(LGCoreConstants.languageCode));
        return req;
    }

    private static Map<String, Object> body(String txid) {
        // LinkedHashMap keeps insertion order, so the four common fields always come first and the
        // callers' extra keys follow.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("txid", orEmpty(txid));
        body.put("appId", appId());
        body.put("countryCode", orEmpty(LGCoreConstants.countryCode));
        body.put("acceptLanguage", orEmpty(LGCoreConstants.languageCode));
        return body;
    }

    private static String appId() {
        LGCore core = LGCore.getInstance();
        // Gives an empty app id before LGCore exists instead of throwing.
        return core == null ? "" : orEmpty(core.getAppId());
    }

    /**
     * What the login's verify request carries; empty before LGCore and its login module exist.
     */
    private static String encryptedVerifyInfo() {
        LGCore core = LGCore.getInstance();
        if (core == null || core.getLGLogin() == null) {
            return "";
        }
        AuthAdapterCore auth = core.getLGLogin().getAuthAdapterCore();
        // A missing AuthAdapterCore and a null result both become the empty string, so a requested
        // verify entry is always added.
        return auth == null ? "" : orEmpty(auth.getEncryptVerifyInfo(core.getAppId()));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
