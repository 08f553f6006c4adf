/*
 * Carries one requested factor type, readable through getFactorType; no setter or constructor
 * argument assigns it.
 */
package com.linecorp.game.ranking.android.domain;

/**
 * One ranking factor asked for, as Unity sends it: {"factorType":1}.
 */
public class ReqFactor {
    private int factorType;

    public int getFactorType() {
        return factorType;
    }

    @Override
    public String toString() {
        return "ReqFactor{factorType=" + factorType + "}";
    }
}
