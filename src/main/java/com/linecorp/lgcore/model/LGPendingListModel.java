/*
 * Gson parses this object from the game's JSON through typeToken. The accessors read txid,
 * startIdx and count back, and toString re-serializes them. An absent startIdx or count reads as
 * 0.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request for pending presents: first index and number of entries.
 */
public class LGPendingListModel {

    private String txid;
    private int startIdx;
    private int count;

    public static Type typeToken() {
        return LGPendingListModel.class;
    }

    public String txid() { return txid; }

    public int startIdx() { return startIdx; }

    public int count() { return count; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
