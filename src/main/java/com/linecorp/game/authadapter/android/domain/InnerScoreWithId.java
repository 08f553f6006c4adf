/*
 * Ranking entry holder; rank and score are Long, so either one absent from the reply prints as
 * null.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * One ranking entry: {"userId":"..","rank":n,"score":n}.
 */
public class InnerScoreWithId {
    private String userId;
    private Long rank;
    private Long score;

    @Override
    public String toString() {
        return "InnerScoreWithId{userId=" + userId + ", rank=" + rank + ", score=" + score + "}";
    }
}
