/*
 * Gives the country and language codes of the locale in the Context's resource configuration,
 * falling back to the JVM default locale when that is null.
 */
package com.linecorp.lgcore.util;

import android.content.Context;

import java.util.Locale;

/**
 * Country and language of the Context's current configuration.
 */
public class LGLocaleUtil {

    public static String getCountryCode(Context context) {
        // For a locale en_US this returns "US", and getLanguageCode returns "en"; either may be
        // empty.
        return locale(context).getCountry();
    }

    public static String getLanguageCode(Context context) {
        return locale(context).getLanguage();
    }

    private static Locale locale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }
}
