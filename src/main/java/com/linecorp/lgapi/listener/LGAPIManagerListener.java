/*
 * Delivery side of the command API; each call carries one answer, matched to its request by
 * callbackKey.
 */
package com.linecorp.lgapi.listener;

/**
 * Receives the answers of the command-number API: the command id, the callback key the request
 * came with, and the LGAPIResModel as JSON.
 */
public interface LGAPIManagerListener {

    void sendMessageToApp(String command, String callbackKey, String json);
}
