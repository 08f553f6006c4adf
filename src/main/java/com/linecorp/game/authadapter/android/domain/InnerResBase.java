/*
 * Base of the reply types. Gson fills statusCode and statusMessage from the same JSON object as
 * the subclass's data.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The status part of a game-server reply: {"statusCode":0,"statusMessage":"",...}; 0 is success.
 */
public class InnerResBase {
    /**
     * Boxed, so a reply without statusCode leaves null, which is not the success value 0.
     */
    private Long statusCode;
    private String statusMessage;

    public Long getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // getClass gives the subclass's name, so each reply logs under its own type.
        return getClass().getSimpleName() + "{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
