/*
 * Numbers the login kinds; code 0, UNKNOWN, means no kind is fixed yet.
 */
package com.linecorp.lgcore.enums;

/**
 * How the user logs in: UNKNOWN lets the user choose in the welcome view.
 */
public enum LGLoginType {
    UNKNOWN(0),
    LINE(1),
    GUEST(2);

    private final int code;

    LGLoginType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
