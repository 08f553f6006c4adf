/*
 * Immutable pair of body and headers, compared by value, so two Responses match when their
 * payloads match.
 */
package com.linecorp.game.network.android.http.domain;

import java.util.List;
import java.util.Map;

/**
 * Body and headers of a received response. Header names are matched without regard to case
 * when the map comes from the HTTP clients.
 */
public class HttpResData {
    private final String body;
    private final Map<String, List<String>> headers;

    public HttpResData(String body, Map<String, List<String>> headers) {
        this.body = body;
        this.headers = headers;
    }

    public String body() {
        return body;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HttpResData)) {
            return false;
        }
        HttpResData other = (HttpResData) o;
        // A null field matches only a null field.
        return (body == null ? other.body == null : body.equals(other.body))
                && (headers == null ? other.headers == null : headers.equals(other.headers));
    }

    @Override
    public int hashCode() {
        // Only the body feeds the hash. This agrees with equals, which also requires equal bodies,
        // so two objects that differ only in headers share a hash.
        return body == null ? 0 : body.hashCode();
    }

    @Override
    public String toString() {
        return "HttpResData{body=" + body + ", headers=" + headers + "}";
    }
}
