/*
 * Verify reply wrapper; getData returns the VerifyData that carries the game token, next to
 * InnerResBase's status fields.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.HasData;

/**
 * {"statusCode":0,"statusMessage":"","data":{"gameToken":"..."}}
 */
public class ResGetVerify extends InnerResBase implements HasData<VerifyData> {
    private VerifyData data;

    @Override
    public VerifyData getData() {
        return data;
    }
}
