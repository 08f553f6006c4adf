/*
 * Maps each SDK operation to the numeric command id sent with its listener result. Ids are grouped
 * per subsystem: login 10 to 12, Litmus 100, LAN 200, internal check 300, billing 400.
 */
package com.linecorp.lgcore.enums;

/**
 * The SDK operation a listener result belongs to. The codes are the command ids the game
 * receives; CMD_LOGIN is 10, the id LGAPIFactoryImpl logs in with, and CMD_INIT is 0, the id an
 * init error is answered under.
 */
public enum LGCoreCommand {
    CMD_INIT(0),
    CMD_LOGIN(10),
    CMD_LEAD_LINE_LOGIN(11),
    CMD_DEL_AUTH_INFO(12),
    CMD_LITMUS(100),
    CMD_LAN(200),
    CMD_INTERNAL_CHECK(300),
    CMD_BILLING(400);

    private final int code;

    LGCoreCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
