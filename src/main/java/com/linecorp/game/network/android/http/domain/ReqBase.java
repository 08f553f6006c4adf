/*
 * Plain bean of the common request fields with a no-argument constructor. Nothing here is
 * validated or defaulted, so each field stays null until its setter runs.
 */
package com.linecorp.game.network.android.http.domain;

/**
 * Fields every request body carries (serialized with Gson).
 */
public class ReqBase {
    private String txid;
    private String appId;
    private String countryCode;
    private String acceptLanguage;

    /**
     * The getters return exactly what the setters stored, with no trimming or conversion.
     */
    public String getTxid() {
        return txid;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public void setAcceptLanguage(String acceptLanguage) {
        this.acceptLanguage = acceptLanguage;
    }
}
