/*
 * Holds a reply whose data is a list of ranking entries. The status fields come from InnerResBase,
 * and getData serves HasData callers.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

/**
 * {"statusCode":0,"statusMessage":"","data":[InnerScoreWithId...]}
 */
public class InnerResGetSortedScoresWithId extends InnerResBase implements HasData<List<InnerScoreWithId>> {
    private List<InnerScoreWithId> data;

    @Override
    public List<InnerScoreWithId> getData() {
        return data;
    }
}
