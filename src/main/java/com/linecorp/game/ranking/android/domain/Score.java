/*
 * Holds the user's score for one factor type; the fields are read only by toString.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * The user's own score for one factor: {"factorType":1,"score":123}.
 */
public class Score {
    private int factorType;
    private long score;

    @Override
    public String toString() {
        return "Score{factorType=" + factorType + ", score=" + score + "}";
    }
}
