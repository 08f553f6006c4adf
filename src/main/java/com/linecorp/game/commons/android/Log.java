/*
 * Wraps android.util.Log so debug and verbose output can be switched off for the whole process.
 * setDebugLevel changes one volatile level that d and flood check on every call. i and e ignore
 * the level.
 */
package com.linecorp.game.commons.android;

import java.util.Locale;

/**
 * Static logger over android.util.Log with a process-wide verbosity taken from the
 * "log.level" setting. "NONE" silences debug and flood output (info and error lines are still
 * written), "FLOOD" adds the most verbose flood output, and any other level writes debug output.
 */
public final class Log {

    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_FLOOD = 2;

    /**
     * Starts at DEBUG, so debug lines appear until setDebugLevel is called. It is volatile, so a
     * change made on one thread is seen by logging threads.
     */
    private static volatile int sLevel = LEVEL_DEBUG;

    private Log() {
    }

    /**
     * Sets the verbosity from a "log.level" value (case-insensitive). A null level counts as
     * "NONE".
     */
    public static void setDebugLevel(String tag, String level) {
        // For example, " flood " is trimmed and uppercased to FLOOD, and an unknown value such as
        // "info" falls back to DEBUG.
        String name = level == null ? "NONE" : level.trim().toUpperCase(Locale.US);
        if ("NONE".equals(name)) {
            sLevel = LEVEL_NONE;
        } else if ("FLOOD".equals(name)) {
            sLevel = LEVEL_FLOOD;
        } else {
            sLevel = LEVEL_DEBUG;
        }
        // Written with android.util.Log.i directly, so the change is logged even when switching to
        // NONE.
        android.util.Log.i(tag, "log level:" + name);
    }

    public static void flood(String tag, String msg) {
        if (sLevel >= LEVEL_FLOOD) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLevel >= LEVEL_DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLevel >= LEVEL_DEBUG) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
