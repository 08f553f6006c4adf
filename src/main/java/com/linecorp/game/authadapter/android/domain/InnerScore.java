/*
 * Score holder whose fields are only read by toString; score is a Long, so a missing number prints
 * as null.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The user's score for one factor: {"factorType":"..","score":n}.
 */
public class InnerScore {
    private String factorType;
    private Long score;

    @Override
    public String toString() {
        return "InnerScore{factorType=" + factorType + ", score=" + score + "}";
    }
}
