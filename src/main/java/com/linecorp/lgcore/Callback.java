/*
 * Single-method receiver that the SDK's asynchronous calls hand their result to.
 */
package com.linecorp.lgcore;

/**
 * Receives the result of an asynchronous SDK call.
 */
public interface Callback<T> {

    void call(T result);
}
