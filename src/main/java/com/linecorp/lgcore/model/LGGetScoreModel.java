/*
 * Carries a txid and a list of ranking factors for a score lookup. The object is built either
 * through create or by Gson using typeToken, and toString turns it back into JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;
import com.linecorp.game.ranking.android.domain.ReqFactor;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A request for my scores under the given factors.
 */
public class LGGetScoreModel {

    private String txid;
    private List<ReqFactor> listFactor;

    private LGGetScoreModel() {
    }

    /**
     * Stores the list reference as passed, so later changes the caller makes to that list show
     * through listFactor().
     */
    public static LGGetScoreModel create(String txid, List<ReqFactor> listFactor) {
        LGGetScoreModel m = new LGGetScoreModel();
        m.txid = txid;
        m.listFactor = listFactor;
        return m;
    }

    public static Type typeToken() {
        return LGGetScoreModel.class;
    }

    public String txid() { return txid; }

    public List<ReqFactor> listFactor() { return listFactor; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
