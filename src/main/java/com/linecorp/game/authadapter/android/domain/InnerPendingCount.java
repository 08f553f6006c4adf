/*
 * Filled by Gson from the reply; count is 0 when absent and is exposed only through toString.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The number of presents waiting for the user: {"count":n}.
 */
public class InnerPendingCount {
    private long count;

    @Override
    public String toString() {
        return "InnerPendingCount{count=" + count + "}";
    }
}
