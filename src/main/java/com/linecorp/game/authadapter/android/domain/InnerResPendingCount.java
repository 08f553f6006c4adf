/*
 * Holds a reply carrying one pending count object, read through HasData. The status fields are
 * inherited from InnerResBase.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

/**
 * {"statusCode":0,"statusMessage":"","data":{"count":n}}
 */
public class InnerResPendingCount extends InnerResBase implements HasData<InnerPendingCount> {
    private InnerPendingCount data;

    @Override
    public InnerPendingCount getData() {
        return data;
    }
}
