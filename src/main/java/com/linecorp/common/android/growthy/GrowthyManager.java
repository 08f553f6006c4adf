/*
 * Records the launch URI in the shared SCC preferences so later code can read how the app was
 * opened; this class only writes it.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.linecorp.common.android.scc.SCCConstants;

/**
 * Keeps how the application was launched for the Growthy tracking.
 */
public class GrowthyManager {

    /**
     * Stores the launch URI under SCCConstants.PREF_KEY_LAUNCH_URI in the SCCConstants.PREF_NAME
     * preferences. A launch without a URI removes the stored one.
     */
    public static void saveLaunchUri(Context context, Uri launchUri) {
        SharedPreferences.Editor edit = context
                .getSharedPreferences(SCCConstants.PREF_NAME, Context.MODE_PRIVATE).edit();
        if (launchUri == null) {
            edit.remove(SCCConstants.PREF_KEY_LAUNCH_URI);
        } else {
            edit.putString(SCCConstants.PREF_KEY_LAUNCH_URI, launchUri.toString());
        }
        // apply writes in the background: reads through the same SharedPreferences see the change
        // at once, while the disk write may still be pending.
        edit.apply();
    }
}
