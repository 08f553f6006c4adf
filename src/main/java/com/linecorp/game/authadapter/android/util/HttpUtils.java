/*
 * Turns a map into URL-encoded form text for HTTP requests.
 */
package com.linecorp.game.authadapter.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP helpers for the auth adapter.
 */
public class HttpUtils {

    /**
     * Makes "k1=v1&k2=v2" from the map, keys and values URL-encoded (UTF-8); a null value is
     * sent empty.
     */
    public static String makeParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs come out in the map's iteration order. For example, {"a b":"x&y"} gives
            // "a+b=x%26y", since URLEncoder writes a space as + and escapes &. An empty map gives
            // an empty result.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
