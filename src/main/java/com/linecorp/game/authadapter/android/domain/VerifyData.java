/*
 * Holds the game token from a verify reply; getGameToken returns it as received, or null when it
 * is absent.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The data of a verify reply: {"gameToken":".."}.
 */
public class VerifyData {
    private String gameToken;

    public String getGameToken() {
        return gameToken;
    }

    @Override
    public String toString() {
        return "VerifyData{gameToken=" + gameToken + "}";
    }
}
