/*
 * Gson fills this from an answer's data; only toString reads the count.
 */
package com.linecorp.game.present.android.domain;

/**
 * How many presents wait for the user: {"count":2}.
 */
public class PendingCount {
    private int count;

    @Override
    public String toString() {
        return "PendingCount{count=" + count + "}";
    }
}
