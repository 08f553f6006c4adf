/*
 * Lets the shared listener pull the data out of any answer type.
 */
package com.linecorp.game.network.android.http.domain;

/**
 * A response body that carries a "data" part.
 */
public interface HasData<U> {
    U getData();
}
