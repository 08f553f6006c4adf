/*
 * Gson reads the game's reservation request into these fields through typeToken. The accessors
 * hand the fields on, and toString writes them back.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The game's request for billing reservation parameters. modelType 0 asks for the server form,
 * 1 for the client form.
 */
public class LGReserveReqModel {

    private String productId;
    private String currency;
    private String price;
    private String shopOrderId;
    /**
     * An Integer, so modelType() returns null when the game sends no modelType. Unboxing that null
     * into an int throws a NullPointerException.
     */
    private Integer modelType;

    public static Type typeToken() {
        return LGReserveReqModel.class;
    }

    public String productId() { return productId; }

    public String currency() { return currency; }

    public String price() { return price; }

    public String shopOrderId() { return shopOrderId; }

    public Integer modelType() { return modelType; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
