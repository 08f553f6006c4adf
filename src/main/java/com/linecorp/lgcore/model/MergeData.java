/*
 * Turns a parsed merge answer into what the game reads. create splits the map into txid, error and
 * a sorted data map, and createErrorInstance keeps only txid and error. Both return the shared
 * empty instance for null input, and toString writes the result with Gson. The fields are final
 * and nothing changes them after construction.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The answer to a merge request as the game reads it. From the parsed merge map it keeps "txid",
 * "error" (the InnerResError) and every other entry under "data", keyed by its API name (for
 * example "getFriends", "getScore", "getPendingCount"). toString is its JSON, e.g.
 * {"txid":"...","data":{"getFriends":{...}},"error":{...}}.
 */
public class MergeData {

    /** Returned when the answer comes later through the callback, or on failure. */
    public static final MergeData empty_instance = new MergeData(null, null, null);

    private final String txid;
    private final Map<String, Object> data;
    private final Object error;

    private MergeData(String txid, Map<String, Object> data, Object error) {
        this.txid = txid;
        // A null data becomes an empty map, so the JSON always has a data member; for the empty
        // and error instances it is written as {}.
        this.data = data == null ? Collections.<String, Object>emptyMap() : data;
        this.error = error;
    }

    public static MergeData create(Map<String, Object> parsed) {
        if (parsed == null) {
            return empty_instance;
        }
        // A TreeMap sorts the API names. For input keys getScore and getFriends, the JSON lists
        // getFriends first, whatever order the parsed map had.
        Map<String, Object> data = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> e : parsed.entrySet()) {
            // Null keys are dropped too, because a TreeMap with natural ordering throws on a null
            // key.
            if (e.getKey() != null && !"txid".equals(e.getKey()) && !"error".equals(e.getKey())) {
                data.put(e.getKey(), e.getValue());
            }
        }
        return new MergeData(txidOf(parsed), data, parsed.get("error"));
    }

    /**
     * Keeps only the txid and the error, dropping any data.
     */
    public static MergeData createErrorInstance(Map<String, Object> parsed) {
        if (parsed == null) {
            return empty_instance;
        }
        return new MergeData(txidOf(parsed), null, parsed.get("error"));
    }

    private static String txidOf(Map<String, Object> parsed) {
        Object txid = parsed.get("txid");
        // String.valueOf turns a non-string txid into its text. A missing txid stays null, and
        // Gson leaves it out of the JSON.
        return txid == null ? null : String.valueOf(txid);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
