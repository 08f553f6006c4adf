/*
 * One friend or user profile, parsed by Gson or built by create for local use; any of the four
 * fields may be null.
 */
package com.linecorp.game.authadapter.android.domain;

import java.lang.reflect.Type;

/**
 * A channel profile: {"mid":"..","displayName":"..","pictureUrl":"..","statusMessage":".."}.
 */
public class InnerProfile {
    /**
     * type lets callers hand this class to Gson as a Type.
     */
    public static final Type type = InnerProfile.class;

    private String mid;
    private String displayName;
    private String pictureUrl;
    private String statusMessage;

    public static InnerProfile create(String mid, String displayName, String pictureUrl, String statusMessage) {
        InnerProfile p = new InnerProfile();
        p.mid = mid;
        p.displayName = displayName;
        p.pictureUrl = pictureUrl;
        p.statusMessage = statusMessage;
        return p;
    }

    @Override
    public String toString() {
        // Unlike AuthInfo, toString prints every field.
        return "InnerProfile{mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl
                + ", statusMessage=" + statusMessage + "}";
    }
}
