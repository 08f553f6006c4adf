/*
 * A list of scores next to the inherited status; getData returns the parsed list as it is, or null
 * when the reply has no data.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

/**
 * {"statusCode":0,"statusMessage":"","data":[InnerScore...]}
 */
public class InnerResGetScore extends InnerResBase implements HasData<List<InnerScore>> {
    private List<InnerScore> data;

    @Override
    public List<InnerScore> getData() {
        return data;
    }
}
