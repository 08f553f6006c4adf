/*
 * Has only ERROR, which LGNelo writes with Log.e; a level name not listed there falls through to
 * Log.d.
 */
package com.linecorp.lgcore.enums;

/**
 * Levels of the Nelo log; the code is the level name that LGNelo.sendNeloLogWithLogLevel takes.
 */
public enum LGNeloDebugLevel {
    ERROR("ERROR");

    private final String code;

    LGNeloDebugLevel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
