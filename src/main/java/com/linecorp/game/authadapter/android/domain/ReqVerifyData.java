/*
 * The verify request: the ReqBase fields plus reqStr, which is stored as set, so it must already
 * be the encrypted text.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * The verify request body: the ReqBase fields and reqStr, the hex text of "mid,accessToken"
 * encrypted with AES under AES128.generate16ByteKey(appId) (AuthAdapterCore.getEncryptVerifyInfo).
 */
public class ReqVerifyData extends ReqBase {
    private String reqStr;

    public void setReqStr(String reqStr) {
        this.reqStr = reqStr;
    }
}
