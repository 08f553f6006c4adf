package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.model.LGLoginData;

import org.json.JSONObject;

/**
 * Results the SDK core reports to the game. command is an LGCoreCommand code and status an
 * LGCoreStatus code; errJson and rstData carry the error and the result data.
 */
public interface LGCoreListener {

    /** Login finished; the game may start with the given login data. */
    void onGameStart(int command, int status, LGLoginData data);

    /** The game should pause (e.g. a notice or a check is being shown). */
    void onGamePause(int command, int status, JSONObject errJson, JSONObject rstData);

    /** The game may resume after a pause. */
    void onGameResume(int command, int status, JSONObject errJson, JSONObject rstData);

    /** The game should restart (e.g. login data or app info changed). */
    void onGameRestart(int command, int status, JSONObject errJson, JSONObject rstData);

    /** The game should exit (e.g. cheating detected or a failed precondition). */
    void onGameExit(int command, int status, JSONObject errJson, JSONObject rstData);

    /** Result of an in-app purchase. */
    void onInAppBillingResult(int command, int status, JSONObject errJson, JSONObject rstData);

    /** Result of a notice (LAN) request. */
    void onNoticeResult(int command, int status, JSONObject errJson, JSONObject rstData);
}
