/*
 * Base class for the Unity-side tests. Before each test it resets every route set and the friend
 * list, starts the plug-in Activity, and logs in with LINE without a view, waiting for
 * onGameStart. call sends an API through callSDK with a new serviceId and waits for its answer in
 * Unity's output. answers parses that output line by line, and event picks a listener callback out
 * of the replies under serviceId "2".
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertTrue;

import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;

import gameserver.AuthRoutes;
import gameserver.PresentRoutes;
import gameserver.PushRoutes;
import gameserver.RankingRoutes;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/**
 * The merge, channel, ranking, present and push tests start as Unity does: the plug-in
 * Activity, init, addListener and a LINE login without view; then they call APIs through
 * callSDK and read what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityLineSession {
    /** The LINE account of the login stand-in (line.sdk.mid in LGCore.properties). */
    static final String MID = "u5f1a0e0c2d3b4a59687766554433221";

    /**
     * The plug-in Activity that every call goes through for the whole test.
     */
    LGCSDKUnityPluginActivity unity;
    /**
     * Starts at 10, so call's ids, 11 and up, never clash with the "3" used for the login or the
     * "2" used for listener callbacks.
     */
    private int serviceId = 10;

    @Before
    public void logInWithLine() throws Exception {
        // Every route set is reset before the Activity starts, so no state from an earlier test
        // reaches the login.
        AuthRoutes.reset();
        RankingRoutes.reset();
        PresentRoutes.reset();
        PushRoutes.reset();
        ApiClient.clearFriends();
        unity = Harness.startUnity().get();
        // The login goes under serviceId "3", with isLine true.
        unity.callSDK("3", "Game", "OnResult", "3", "loginWithoutView", "{\"isLine\":true}");
        // Blocks until the login reaches Unity, so every test starts logged in.
        event("onGameStart");
    }

    @After
    public void dispose() {
        Harness.resetCore();
    }

    /** Calls the API as Unity does; returns its answer {"serviceId","status","registTime","RstMsg"}. */
    JSONObject call(final String api, String request) throws Exception {
        // Pre-incremented, so each call gets an id not used before.
        final String id = String.valueOf(++serviceId);
        // Replies already under the API's name are counted first, so an earlier channel answer is
        // not taken for this one.
        final int before = answers(api).size();
        unity.callSDK(id, "Game", "OnResult", id, api, request);
        // channel APIs answer with the API's name as serviceId
        assertTrue(api + " answered", Harness.waitFor(() -> answers(id).size() + answers(api).size() > before));
        // Replies under the numeric id are preferred; otherwise the channel API's reply under its
        // name is used. The newest one is returned.
        List<JSONObject> got = answers(id).isEmpty() ? answers(api) : answers(id);
        return got.get(got.size() - 1);
    }

    /** What Unity received with this serviceId, in order (the lines printed whole so far). */
    static List<JSONObject> answers(String serviceId) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String line : Harness.unity().split("\n")) {
            // Each line is expected to have four space-separated fields, with the JSON in the
            // last. The limit of 4 keeps spaces inside the JSON intact.
            String[] parts = line.split(" ", 4);
            try {
                JSONObject message = new JSONObject(parts[3]);
                // The ids are compared as text, so a numeric serviceId matches its string form.
                if (serviceId.equals(String.valueOf(message.get("serviceId")))) {
                    out.add(message);
                }
            } catch (JSONException | ArrayIndexOutOfBoundsException stillPrinting) {
                // the line's end is not printed yet
            }
        }
        return out;
    }

    /** Waits for the LGCoreListener callback at the addListener object; returns its rstData. */
    static JSONObject event(final String callback) throws Exception {
        // The raw text is waited for first, so parsing starts only once the callback has been
        // printed.
        String text = "\"callback\":\"" + callback + "\"";
        assertTrue(callback + " reached Unity", Harness.waitForUnity(text));
        JSONObject last = null;
        // Listener callbacks come under serviceId "2". The last match wins, so a repeated callback
        // returns its newest rstData.
        for (JSONObject m : answers("2")) {
            if (m.get("RstMsg") instanceof JSONObject && callback.equals(m.getJSONObject("RstMsg").optString("callback"))) {
                last = m.getJSONObject("RstMsg").getJSONObject("rstData");
            }
        }
        return last;
    }
}
