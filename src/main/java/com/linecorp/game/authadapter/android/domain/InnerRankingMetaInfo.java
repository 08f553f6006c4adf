/*
 * Parsed by Gson and read only through toString; both fields are null when the reply lacks them.
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * One ranking factor's description: {"factorType":"..","name":".."}.
 */
public class InnerRankingMetaInfo {
    private String factorType;
    private String name;

    @Override
    public String toString() {
        return "InnerRankingMetaInfo{factorType=" + factorType + ", name=" + name + "}";
    }
}
