/*
 * Each code equals its constant's name. newCount keys the board new-count result, and the other
 * five key the app info result: version, version code and the market links.
 */
package com.linecorp.lgcore.lan;

/**
 * Keys of the board new count and app info fields in the JSON handed to LGLanListener.
 */
public enum LANNoticeFieldNames {
    newCount("newCount"),
    version("version"),
    versionCode("versionCode"),
    marketAppLink("marketAppLink"),
    marketBrowserLink("marketBrowserLink"),
    marketShortUrl("marketShortUrl");

    private final String code;

    LANNoticeFieldNames(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
