/*
 * Generates random type-4 UUID text, 36 characters long, for use as a per-request transaction id.
 */
package com.linecorp.game.commons.android;

import java.util.UUID;

/**
 * Makes transaction ids that tag each request to the game servers.
 */
public final class LGTxid {

    private LGTxid() {
    }

    /**
     * Returns a new unique id on every call.
     */
    public static String get() {
        return UUID.randomUUID().toString();
    }
}
