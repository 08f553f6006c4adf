/*
 * Paging parameters of a friends request; both fields stay 0 until their setters are called.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * Paging of a friends request, sent as the query "?start=..&display=..".
 */
public class ReqGetFriends {
    private int start;
    private int display;

    public void setStart(int start) {
        this.start = start;
    }

    public void setDisplay(int display) {
        this.display = display;
    }
}
