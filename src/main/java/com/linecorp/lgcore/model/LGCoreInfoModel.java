/*
 * Value object for reporting the core's settings. Only the create factory sets the five fields,
 * there are no getters, and toString serializes them with Gson, which leaves out any field that is
 * null.
 */
package com.linecorp.lgcore.model;

import com.google.gson.Gson;

/**
 * The core's settings as the game sees them: app id, locale, phase and the LINE channel id.
 */
public class LGCoreInfoModel {

    private String appId;
    private String countryCode;
    private String languageCode;
    private String phase;
    private String channelId;

    /**
     * A private constructor leaves create as the only way to build one.
     */
    private LGCoreInfoModel() {
    }

    public static LGCoreInfoModel create(String appId, String countryCode, String languageCode,
                                         String phase, String channelId) {
        LGCoreInfoModel m = new LGCoreInfoModel();
        m.appId = appId;
        m.countryCode = countryCode;
        m.languageCode = languageCode;
        m.phase = phase;
        m.channelId = channelId;
        return m;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
