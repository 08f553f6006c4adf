package com.linecorp.lgcore.model;

import com.google.gson.Gson;

/**
 * The body of a server-side billing reservation (sent form-encoded).
 */
public class LGReservationServerModel {

    private String appId;
    private String userHash;
    private String productId;
    private String countryCode;
    private String currency;
    private String price;
    private String pg;
    private String shopOrderId;
    private String cpId;
    private String consumable;
    private String ipAddr;

    private LGReservationServerModel() {
    }

    public static LGReservationServerModel create(String appId, String userHash, String productId,
                                                  String countryCode, String currency, String price,
                                                  String pg, String shopOrderId, String cpId,
                                                  String consumable, String ipAddr) {
        LGReservationServerModel m = new LGReservationServerModel();
        m.appId = appId;
        m.userHash = userHash;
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
