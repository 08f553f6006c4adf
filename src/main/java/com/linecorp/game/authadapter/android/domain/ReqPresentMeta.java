/*
 * A ReqBase request that adds the content id of the present metadata wanted; it stays null until
 * setContentId is called.
 */
package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * A present metadata request; an empty contentId asks for all ("@all").
 */
public class ReqPresentMeta extends ReqBase {
    private String contentId;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
