/*
 * Entry point for game commands: the command id arrives as a String, and the callback key later
 * identifies the matching answer.
 */
package com.linecorp.lgapi;

import android.content.Context;

/**
 * The command-number API: the app sends a command id with a callback key and a JSON request,
 * and the answer comes back through LGAPIManagerListener with the same key.
 */
public interface LGAPIManager {

    void sendMessageToNative(Context context, String command, String callbackKey, String reqJson);
}
