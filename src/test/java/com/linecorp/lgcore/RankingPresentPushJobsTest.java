/*
 * Calls the ranking, present and push APIs through Unity's callSDK after a LINE login, checking
 * RstMsg against server state seeded through RankingRoutes, PresentRoutes and PushRoutes. The push
 * message is injected by building NPushIntentService with a message Intent, and it reaches Unity
 * as an onPushNotification event.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.linecorp.LGECOLTAC.NPushIntentService;

import gameserver.PresentRoutes;
import gameserver.PushRoutes;
import gameserver.RankingRoutes;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.Harness;

/** Ranking, presents and push. */
public class RankingPresentPushJobsTest extends UnityLineSession {

    @Test
    public void myScoreRankingListsAndMeta() throws Exception {
        // The meta names factor type 1 "Stars"; getRankingMeta reads that name back at the end.
        RankingRoutes.setMeta("[{\"factorType\":1,\"name\":\"Stars\"}]");
        // inputScoreWithFactorType is a JSON array encoded as a string inside the request, giving
        // factor type 1 a score of 77.
        assertEquals(true, call("setMyScore", "{\"txid\":\"r1\","
                + "\"inputScoreWithFactorType\":\"[{\\\"factorType\\\":1,\\\"score\\\":77}]\"}").get("RstMsg"));
        JSONObject mine = call("getMyScore", "{\"txid\":\"r2\",\"listFactor\":\"[{\\\"factorType\\\":1}]\"}")
                .getJSONArray("RstMsg").getJSONObject(0);
        assertEquals(77, mine.getLong("score"));

        String list = "{\"txid\":\"r3\",\"factor\":1,\"start\":1,\"count\":10}";
        // The only score so far is MID's, so the first entry is MID at rank 1.
        JSONObject first = call("getRankingScoreList", list).getJSONArray("RstMsg").getJSONObject(0);
        assertEquals(MID, first.getString("userId"));
        assertEquals(1, first.getInt("rank"));
        // endPeriod ends the current period: the current list becomes empty, while the
        // previous-period list still holds the 77.
        RankingRoutes.endPeriod();
        assertEquals(0, call("getRankingScoreList", list).getJSONArray("RstMsg").length());
        assertEquals(77, call("getPrevRankingScoreList", list).getJSONArray("RstMsg").getJSONObject(0).getLong("score"));

        assertEquals("Stars", call("getRankingMeta", "{\"txid\":\"r4\"}").getJSONArray("RstMsg")
                .getJSONObject(0).getString("name"));
    }

    @Test
    public void aPresentToMyselfIsPendingUntilAccepted() throws Exception {
        // an empty sourceData comes as "" and reaches Unity as {}
        PresentRoutes.putMeta("{\"contentId\":\"heart\",\"sourceType\":\"item\",\"duplicateMinimumIntervalMinutes\":0,"
                + "\"valid\":true,\"sourceData\":\"\",\"text\":{\"en\":\"A heart\"}}");
        // Sending to MID, the logged-in user, is accepted and creates the one pending present
        // counted below.
        assertEquals(true, call("sendPresent", "{\"txid\":\"p1\",\"contentId\":\"heart\",\"toUser\":\"" + MID + "\"}")
                .get("RstMsg"));
        // A recipient that is not a game user makes sendPresent answer false.
        assertEquals("not a player", false, call("sendPresent",
                "{\"txid\":\"p0\",\"contentId\":\"heart\",\"toUser\":\"uStranger\"}").get("RstMsg"));
        assertEquals(1, call("getPendingCount", "{\"txid\":\"p2\"}").getJSONObject("RstMsg").getInt("count"));
        JSONObject present = call("getPendingList", "{\"txid\":\"p3\",\"startIdx\":0,\"count\":10}")
                .getJSONObject("RstMsg").getJSONArray("presents").getJSONObject(0);
        assertEquals("heart", present.getString("contentId"));

        // The presentId taken from the pending list identifies the present to accept.
        String accept = "{\"txid\":\"p4\",\"presentId\":\"" + present.getString("presentId") + "\"}";
        assertEquals(true, call("acceptPresent", accept).get("RstMsg"));
        assertEquals(0, call("getPendingCount", "{\"txid\":\"p5\"}").getJSONObject("RstMsg").getInt("count"));
        // A second accept of the same presentId answers false.
        assertEquals("accepted already", false, call("acceptPresent", accept).get("RstMsg"));

        JSONArray metas = call("getPresentMeta", "{\"txid\":\"p6\"}").getJSONArray("RstMsg");
        // The last meta in the list is the one expected to be the heart put above.
        JSONObject heart = metas.getJSONObject(metas.length() - 1);
        assertEquals("heart", heart.getString("contentId"));
        assertEquals(0, heart.getJSONObject("sourceData").length());
        assertEquals("A heart", heart.getJSONObject("text").getString("en"));
    }

    @Test
    public void pushRegistrationAndAMessageReachingUnity() throws Exception {
        // Registration reaches PushRoutes later than the call returns, hence the waitFor on its
        // list.
        call("setClientInfoToPush", "{\"deviceId\":\"device-7\"}");
        assertTrue(Harness.waitFor(() -> !PushRoutes.registrations().isEmpty()));
        Map<String, String> registration = PushRoutes.registrations().get(0);
        assertEquals("device-7", registration.get("deviceId"));
        assertEquals(MID, registration.get("mid"));

        Intent push = new Intent("com.nhn.npush.action.MESSAGE")
                .putExtra("payload", "{\"gift\":1}").putExtra("trackId", "track-9");
        // Robolectric builds and creates the service, and handleIntent feeds it the message Intent
        // directly, without going through a broadcast.
        Robolectric.buildIntentService(NPushIntentService.class, push).create().handleIntent();
        JSONObject message = event("onPushNotification");
        assertEquals("{\"gift\":1}", message.getString("payload"));
        assertEquals("track-9", message.getString("trackId"));
    }
}
