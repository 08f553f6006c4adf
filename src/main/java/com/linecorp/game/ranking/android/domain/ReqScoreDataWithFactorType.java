/*
 * Carries one score the game wants stored for a factor type. score is a long, so values beyond the
 * int range are kept whole.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * One score to set, as Unity sends it: {"factorType":1,"score":123}.
 */
public class ReqScoreDataWithFactorType {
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
        return "ReqScoreDataWithFactorType{factorType=" + factorType + ", score=" + score + "}";
    }
}
