/*
 * Mutable holder whose three strings start empty and become null only if a setter is given null.
 * appVersion can be set but has no getter, so it shows only through toString.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

/**
 * The app version and market links last received from the notice server. A new AppInfo has empty
 * links.
 */
public class AppInfo {

    private String appVersion = "";
    private String marketAppLink = "";
    private String marketBrowserLink = "";

    public AppInfo() {
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMarketAppLink() {
        return marketAppLink;
    }

    public void setMarketAppLink(String marketAppLink) {
        this.marketAppLink = marketAppLink;
    }

    public String getMarketBrowserLink() {
        return marketBrowserLink;
    }

    public void setMarketBrowserLink(String marketBrowserLink) {
        this.marketBrowserLink = marketBrowserLink;
    }

    @Override
    public String toString() {
        // A new Gson on each call writes all three fields; a fresh object gives
        // {"appVersion":"","marketAppLink":"","marketBrowserLink":""}.
        return new Gson().toJson(this);
    }
}
