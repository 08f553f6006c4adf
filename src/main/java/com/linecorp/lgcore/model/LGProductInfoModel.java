/*
 * Packs one product's store details for the game. create fills all four fields on a fresh
 * instance, and toString gives the JSON the game receives.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

/**
 * A product's store details: id, currency code, price and the price as the store formats it.
 */
public class LGProductInfoModel {

    private String productId;
    private String currencyCode;
    private String price;
    /**
     * Both price and formattedPrice go into the JSON as given; nothing here derives one from the
     * other.
     */
    private String formattedPrice;

    private LGProductInfoModel() {
    }

    public static LGProductInfoModel create(String productId, String currencyCode, String price,
                                            String formattedPrice) {
        LGProductInfoModel m = new LGProductInfoModel();
        m.productId = productId;
        m.currencyCode = currencyCode;
        m.price = price;
        m.formattedPrice = formattedPrice;
        return m;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
