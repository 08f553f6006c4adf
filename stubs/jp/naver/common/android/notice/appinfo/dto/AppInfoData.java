/* Stand-in for the notice (LAN) library's app info (latest version, market links, extras). */
package jp.naver.common.android.notice.appinfo.dto;

import java.util.HashMap;
import java.util.Map;

public class AppInfoData {
    public String version;
    public int versionCode;
    public String marketAppLink = "";
    public String marketBrowserLink = "";
    public String marketShortUrl;
    private Map<String, String> extras = new HashMap<String, String>();

    /** The app's extra settings; the returned map may be filled in place. */
    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "AppInfoData{version=" + version + ", versionCode=" + versionCode + ", marketAppLink=" + marketAppLink
                + ", marketBrowserLink=" + marketBrowserLink + ", marketShortUrl=" + marketShortUrl + ", extras=" + extras + "}";
    }
}
