/*
 * Gson fills deviceId from the game's JSON through typeToken. deviceId() reads it, and toString
 * writes it back.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request to register this device's push id.
 */
public class LGPushRegisterModel {

    private String deviceId;

    public static Type typeToken() {
        return LGPushRegisterModel.class;
    }

    public String deviceId() { return deviceId; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
