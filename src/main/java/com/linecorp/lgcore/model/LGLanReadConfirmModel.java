/*
 * Gson parses the game's answer to a notice into these two fields through typeToken, and toString
 * writes them back as JSON.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * How the user answered a notice: its id and readConfirmType 0 (OK), 1 (LATER) or
 * 2 (DONT_SHOW_AGAIN).
 */
public class LGLanReadConfirmModel {

    /**
     * Boxed, so a missing id reads as null. A missing readConfirmType, being an int, reads as 0,
     * which means OK.
     */
    private Long id;
    private int readConfirmType;

    public static Type typeToken() {
        return LGLanReadConfirmModel.class;
    }

    public Long id() { return id; }

    public int readConfirmType() { return readConfirmType; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
