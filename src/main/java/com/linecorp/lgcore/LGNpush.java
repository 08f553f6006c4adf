/*
 * Asks the push service to register this app under a GCM project number, using the Context that
 * LGResourceUtil was initialized with.
 */
package com.linecorp.lgcore;

import android.content.Context;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.util.LGResourceUtil;
import com.nhn.npush.NPushMessaging;

/**
 * Registers the application with the push service.
 */
public class LGNpush {

    private static final String TAG = "LGNpush";

    /**
     * Starts the push registration for the given GCM project number. The registration id
     * arrives later at the application's push intent service. Returns false when the request
     * could not be made.
     */
    public static boolean registerNPushClient(String gcmProjectNumber) {
        Context context = LGResourceUtil.getContext();
        // A null Context means LGResourceUtil.initialize has not run yet;
        // LGCoreApplication.onCreate is where it runs.
        if (context == null) {
            Log.e(TAG, "no context; LGResourceUtil is not initialized.");
            return false;
        }
        try {
            NPushMessaging.requestRegister(context, gcmProjectNumber);
            return true;
        } catch (Exception e) {
            // Any exception from the request is logged and turned into false, so callers never see
            // it thrown.
            Log.e(TAG, "push registration failed.", e);
            return false;
        }
    }
}
