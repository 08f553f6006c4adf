/*
 * Gson reads this object from the game's JSON via typeToken. Only category, termId and title have
 * accessors; nextSeq and documentId are just filled and written back by toString.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request to show or read a notice board: its category, and for one document its term id and an
 * optional title; for reading, nextSeq (where a list starts) or documentId (one document).
 */
public class LGLanBoardModel {

    private String category;
    private String termId;
    private String title;
    /**
     * A Long rather than a long, so an absent nextSeq stays null instead of becoming 0.
     */
    private Long nextSeq;
    private String documentId;

    public static Type typeToken() {
        return LGLanBoardModel.class;
    }

    public String category() { return category; }

    public String termId() { return termId; }

    public String title() { return title; }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
