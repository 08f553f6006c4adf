/*
 * Gson fills the private fields from the game's JSON by reflection, with typeToken as the target
 * type. The accessors read the fields back, and toString writes them out again.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request for a page of friends: first position and number of entries.
 */
public class LGGetFriendsRequestModel {

    private int start;
    private int display;

    public static Type typeToken() {
        return LGGetFriendsRequestModel.class;
    }

    public int start() { return start; }

    public int display() { return display; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
