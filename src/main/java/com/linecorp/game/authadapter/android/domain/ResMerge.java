/*
 * One result of a merge; data stays a raw JsonElement, so each caller parses it into the type its
 * sub-request expects.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonElement;

/**
 * One entry of a merge reply: {"code":200,"data":<the sub-request's JSON body>}.
 */
public class ResMerge {
    private int code;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }
}
