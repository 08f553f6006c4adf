/*
 * Gson parses the game's present request through typeToken into txid, contentId and toUser. The
 * accessors hand each field on, and toString writes them back as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request to send a present of a content to a user.
 */
public class LGSendPresentModel {

    private String txid;
    private String contentId;
    private String toUser;

    public static Type typeToken() {
        return LGSendPresentModel.class;
    }

    public String txid() { return txid; }

    public String contentId() { return contentId; }

    public String toUser() { return toUser; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
