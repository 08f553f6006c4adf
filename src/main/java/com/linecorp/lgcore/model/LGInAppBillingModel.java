/*
 * Gson fills this purchase request from the game's JSON through typeToken. The accessors expose
 * each field, and toString writes the same shape back as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The game's purchase request after a reservation. reservationStatus is a status code as text
 * ("0" is success).
 */
public class LGInAppBillingModel {

    private String txid;
    private String cpId;
    private String productId;
    private String currency;
    /**
     * Price is kept as text exactly as sent; nothing here parses it as a number.
     */
    private String price;
    private String reservationOrderId;
    private String reservationStatus;
    /**
     * Stays false when the JSON has no virtualPurchase member, because Gson leaves an absent
     * primitive at its default value.
     */
    private boolean virtualPurchase;

    public static Type typeToken() {
        return LGInAppBillingModel.class;
    }

    public String txid() { return txid; }

    public String cpId() { return cpId; }

    public String productId() { return productId; }

    public String currency() { return currency; }

    public String price() { return price; }

    public String reservationOrderId() { return reservationOrderId; }

    public String reservationStatus() { return reservationStatus; }

    public boolean isVirtualPurchase() { return virtualPurchase; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
