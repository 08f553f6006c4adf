/*
 * Holds the nine server addresses as public fields. The constructor reads each one from
 * LGCoreUtil's loaded properties, and because the fields are public, other code can overwrite them
 * afterwards. equals and hashCode both work on the same ordered array from addresses(), and
 * toString writes the fields as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;
import com.linecorp.lgcore.util.LGCoreUtil;

import java.util.Arrays;

/**
 * The server addresses in use. A new instance starts from the settings in LGCore.properties (keyed
 * like the LAN app-info extras); the notice server's extras may then overwrite single fields.
 * Two instances are equal when every address is equal.
 */
public class ServerAddress {

    public String GAMESERVER_ADDRESS;
    public String GUESTAUTHSERVER_ADDRESS;
    public String BILLINGWSERVER_ADDRESS;
    public String SCCSERVER_ADDRESS;
    public String LGPROXYSERVER_ADDRESS;
    public String LGTermsUrl;
    public String CDNSERVER_ADDRESS;
    public String HTTPS_SERVER_ADDRESS;
    public String PUSH_SERVER_ADDRESS;

    /**
     * The settings hold one set of addresses, so every phase starts from the same values.
     */
    public ServerAddress(String phase) {
        // Reads whatever LGCoreUtil holds at this moment. If loadProperties has not run, or its
        // read failed, every address is the empty string.
        LGCoreUtil util = LGCoreUtil.getInstance();
        GAMESERVER_ADDRESS = util.getProperty("gameServerIP", "");
        GUESTAUTHSERVER_ADDRESS = util.getProperty("guestAuthServerIP", "");
        BILLINGWSERVER_ADDRESS = util.getProperty("billingGWServerIP", "");
        SCCSERVER_ADDRESS = util.getProperty("sccServerIP", "");
        LGPROXYSERVER_ADDRESS = util.getProperty("proxyServerIP", "");
        LGTermsUrl = util.getProperty("termsURL", "");
        CDNSERVER_ADDRESS = util.getProperty("cdnServerIP", "");
        HTTPS_SERVER_ADDRESS = util.getProperty("httpsServerIP", "");
        PUSH_SERVER_ADDRESS = util.getProperty("pushServerIP", "");
    }

    /**
     * One array in a fixed order serves both equals and hashCode, so equal instances always get
     * the same hash. A field that is not listed here takes no part in either.
     */
    private Object[] addresses() {
        return new Object[] {GAMESERVER_ADDRESS, GUESTAUTHSERVER_ADDRESS, BILLINGWSERVER_ADDRESS,
                SCCSERVER_ADDRESS, LGPROXYSERVER_ADDRESS, LGTermsUrl, CDNSERVER_ADDRESS,
                HTTPS_SERVER_ADDRESS, PUSH_SERVER_ADDRESS};
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element and accepts nulls, so two instances with null
        // in the same field still match on that field.
        return o instanceof ServerAddress
                && Arrays.equals(addresses(), ((ServerAddress) o).addresses());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(addresses());
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
