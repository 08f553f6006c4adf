/*
 * Two constants whose codes match their names; getCode() gives the JSON key under which the error
 * type or the error message is stored.
 */
package com.linecorp.lgcore.lan;

/**
 * Keys of the LAN error type and message in the JSON handed to LGLanListener.
 */
public enum LANErrorType {
    errorType("errorType"),
    errorMessage("errorMessage");

    private final String code;

    LANErrorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
