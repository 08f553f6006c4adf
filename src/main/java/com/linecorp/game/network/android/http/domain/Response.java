/*
 * Immutable record built through create. The Servers also make one that carries only a txid and an
 * error code, so url and httpResData may be null while code is set.
 */
package com.linecorp.game.network.android.http.domain;

import javax.annotation.Nullable;

/**
 * The outcome of one request: its transaction id, the HTTP status (or a client-side code such
 * as 6001/6002) and the received body and headers. It is written to the cache with Gson.
 */
public class Response {
    public static final Class<Response> klass = Response.class;

    private final String txid;
    @Nullable
    private final String url;
    private final Long code;
    @Nullable
    private final HttpResData httpResData;

    /**
     * No argument is checked, and that includes a null code.
     */
    private Response(String txid, @Nullable String url, Long code, @Nullable HttpResData httpResData) {
        this.txid = txid;
        this.url = url;
        this.code = code;
        this.httpResData = httpResData;
    }

    public static Response create(String txid, @Nullable String url, Long code, @Nullable HttpResData httpResData) {
        return new Response(txid, url, code, httpResData);
    }

    public String txid() {
        return txid;
    }

    public Long code() {
        return code;
    }

    @Nullable
    public HttpResData httpResData() {
        return httpResData;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Response)) {
            return false;
        }
        Response other = (Response) o;
        // All four fields take part, so two responses with the same txid and code but different
        // bodies are not equal.
        return eq(txid, other.txid) && eq(url, other.url) && eq(code, other.code)
                && eq(httpResData, other.httpResData);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Combines only txid and code. For example, txid "t1" with code 200 hashes to
        // "t1".hashCode()*31 + 200. Equal responses share these fields, so the hash agrees with
        // equals.
        return (txid == null ? 0 : txid.hashCode()) * 31 + (code == null ? 0 : code.hashCode());
    }

    @Override
    public String toString() {
        return "Response{txid=" + txid + ", url=" + url + ", code=" + code + ", httpResData=" + httpResData + "}";
    }
}
