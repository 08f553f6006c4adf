/*
 * A Gson-shaped page of friends: parsing fills the fields, and only toString reads them.
 */
package com.linecorp.game.authadapter.android.domain;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of channel friends: {"count":n,"total":n,"start":n,"display":n,"contacts":[InnerProfile...]}.
 */
public class InnerFriendsList {
    /**
     * type lets callers hand this class to Gson as a Type.
     */
    public static final Type type = InnerFriendsList.class;

    private int count;
    private int total;
    private int start;
    private int display;
    private List<InnerProfile> contacts;

    public static InnerFriendsList createEmpty() {
        InnerFriendsList list = new InnerFriendsList();
        // contacts starts as an empty list rather than null, and all counts are 0.
        list.contacts = new ArrayList<InnerProfile>();
        return list;
    }

    @Override
    public String toString() {
        return "InnerFriendsList{count=" + count + ", total=" + total + ", start=" + start
                + ", display=" + display + ", contacts=" + contacts + "}";
    }
}
