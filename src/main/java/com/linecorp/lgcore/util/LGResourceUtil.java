/*
 * Keeps process-wide static references to a Context and the current Activity, set by initialize
 * and setActivity and read elsewhere, for example by LGNetworkUtil. The manifest readers use the
 * stored Context's PackageManager, so initialize must run before them. Their failures are logged
 * and turned into null or an empty string instead of being thrown.
 */
package com.linecorp.lgcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.LGCoreApplication;

import javax.annotation.Nullable;

/**
 * Holds the Context and the Activity the SDK works with, and reads the application's manifest.
 */
public class LGResourceUtil {

    private static final String TAG = "LGResourceUtil";

    @Nullable
    private static volatile Context sContext;
    @Nullable
    private static volatile Activity sActivity;

    public static void initialize(Context context) {
        sContext = context;
    }

    @Nullable
    public static Context getContext() {
        return sContext;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    @Nullable
    public static Activity getActivity() {
        return sActivity;
    }

    /**
     * The application object; the manifest must name LGCoreApplication (or a subclass) as the
     * application class.
     */
    public static LGCoreApplication getApplication() {
        // The cast succeeds only when the application object is an LGCoreApplication, and sContext
        // must already be set.
        return (LGCoreApplication) sContext.getApplicationContext();
    }

    /**
     * Returns the application meta-data value for key as text, or null when it is absent or
     * unreadable. Numeric values (e.g. a channel id) are turned into text.
     */
    @Nullable
    public static String getMetaDataWithKey(String key) {
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data at all, so a missing bundle
            // and a missing key both give null.
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf turns values stored as numbers or booleans into text; for example, an
            // integer 1234 comes back as "1234".
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            Log.e(TAG, "could not read meta-data " + key, e);
            return null;
        }
    }

    /**
     * The application's versionName, or "" when it cannot be read.
     */
    public static String getAppVersion() {
        try {
            String version = sContext.getPackageManager()
                    .getPackageInfo(sContext.getPackageName(), 0).versionName;
            // versionName can be null, and this check keeps the result non-null for callers.
            return version == null ? "" : version;
        } catch (Exception e) {
            Log.e(TAG, "could not read the app version.", e);
            return "";
        }
    }
}
