/*
 * Reply to a ranking-metadata request: the inherited status plus a list of factor descriptions,
 * exposed through HasData. data is null when the reply has none.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

/**
 * {"statusCode":0,"statusMessage":"","data":[InnerRankingMetaInfo...]}
 */
public class InnerResGetRankingMetaInfo extends InnerResBase implements HasData<List<InnerRankingMetaInfo>> {
    private List<InnerRankingMetaInfo> data;

    @Override
    public List<InnerRankingMetaInfo> getData() {
        return data;
    }
}
