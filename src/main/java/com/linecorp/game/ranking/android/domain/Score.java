package com.linecorp.game.ranking.android.domain;

/**
 * The user's own score for one factor: {"factorType":1,"score":123}.
 */
public class Score {
    private int factorType;
    private long score;

    public int getFactorType() {
        return factorType;
    }

    public long getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "Score{factorType=" + factorType + ", score=" + score + "}";
    }
}
