/*
 * Maps each outcome reported to the game to an integer, in ranges: general results below 100,
 * Litmus results from 100 and notice results from 200.
 */
package com.linecorp.lgcore.enums;

/**
 * Result status codes sent to the game with each listener call.
 *
 * The codes follow what the callers rely on:
 * <ul>
 * <li>STAT_SUCCESS is 0 (a LAN sum of 0 and a reservation status "0" mean success).</li>
 * <li>UNKNOWN is negative: it marks "no result yet", is never a LAN sum and stays below
 * STAT_MAINTENANCE.</li>
 * <li>LGLan adds STAT_FORCE_UPDATE's code per force-update notice and STAT_MAINTENANCE's per
 * maintenance notice. Exactly one force update equals STAT_FORCE_UPDATE; since twice
 * STAT_FORCE_UPDATE is above STAT_MAINTENANCE, every other non-zero sum reaches the
 * maintenance branch, so no mix of notices goes unreported.</li>
 * <li>No code equals the LAN error codes 131168 and 131169, which LGCoreLoginStateManager keeps
 * in the same variable.</li>
 * </ul>
 */
public enum LGCoreStatus {
    UNKNOWN(-1),
    STAT_SUCCESS(0),
    STAT_FAILURE(1),
    STAT_LOGIN_CANCEL(2),
    STAT_UPDATED_LOGIN_INFO(3),
    STAT_INVALID_LOGIN_STATE(4),

    // Litmus (anti-cheat) results
    STAT_NOT_DETECT_CHEATING(100),
    /**
     * Codes 100 to 106 share no values with LGLitmusStatus, whose outcomes run 0 to 7, so the two
     * enums' codes must not be compared directly.
     */
    STAT_DETECT_CHEATING(101),
    STAT_DETECT_ROOTING(102),
    STAT_DETECT_APP_MODIFICATION(103),
    STAT_DETECT_BLUESTACKS(104),
    STAT_USER_DISAGREE_GETTING_LOG(105),
    STAT_LITMUS_INIT_FAIL(106),

    // LAN (notice) results
    STAT_FORCE_UPDATE(200),
    /**
     * Example: one force-update and one maintenance notice add up to 200 + 201 = 401, and two
     * force updates to 400. Both exceed 201, while a lone maintenance notice gives exactly 201.
     */
    STAT_MAINTENANCE(201),
    STAT_REFRESH_APP_INFO(202),
    STAT_UNSUPPORTED_LAN_APP_ID(203),
    STAT_WHITE_LIST_USER(204),
    STAT_FINISH_SHOW_NOTIFICATIONS(205),
    STAT_MOVE_TASK_TO_BACK(206);

    private final int code;

    LGCoreStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
