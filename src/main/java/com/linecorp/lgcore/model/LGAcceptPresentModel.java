/*
 * Read-only fields set only by Gson, with typeToken giving the class to parse into; toString
 * writes the two fields back as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request to accept a received present.
 */
public class LGAcceptPresentModel {

    private String txid;
    private String presentId;

    public static Type typeToken() {
        return LGAcceptPresentModel.class;
    }

    public String txid() { return txid; }

    public String presentId() { return presentId; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
