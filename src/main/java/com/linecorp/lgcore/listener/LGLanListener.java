/*
 * Single callback for notice results. lanCmd names the LAN request that finished, coreCmd and
 * status carry the core-level command and outcome, and errJson or rstData hold the error or the
 * result.
 */
package com.linecorp.lgcore.listener;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLanCommand;

import org.json.JSONObject;

/**
 * Receives the result of a notice (LAN) request.
 */
public interface LGLanListener {

    void onResultFromLan(LGCoreCommand coreCmd, LGCoreStatus status, LGLanCommand lanCmd,
                         JSONObject errJson, JSONObject rstData);
}
