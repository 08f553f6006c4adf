package com.linecorp.lgcore.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * A request to show a notice board: its category, and for one document its term id and an
 * optional title.
 */
public class LGLanBoardModel {

    private String category;
    private String termId;
    private String title;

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
