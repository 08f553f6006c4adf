/*
 * Each constant carries a code identical to its name, so getCode() returns the same string as
 * name(). Renaming a constant without also changing its code alters name() but not the JSON key.
 */
package com.linecorp.lgcore.lan;

/**
 * Keys of the board list fields in the JSON handed to LGLanListener.
 */
public enum LANBoardFieldNames {
    newCount("newCount"),
    count("count"),
    id("id"),
    revision("revision"),
    registered("registered"),
    updated("updated"),
    newBadge("newBadge"),
    title("title"),
    body("body"),
    document("document");

    private final String code;

    LANBoardFieldNames(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
