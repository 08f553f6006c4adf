/*
 * Mutable holder that the cores fill for each request and the Servers read back when posting.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.Map;

/**
 * Query parameters, headers and body (entity) of one request.
 */
public class HttpReqParams {
    /**
     * Headers and entity must both be set, because the Servers refuse a request where either is
     * null.
     */
    private Map<String, String> headers;
    private String entity;
    /**
     * No shown core ever sets this, so it stays null and ServerCommunicator sends an empty map in
     * its place.
     */
    private Map<String, String> params;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "HttpReqParams{headers=" + headers + ", entity=" + entity + ", params=" + params + "}";
    }
}
