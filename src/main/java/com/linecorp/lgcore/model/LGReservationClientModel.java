/*
 * Builds the client-side reservation body. create hands a fresh instance to fill, which sets the
 * ten shared fields, and toString turns the result into JSON. LGReservationServerModel calls fill
 * with an instance of its own class, so the shared field list is set in one place.
 */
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

    /**
     * Package-private rather than private, so the subclass constructor in this package can call
     * it.
     */
    LGReservationClientModel() {
    }

    public static LGReservationClientModel create(String appId, String productId, String countryCode,
                                                  String currency, String price, String pg,
                                                  String shopOrderId, String cpId,
                                                  String consumable, String ipAddr) {
        return fill(new LGReservationClientModel(), appId, productId, countryCode, currency, price, pg,
                shopOrderId, cpId, consumable, ipAddr);
    }

    /** Sets the fields both reservation bodies have. */
    static <M extends LGReservationClientModel> M fill(M m, String appId, String productId, String countryCode,
                                                       String currency, String price, String pg,
                                                       String shopOrderId, String cpId,
                                                       String consumable, String ipAddr) {
        // Assigns through a variable of this class's type so the private fields can be set on any
        // subclass instance. Accessing them through the type variable M would not compile. It then
        // returns m, so callers get their own subtype back without a cast.
        LGReservationClientModel c = m;
        c.appId = appId;
        c.productId = productId;
        c.countryCode = countryCode;
        c.currency = currency;
        c.price = price;
        c.pg = pg;
        c.shopOrderId = shopOrderId;
        c.cpId = cpId;
        c.consumable = consumable;
        c.ipAddr = ipAddr;
        return m;
    }

    @Override
    public String toString() {
        // Gson serializes the runtime class together with its superclass fields, so for an
        // LGReservationServerModel this output also includes userHash.
        return new Gson().toJson(this);
    }
}
