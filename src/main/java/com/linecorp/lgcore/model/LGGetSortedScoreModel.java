/*
 * Gson fills this object from the game's JSON, with typeToken as the target type. The four fields
 * have no setters and are only read through the accessors, and a missing int member stays 0.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request for a ranking list: factor, first rank and number of entries.
 */
public class LGGetSortedScoreModel {

    private String txid;
    private int factor;
    private int start;
    private int count;

    public static Type typeToken() {
        return LGGetSortedScoreModel.class;
    }

    public String txid() { return txid; }

    public int factor() { return factor; }

    public int start() { return start; }

    public int count() { return count; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
