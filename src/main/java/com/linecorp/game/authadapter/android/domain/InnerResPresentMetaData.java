/*
 * Holds a present metadata reply as a list of InnerPresentMeta entries, with T passed on unchanged
 * to each entry.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

import java.util.List;

/**
 * {"statusCode":0,"statusMessage":"","data":[InnerPresentMeta...]}
 */
public class InnerResPresentMetaData<T> extends InnerResBase implements HasData<List<InnerPresentMeta<T>>> {
    private List<InnerPresentMeta<T>> data;

    @Override
    public List<InnerPresentMeta<T>> getData() {
        return data;
    }
}
