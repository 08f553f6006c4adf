/*
 * Holds one ranking row: a user id with that user's score and rank, both longs, read only by
 * toString.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * One entry of a ranking list: {"userId":"...","score":123,"rank":1}.
 */
public class ScoreWithId {
    private String userId;
    private long score;
    private long rank;

    @Override
    public String toString() {
        return "ScoreWithId{userId=" + userId + ", score=" + score + ", rank=" + rank + "}";
    }
}
