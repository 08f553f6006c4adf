/*
 * Formats Nelo error entries and writes them through Log. initialize records an appId and a phase,
 * and each later entry is prefixed with them and routed to a log level by its level name.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;

import java.util.Locale;

/**
 * The Nelo error log. Entries are written through Log at their level, tagged with the appId and
 * phase given to initialize.
 */
public class LGNelo {

    private static final String TAG = "LGNelo";

    /**
     * Volatile, so values set by initialize on one thread are seen by entries written on another;
     * both are empty until initialize runs.
     */
    private static volatile String sAppId = "";
    private static volatile String sPhase = "";

    public static void initialize(String appId, String phase) {
        // String.valueOf stores the text "null" for a null argument instead of null.
        sAppId = String.valueOf(appId);
        sPhase = String.valueOf(phase);
        Log.d(TAG, "initialize. appId:" + sAppId + ", phase:" + sPhase);
    }

    /**
     * Writes one entry. level is a level name (LGNeloDebugLevel's code, e.g. "ERROR"; any letter
     * case): "ERROR" and "FATAL" are written with Log.e, "WARN" and "INFO" with Log.i, and any
     * other level with Log.d.
     */
    public static void sendNeloLogWithLogLevel(String level, String errorCode, String message,
                                               String location, String stability) {
        // Locale.US turns "info" into "INFO" whatever the device locale, so the comparisons below
        // match; a null level becomes empty and goes to Log.d.
        String name = level == null ? "" : level.toUpperCase(Locale.US);
        String line = "[" + sAppId + "/" + sPhase + "] level:" + name + ", errorCode:" + errorCode
                + ", location:" + location + ", stability:" + stability + ", message:" + message;
        if ("ERROR".equals(name) || "FATAL".equals(name)) {
            Log.e(TAG, line);
        } else if ("WARN".equals(name) || "INFO".equals(name)) {
            Log.i(TAG, line);
        } else {
            Log.d(TAG, line);
        }
    }
}
