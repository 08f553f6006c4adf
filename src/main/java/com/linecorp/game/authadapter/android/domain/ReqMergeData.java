/*
 * Holds one sub-request of a merge: its method, JSON body and headers, and a ready-made query
 * string.
 */
package com.linecorp.game.authadapter.android.domain;

import com.google.gson.JsonObject;

/**
 * One sub-request of a merge: {"method":"GET|POST","body":{..},"headers":{..},"queries":"?a=b"}.
 */
public class ReqMergeData {
    private String method;
    private JsonObject body;
    private JsonObject headers;
    /**
     * queries is stored exactly as set, so the caller must build and encode the query text itself.
     */
    private String queries;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBody(JsonObject body) {
        this.body = body;
    }

    public void setHeaders(JsonObject headers) {
        this.headers = headers;
    }

    public void setQueries(String queries) {
        this.queries = queries;
    }

    @Override
    public String toString() {
        return "ReqMergeData{method=" + method + ", body=" + body + ", headers=" + headers + ", queries=" + queries + "}";
    }
}
