/*
 * Tracks, per command id, the callback key of the one request in flight, in a single shared
 * instance. Callers check isProcessing, store the key with setCallbackKey, and take it back with
 * end when answering; all three methods are synchronized on that instance.
 */
package com.linecorp.lgapi;

import java.util.HashMap;
import java.util.Map;

/**
 * Per command id: the callback key of the request being processed. A command id is
 * processing from setCallbackKey until end.
 */
public class LGAPICommandContainer {

    private static final LGAPICommandContainer sInstance = new LGAPICommandContainer();

    private final Map<Integer, String> callbackKeys = new HashMap<Integer, String>();

    private LGAPICommandContainer() {
    }

    public static LGAPICommandContainer getInstance() {
        return sInstance;
    }

    public synchronized boolean isProcessing(int command) {
        return callbackKeys.containsKey(command);
    }

    /**
     * Stores the callback key of a new request for command; the command is processing from now.
     */
    public synchronized void setCallbackKey(int command, String callbackKey) {
        // A second call for a command that is still processing replaces the earlier key, so only
        // the newer request can be answered through end.
        callbackKeys.put(command, callbackKey);
    }

    /**
     * Ends command's request and returns its callback key (null when it was not processing).
     */
    public synchronized String end(int command) {
        return callbackKeys.remove(command);
    }
}
