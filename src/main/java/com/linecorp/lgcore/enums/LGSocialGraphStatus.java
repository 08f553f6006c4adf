/*
 * Numbers channel-API failures from 500 to 503, a range apart from every LGCoreStatus code (-1 to
 * 206), so listeners can tell the two enums' codes apart.
 */
package com.linecorp.lgcore.enums;

/**
 * Failure codes of the channel (social graph) APIs. They differ from LGCoreStatus's
 * STAT_SUCCESS and STAT_FAILURE, which the same listeners receive.
 */
public enum LGSocialGraphStatus {
    UNKNOWN(500),
    NOT_FOUND_ACCESS_TOKEN(501),
    SERVER_ERROR(502),
    ILLEGAL_RESPONSE(503);

    private final int code;

    LGSocialGraphStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
