/*
 * Gson reads a txid-only request through typeToken. txid() hands the txid on, and toString writes
 * it back as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request that carries only its txid.
 */
public class LGTxidModel {

    private String txid;

    public static Type typeToken() {
        return LGTxidModel.class;
    }

    public String txid() { return txid; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
