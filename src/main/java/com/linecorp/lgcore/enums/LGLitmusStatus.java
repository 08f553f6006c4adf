/*
 * Codes 0 to 7: 0 is a clean result, 1 to 4 name what was detected, 5 and 6 the user's answer
 * about data collection, and 7 a failed start.
 */
package com.linecorp.lgcore.enums;

/**
 * Outcome of a Litmus (anti-cheat) check, reported to LGLitmusListener.
 */
public enum LGLitmusStatus {
    CLEAR(0),
    DETECTED_ROOTING(1),
    DETECTED_CHEATING(2),
    DETECTED_APP_MODIFICATION(3),
    DETECTED_BLUESTACKS(4),
    AGREE_GETTING_DATA(5),
    DISAGREE_GETTING_DATA(6),
    LITMUS_INITIALIZATION_FAIL(7);

    private final int code;

    LGLitmusStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
