/*
 * Keeps one process-wide instance holding the application settings. loadProperties fills them from
 * the assets, getProperty reads them, and checkPreCondition first requires that a load succeeded,
 * then checks the appId and the manifest meta-data. So loadProperties must run before
 * ServerAddress or checkPreCondition read anything. loadPreCondition reads the second settings
 * file anew on each call, and makeParamString and parseBodyStr are stateless helpers for request
 * bodies.
 */
package com.linecorp.lgcore.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.game.authadapter.android.util.HttpUtils;
import com.linecorp.game.commons.android.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's settings: "LGCore.properties" (application settings) and
 * "LGConfig.properties" (preconditions) from the assets, and small request helpers.
 */
public class LGCoreUtil {

    private static final String TAG = "LGCoreUtil";
    private static final String PROPERTIES_FILE = "LGCore.properties";
    private static final String PRECONDITION_FILE = "LGConfig.properties";
    /** Manifest meta-data the login SDK needs. */
    private static final String[] REQUIRED_META_DATA = {
            "jp.line.sdk.ChannelId", "jp.line.sdk.AuthScheme", "jp.line.sdk.Phase"};

    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final LGCoreUtil sInstance = new LGCoreUtil();

    /**
     * Guarded by its own monitor in loadProperties and getProperty, so a reader never sees it half
     * cleared and refilled.
     */
    private final Properties properties = new Properties();
    /**
     * Volatile because checkPreCondition reads it without taking the properties lock.
     */
    private volatile boolean propertiesLoaded = false;

    private LGCoreUtil() {
    }

    public static LGCoreUtil getInstance() {
        return sInstance;
    }

    /**
     * Reads "LGConfig.properties" into a map (empty when the file cannot be read). It needs no
     * Context: it uses the assets of LGResourceUtil's Context, which LGCoreApplication sets when
     * the application starts, and otherwise looks for "assets/LGConfig.properties" on the class
     * path.
     */
    public Map<String, String> loadPreCondition() {
        Properties pre = new Properties();
        InputStream in = null;
        try {
            Context context = LGResourceUtil.getContext();
            // LGResourceUtil's Context is used when present; the class-path lookup covers the case
            // where it is still null.
            if (context != null) {
                in = context.getAssets().open(PRECONDITION_FILE);
            } else {
                in = LGCoreUtil.class.getClassLoader().getResourceAsStream("assets/" + PRECONDITION_FILE);
            }
            // getResourceAsStream returns null rather than throwing when the resource is missing.
            // This check keeps a null stream from reaching the InputStreamReader.
            if (in == null) {
                Log.e(TAG, PRECONDITION_FILE + " not found.");
            } else {
                // Read as UTF-8 through a reader; Properties.load on a bare stream would decode as
                // ISO-8859-1.
                pre.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (IOException e) {
            Log.e(TAG, "could not read " + PRECONDITION_FILE, e);
        } finally {
            close(in);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String key : pre.stringPropertyNames()) {
            // Values are trimmed, so a line "a=b  " gives "b".
            map.put(key, pre.getProperty(key).trim());
        }
        return map;
    }

    /**
     * Reads "LGCore.properties" from the assets, replacing what was loaded before. When the file
     * cannot be read, no properties are kept.
     */
    public void loadProperties(AssetManager assets) {
        // Loaded into a separate object first, so a failed read never leaves part of a file mixed
        // into the shared properties.
        Properties loaded = new Properties();
        InputStream in = null;
        boolean ok = false;
        try {
            in = assets.open(PROPERTIES_FILE);
            loaded.load(new InputStreamReader(in, "UTF-8"));
            ok = true;
        } catch (IOException e) {
            Log.e(TAG, "could not read " + PROPERTIES_FILE, e);
        } finally {
            close(in);
        }
        synchronized (properties) {
            properties.clear();
            for (String key : loaded.stringPropertyNames()) {
                properties.setProperty(key, loaded.getProperty(key).trim());
            }
            // Set under the lock together with the new contents. After a failed read the
            // properties are empty and checkPreCondition returns false.
            propertiesLoaded = ok;
        }
    }

    public String getProperty(String key, String dflt) {
        synchronized (properties) {
            // Returns dflt both for a missing key and before any load has happened.
            return properties.getProperty(key, dflt);
        }
    }

    /**
     * True when "LGCore.properties" was loaded with an appId equal to appId, and the manifest
     * has the login SDK's meta-data (jp.line.sdk.ChannelId, AuthScheme and Phase).
     */
    public boolean checkPreCondition(String appId, String version) {
        Log.d(TAG, "checkPreCondition. appId:" + appId + ", version:" + version);
        if (!propertiesLoaded) {
            Log.e(TAG, PROPERTIES_FILE + " is not loaded.");
            return false;
        }
        // The appId must equal the trimmed stored value exactly; for example, "app1 " in the file
        // matches "app1". An empty appId never passes.
        if (TextUtils.isEmpty(appId) || !appId.equals(getProperty("appId", ""))) {
            Log.e(TAG, "appId " + appId + " does not match the appId in " + PROPERTIES_FILE);
            return false;
        }
        // Stops at the first missing key, so only that key is logged.
        for (String key : REQUIRED_META_DATA) {
            if (TextUtils.isEmpty(LGResourceUtil.getMetaDataWithKey(key))) {
                Log.e(TAG, "AndroidManifest.xml has no meta-data " + key);
                return false;
            }
        }
        return true;
    }

    /**
     * Form-encodes params as "k1=v1&k2=v2" (UTF-8 URL encoding; a null value becomes "").
     */
    public String makeParamString(Map<String, String> params) {
        return HttpUtils.makeParamString(params);
    }

    /**
     * Turns a JSON object into a map of its members: strings and numbers as their text, JSON
     * nulls left out, nested objects and arrays as their JSON text. Anything but a JSON object
     * gives an empty map.
     */
    public Map<String, String> parseBodyStr(String json) {
        // A LinkedHashMap keeps the members in the order they appear in the JSON.
        Map<String, String> map = new LinkedHashMap<String, String>();
        JsonElement root;
        try {
            // Malformed text throws JsonSyntaxException, a RuntimeException. Catching it gives the
            // caller an empty map instead of an exception.
            root = JsonParser.parseString(json);
        } catch (RuntimeException e) {
            Log.e(TAG, "not JSON: " + json, e);
            return map;
        }
        if (!root.isJsonObject()) {
            return map;
        }
        JsonObject obj = root.getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            // getAsString gives primitives without quotes: {"a":1,"b":"x","c":[1]} yields a=1, b=x
            // and c=[1].
            map.put(e.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    /**
     * A failure to close is ignored, since by then the read has already succeeded or been logged.
     */
    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
