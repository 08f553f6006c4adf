package com.linecorp.lgcore.model;

import com.google.gson.Gson;

/**
 * The body of a client-side billing reservation (sent form-encoded with the game token).
 */
public class LGReservationClientModel {

    private String appId;
    private String productId;
    private String countryCode;
    private String currency;
    private String price;
    private String pg;
    private String shopOrderId;
    private String cpId;
    private String consumable;
    private String ipAddr;

    private LGReservationClientModel() {
    }

    public static LGReservationClientModel create(String appId, String productId, String countryCode,
                                                  String currency, String price, String pg,
                                                  String shopOrderId, String cpId,
                                                  String consumable, String ipAddr) {
        LGReservationClientModel m = new LGReservationClientModel();
        m.appId = appId;
        m.productId = productId;
        m.countryCode = countryCode;
        m.currency = currency;
        m.price = price;
        m.pg = pg;
        m.shopOrderId = shopOrderId;
        m.cpId = cpId;
        m.consumable = consumable;
        m.ipAddr = ipAddr;
        return m;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
