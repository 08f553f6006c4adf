/*
 * Small static helpers for null handling and for one-line debug logging of call parameters.
 */
package com.linecorp.game.commons.android;

import com.google.common.base.Optional;

import javax.annotation.Nullable;

/**
 * Null checks and parameter logging shared by the SDK modules.
 */
public final class LGEnsure {

    private LGEnsure() {
    }

    /**
     * Returns value, or throws NullPointerException when it is null.
     */
    public static <T> T assertNotNull(@Nullable T value) {
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
        return value;
    }

    /**
     * Returns value, or dflt when value is null.
     */
    public static <T> T notNull(@Nullable T value, T dflt) {
        // dflt is returned as given, even if it is null too.
        return value != null ? value : dflt;
    }

    /**
     * Wraps a possibly null value in a guava Optional.
     */
    public static <T> Optional<T> optional(@Nullable T value) {
        return Optional.fromNullable(value);
    }

    /**
     * Writes one debug line "where(name1:value1, name2:value2, ...)" from name/value pairs.
     * A trailing name without a value is written as is.
     */
    public static void logParams(String tag, String where, Object... kv) {
        // String.valueOf turns a null where into "null", so the line is still written.
        StringBuilder sb = new StringBuilder(String.valueOf(where)).append('(');
        if (kv != null) {
            // Steps by two over name/value pairs. For example, ("login", "id", 5, "x") writes
            // "login(id:5, x)", and a null kv writes "login()".
            for (int i = 0; i < kv.length; i += 2) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(kv[i]);
                if (i + 1 < kv.length) {
                    sb.append(':').append(kv[i + 1]);
                }
            }
        }
        // Goes through Log.d, so nothing is written when the log level is NONE.
        Log.d(tag, sb.append(')').toString());
    }
}
