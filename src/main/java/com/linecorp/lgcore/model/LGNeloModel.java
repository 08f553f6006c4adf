/*
 * Gson reads a log request from the game into five text fields through typeToken. The accessors
 * hand each field on, and toString writes them back as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A log line for Nelo: its level (an LGNeloDebugLevel code, e.g. "ERROR"), error code, message,
 * location and stability value.
 */
public class LGNeloModel {

    private String logLevel;
    private String errorCode;
    private String message;
    private String location;
    /**
     * Kept as text like the other fields; nothing here parses or checks it.
     */
    private String stabilityValue;

    public static Type typeToken() {
        return LGNeloModel.class;
    }

    public String logLevel() { return logLevel; }

    public String errorCode() { return errorCode; }

    public String message() { return message; }

    public String location() { return location; }

    public String stabilityValue() { return stabilityValue; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
