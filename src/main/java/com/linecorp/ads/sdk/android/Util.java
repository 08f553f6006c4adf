/*
 * Static helpers shared by the ads SDK classes. They provide a debug log gated by a flag under the
 * LineAdsSdk tag, null-or-empty string tests, and reads and writes of single string values in
 * private SharedPreferences files.
 */
package com.linecorp.ads.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Small helpers of the ads SDK: debug logging, string checks and one-value preferences.
 */
public class Util {
	private static final String TAG = "LineAdsSdk";

	/** Logs the message only when the flag is set. */
	public static void debug(boolean flag, String message) {
		if (flag) {
			Log.d(TAG, message);
		}
	}

	/** True for a non-null, non-empty string. */
	public static boolean isSet(String s) {
		return s != null && s.length() > 0;
	}

	/** True for null or the empty string. */
	public static boolean isEmpty(String s) {
		return !isSet(s);
	}

	/** Stores one string under key in the named preferences. */
	public static void setOnePref(Context context, String pref, String key, String val) {
		// commit writes synchronously and blocks until the value is stored, and its success result
		// is ignored.
		context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putString(key, val).commit();
	}

	/** Reads one string from the named preferences; null when the key was never stored. */
	public static String getOnePref(Context context, String pref, String key) {
		// A stored empty string comes back as it is; only a missing key gives null.
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(key, null);
	}
}
