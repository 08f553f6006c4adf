/*
 * Gson reads the game's default-info request into these six fields through typeToken. The
 * accessors pass the fields on, and toString writes them back as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The game's request for its default info, e.g.
 * {"txid":"t1","verifyToken":"...","start":1,"display":10,"factor":1,"contentId":""}.
 */
public class LGUserDefaultInfoModel {

    private String txid;
    private String verifyToken;
    /**
     * An int member missing from the JSON reads as 0, so a request without start gives start() ==
     * 0.
     */
    private int start;
    private int display;
    private int factor;
    private String contentId;

    public static Type typeToken() {
        return LGUserDefaultInfoModel.class;
    }

    public String txid() { return txid; }

    public String verifyToken() { return verifyToken; }

    public int start() { return start; }

    public int display() { return display; }

    public int factor() { return factor; }

    public String contentId() { return contentId; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
