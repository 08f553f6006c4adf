/*
 * Stand-in for the Kakao link library (com.google.android.kakaolink): builds a "kakaolink://"
 * VIEW intent for an app link and hands it to whatever app handles it (KakaoTalk on a device).
 */
package com.google.android.kakaolink;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class KakaoLink {
    private static final String LINK_BASE = "kakaolink://sendurl";

    private final Activity activity;

    private KakaoLink(Activity activity) {
        this.activity = activity;
    }

    public static KakaoLink getLink(Activity activity) {
        return new KakaoLink(activity);
    }

    /** Whether an installed app handles the link intent. */
    public boolean isAvailableIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_BASE));
        return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Starts the VIEW intent for LINK_BASE with the arguments as query parameters, encoded with
     * encoding; metaInfo goes as a JSON array under "metainfo".
     */
    public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
            String appName, String encoding, ArrayList<Map<String, String>> metaInfo) throws UnsupportedEncodingException {
        JSONArray meta = new JSONArray();
        for (Map<String, String> entry : metaInfo) {
            meta.put(new JSONObject(entry));
        }
        String link = LINK_BASE
                + "?url=" + URLEncoder.encode(url, encoding)
                + "&msg=" + URLEncoder.encode(message, encoding)
                + "&appid=" + URLEncoder.encode(appId, encoding)
                + "&appver=" + URLEncoder.encode(appVer, encoding)
                + "&appname=" + URLEncoder.encode(appName, encoding)
                + "&type=app"
                + "&metainfo=" + URLEncoder.encode(meta.toString(), encoding);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
