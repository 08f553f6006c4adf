/* Stand-in for the notice (LAN) library's language helper: the device locale's codes. */
package jp.naver.common.android.notice.util;

import java.util.Locale;

public class LanguageUtil {
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }
}
