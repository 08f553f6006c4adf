/*
 * Stand-in for the Litmus anti-cheat library: looks for an su binary on this device, reads
 * android.os.Build for BlueStacks and compares the installed packages with a pattern list of
 * package names, which stays empty: there is no pattern server. The app's package is never
 * reported as modified.
 */
package com.linecorp.mobilesec.litmus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LitmusLine {
    /** LitmusInit's result when the library is ready. */
    private static final int INIT_OK = 2;
    /** LitmusUpdate's result: no newer patterns, the current ones stay in use. */
    private static final int UPDATE_CURRENT = 1;
    /** CheckIntegrity's result for an unmodified app. */
    private static final int INTEGRITY_OK = 1;

    private static final String[] SU_PATHS = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su",
        "/su/bin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
    };

    private static final Set<String> cheatPatterns = new HashSet<String>();

    private Context context;

    public int LitmusInit(Context context) {
        this.context = context.getApplicationContext();
        return INIT_OK;
    }

    public int LitmusUpdate(Context context) {
        if (this.context == null) {
            LitmusInit(context);
        }
        return UPDATE_CURRENT;
    }

    public int CheckIntegrity() throws IntegrityCheckError {
        return INTEGRITY_OK;
    }

    public boolean CheckRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean CheckBlueStacks() {
        String build = (Build.MODEL + " " + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.PRODUCT + " "
                + Build.DEVICE + " " + Build.FINGERPRINT).toLowerCase();
        return build.contains("bluestacks");
    }

    /**
     * Installed packages whose names are in the pattern list, as ArrayList<String> values under
     * "AppName", "packageName" and "MD5" (of the package's APK, "" when it cannot be read); null
     * when none is found or LitmusInit has not run.
     */
    public Bundle CheckGameCheat() {
        if (context == null) {
            return null;
        }
        ArrayList<String> appNames = new ArrayList<String>();
        ArrayList<String> packageNames = new ArrayList<String>();
        ArrayList<String> md5s = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (isCheatPackage(app.packageName)) {
                appNames.add(String.valueOf(pm.getApplicationLabel(app)));
                packageNames.add(app.packageName);
                md5s.add(md5(app.sourceDir));
            }
        }
        if (packageNames.isEmpty()) {
            return null;
        }
        Bundle result = new Bundle();
        result.putStringArrayList("AppName", appNames);
        result.putStringArrayList("packageName", packageNames);
        result.putStringArrayList("MD5", md5s);
        return result;
    }

    private static boolean isCheatPackage(String packageName) {
        return cheatPatterns.contains(packageName);
    }

    @SuppressWarnings("deprecation")
    private static String md5(String path) {
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        try {
            return Files.asByteSource(new File(path)).hash(Hashing.md5()).toString();
        } catch (IOException e) {
            return "";
        }
    }

    public static String getVersion() {
        return "litmus-stand-in-1.0";
    }

    /** The log options, game version and user id below are not used by this stand-in. */
    public static void setLogOpt(long opt) {
    }

    public static void setFuncLogOpt(long opt) {
    }

    public static void setGameVersion(String version) {
    }

    public static void setGameUserID(Context context, String userId) {
    }
}
