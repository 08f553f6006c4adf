/*
 * Every with method changes a copy and returns it, so a base request can be reused without being
 * altered. The fields are package-private and read directly by InternalAggregateRequestHelper. A
 * part counts as requested when its flag is true or its object is non-null. Gson fills the same
 * fields from JSON, so the field names are the JSON keys.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;
import com.linecorp.game.commons.android.LGTxid;

import java.util.ArrayList;
import java.util.List;

/**
 * A merge request: the parts of the game server's APIs to fetch in one call. It is built with the
 * with… methods (each returns a changed copy) or parsed from the game's JSON by fromJson, e.g.
 * {"txid":"t1","verify":true,"friends":{"start":1,"display":10},
 *  "sameChannelFriends":{"start":1,"display":10},"rankingMeta":true,
 *  "ranking":{"factor":1,"start":1,"display":10},"myScore":[1],
 *  "presentMeta":{"contentId":""},"presentPendingCount":true}.
 * InternalAggregateRequestHelper turns it into the map AuthAdapterCore.getMergeData sends.
 * It has no typeToken(), so NativeSDKCaller parses it with fromJson.
 */
public class LGAggregateRequest {

    /**
     * One shared Gson both parses and writes requests.
     */
    private static final Gson gson = new Gson();

    String txid;
    boolean verify;
    Paging friends;
    Paging sameChannelFriends;
    boolean rankingMeta;
    Ranking ranking;
    List<Integer> myScore;
    PresentMeta presentMeta;
    boolean presentPendingCount;

    static class Paging {
        int start;
        int display;
    }

    static class Ranking {
        int factor;
        int start;
        int display;
    }

    static class PresentMeta {
        /** Null or empty asks for every content. */
        String contentId;
    }

    /**
     * A request with a new txid and no parts.
     */
    public LGAggregateRequest() {
        // Every new request, including each copy, first draws a txid from LGTxid; copy then
        // overwrites it with the source's txid.
        txid = LGTxid.get();
    }

    public static LGAggregateRequest create() {
        return new LGAggregateRequest();
    }

    public static LGAggregateRequest fromJson(String json) {
        // Gson uses the no-argument constructor, so a JSON without txid keeps the one drawn from
        // LGTxid. Absent flags stay false and absent parts stay null, so those parts are not
        // requested.
        return gson.fromJson(json, LGAggregateRequest.class);
    }

    public String toJson() {
        return gson.toJson(this);
    }

    private LGAggregateRequest copy() {
        LGAggregateRequest r = new LGAggregateRequest();
        r.txid = txid;
        r.verify = verify;
        r.friends = friends;
        r.sameChannelFriends = sameChannelFriends;
        r.rankingMeta = rankingMeta;
        r.ranking = ranking;
        // Only myScore is copied deeply. The Paging, Ranking and PresentMeta objects are shared
        // between copies, and the with methods always replace them with new ones rather than edit
        // them.
        r.myScore = myScore == null ? null : new ArrayList<Integer>(myScore);
        r.presentMeta = presentMeta;
        r.presentPendingCount = presentPendingCount;
        return r;
    }

    private static Paging paging(int start, int display) {
        Paging p = new Paging();
        p.start = start;
        p.display = display;
        return p;
    }

    /**
     * A null txid is later sent as an empty string, because InternalAggregateRequestHelper maps
     * null to "".
     */
    public LGAggregateRequest withTxid(String txid) {
        LGAggregateRequest r = copy();
        r.txid = txid;
        return r;
    }

    public LGAggregateRequest withVerify() {
        LGAggregateRequest r = copy();
        r.verify = true;
        return r;
    }

    public LGAggregateRequest withFriends(int start, int display) {
        LGAggregateRequest r = copy();
        r.friends = paging(start, display);
        return r;
    }

    public LGAggregateRequest withSameChannelFriends(int start, int display) {
        LGAggregateRequest r = copy();
        r.sameChannelFriends = paging(start, display);
        return r;
    }

    public LGAggregateRequest withRankingMeta() {
        LGAggregateRequest r = copy();
        r.rankingMeta = true;
        return r;
    }

    public LGAggregateRequest withRanking(int factor, int start, int display) {
        LGAggregateRequest r = copy();
        r.ranking = new Ranking();
        r.ranking.factor = factor;
        r.ranking.start = start;
        r.ranking.display = display;
        return r;
    }

    public LGAggregateRequest withMyScore(List<Integer> factorTypes) {
        LGAggregateRequest r = copy();
        // factorTypes is copied, so later changes to the caller's list do not reach the request; a
        // null list throws NullPointerException here.
        r.myScore = new ArrayList<Integer>(factorTypes);
        return r;
    }

    public LGAggregateRequest withPresentMeta(String contentId) {
        LGAggregateRequest r = copy();
        r.presentMeta = new PresentMeta();
        // A null contentId still creates PresentMeta, so the part is requested.
        r.presentMeta.contentId = contentId;
        return r;
    }

    public LGAggregateRequest withPresentPendingCount() {
        LGAggregateRequest r = copy();
        r.presentPendingCount = true;
        return r;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
