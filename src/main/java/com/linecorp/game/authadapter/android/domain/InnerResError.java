/*
 * An error code and message, built by create or parsed from merge data. code is boxed, so a parsed
 * entry without one returns null from code().
 */
package com.linecorp.game.authadapter.android.domain;

/**
 * The "error" entry of parsed merge data; code 0 means no error.
 */
public class InnerResError {
    private Integer code;
    private String message;

    public static InnerResError create(int code, String message) {
        InnerResError e = new InnerResError();
        e.code = code;
        e.message = message;
        return e;
    }

    /**
     * Callers comparing the result with 0 must handle null first.
     */
    public Integer code() {
        return code;
    }

    @Override
    public String toString() {
        return "InnerResError{code=" + code + ", message=" + message + "}";
    }
}
