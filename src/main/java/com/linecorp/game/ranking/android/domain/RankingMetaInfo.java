/*
 * Holds one ranking factor's type and name; the class exposes them only through toString.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * The description of one ranking factor: {"factorType":1,"name":"..."}.
 */
public class RankingMetaInfo {
    private int factorType;
    private String name;

    @Override
    public String toString() {
        return "RankingMetaInfo{factorType=" + factorType + ", name=" + name + "}";
    }
}
