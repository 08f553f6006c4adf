/*
 * Carries a txid and a list of scores with their factor types. The object is built by create or
 * read by Gson through typeToken, and toString writes it back to JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;
import com.linecorp.game.ranking.android.domain.ReqScoreDataWithFactorType;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A request to set my scores, each with its factor type.
 */
public class LGSetScoreModel {

    private String txid;
    /**
     * Gson takes the element type from this field's declared generic type. That lets it build
     * ReqScoreDataWithFactorType entries even though typeToken returns only the raw class.
     */
    private List<ReqScoreDataWithFactorType> inputScoreWithFactorType;

    private LGSetScoreModel() {
    }

    public static LGSetScoreModel create(String txid, List<ReqScoreDataWithFactorType> inputScoreWithFactorType) {
        LGSetScoreModel m = new LGSetScoreModel();
        m.txid = txid;
        m.inputScoreWithFactorType = inputScoreWithFactorType;
        return m;
    }

    public static Type typeToken() {
        return LGSetScoreModel.class;
    }

    public String txid() { return txid; }

    public List<ReqScoreDataWithFactorType> inputScoreWithFactorType() { return inputScoreWithFactorType; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
