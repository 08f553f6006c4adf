/*
 * Extends the client reservation body with userHash. create lets the parent's fill set the shared
 * fields on a new instance of this class and then sets userHash. The inherited toString writes all
 * eleven fields.
 */
package com.linecorp.lgcore.model;

/**
 * The body of a server-side billing reservation (sent form-encoded): the client-side body with
 * the user's hash.
 */
public class LGReservationServerModel extends LGReservationClientModel {

    private String userHash;

    /**
     * Private, so create is the only way to get an instance; it chains to the parent's
     * package-private constructor.
     */
    private LGReservationServerModel() {
    }

    public static LGReservationServerModel create(String appId, String userHash, String productId,
                                                  String countryCode, String currency, String price,
                                                  String pg, String shopOrderId, String cpId,
                                                  String consumable, String ipAddr) {
        LGReservationServerModel m = fill(new LGReservationServerModel(), appId, productId, countryCode,
                currency, price, pg, shopOrderId, cpId, consumable, ipAddr);
        m.userHash = userHash;
        return m;
    }
}
