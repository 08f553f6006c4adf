/*
 * Runs the merge requests and the channel API through Unity's callSDK after the LINE login in
 * UnityLineSession. getUserDefaultInfo includes a verify step, and the gameToken that step returns
 * becomes what getGameToken answers. getAggregatedInfo sends no verify, and doVerify renews the
 * token. AuthRoutes holds the friends, game users and tokens the server side answers from, while
 * ApiClient holds the LINE friends and the sent messages. answers counts Unity's replies per
 * serviceId, to show that each merge answers exactly once, even when its HTTP wait is cut to 1 ms.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.lgcore.enums.LGSocialGraphStatus;
import com.linecorp.lgcore.listener.LGChannelAPIListener;
import com.linecorp.lgcore.model.LGGetFriendsRequestModel;

import gameserver.AuthRoutes;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.model.Profile;

import org.json.JSONObject;
import org.junit.Test;

/** User default info, aggregated info, verify and the game token (merge requests), and the channel API. */
public class MergeAndChannelJobsTest extends UnityLineSession {

    /**
     * Reads the mid of the i-th "contacts" entry, the shape shared by every friend list checked
     * here.
     */
    private static String friendMid(JSONObject friends, int i) throws Exception {
        return friends.getJSONArray("contacts").getJSONObject(i).getString("mid");
    }

    @Test
    public void mergeRequestsAnswerUnityOnceOnTheVerifiedGameToken() throws Exception {
        // uPal is both a friend of MID and a game user, so it shows up in getFriends and in
        // getChannelFriends.
        AuthRoutes.addFriend(MID, "uPal");
        AuthRoutes.addGameUser("uPal");
        // The verifyToken delivered with the login's onGameStart is what getUserDefaultInfo must
        // echo for verify to be sent.
        String verifyToken = event("onGameStart").getString("verifyToken");
        assertEquals("no verify yet", "", call("getGameToken", "{}").get("RstMsg"));

        JSONObject infoAnswer = call("getUserDefaultInfo", "{\"txid\":\"d1\",\"verifyToken\":\"" + verifyToken
                + "\",\"start\":1,\"display\":10,\"factor\":1,\"contentId\":\"gift\"}");
        // RstMsg is {error, data}. An error code of 0 is expected for a merge that succeeded.
        JSONObject info = infoAnswer.getJSONObject("RstMsg");
        assertEquals(0, info.getJSONObject("error").getInt("code"));
        JSONObject data = info.getJSONObject("data");
        // The token sits under data.verify.data.gameToken and, as the next assertion checks,
        // becomes what getGameToken returns.
        String token = data.getJSONObject("verify").getJSONObject("data").getString("gameToken");
        assertEquals("uPal", friendMid(data.getJSONObject("getFriends"), 0));
        assertEquals("uPal", friendMid(data.getJSONObject("getChannelFriends"), 0));
        assertEquals("gift", data.getJSONArray("getPresentMeta").getJSONObject(0).getString("contentId"));
        assertEquals(token, call("getGameToken", "{}").get("RstMsg"));

        JSONObject aggAnswer = call("getAggregatedInfo", "{\"txid\":\"d2\",\"start\":1,\"display\":10,"
                + "\"aggregateCommandOption\":\"friends,presentPendingCount\"}");
        JSONObject agg = aggAnswer.getJSONObject("RstMsg");
        assertEquals(0, agg.getJSONObject("error").getInt("code"));
        assertEquals("uPal", friendMid(agg.getJSONObject("data").getJSONObject("getFriends"), 0));
        // getAggregatedInfo sends no verify, so its data has no "verify" key.
        assertFalse(agg.getJSONObject("data").has("verify"));

        // a merge that answers after the short wait, with nothing cached, answers once, when it comes
        HttpClient.setAsyncWaitTimeout(1, TimeUnit.MILLISECONDS);
        // The finally restores the 10 second wait, so the short wait cannot leak into later calls
        // or tests.
        try {
            JSONObject late = call("doVerify", "{}");
            // The late merge still verified: it yields a new token, different from the first.
            assertNotEquals(token, late.get("RstMsg"));
            assertEquals(late.get("RstMsg"), call("getGameToken", "{}").get("RstMsg"));
            // Only one reply under this serviceId, even though the 1 ms wait expired before the
            // answer came.
            assertEquals(1, answers(late.get("serviceId").toString()).size());
        } finally {
            HttpClient.setAsyncWaitTimeout(10000, TimeUnit.MILLISECONDS);
        }

        // An ordinary doVerify also renews the stored token.
        String renewed = (String) call("doVerify", "{}").get("RstMsg");
        assertNotEquals(token, renewed);
        assertEquals(renewed, call("getGameToken", "{}").get("RstMsg"));
        // a merge that answers in time also calls back: Unity gets one answer per call
        assertEquals(1, answers(infoAnswer.get("serviceId").toString()).size());
        assertEquals(1, answers(aggAnswer.get("serviceId").toString()).size());
    }

    @Test
    public void mergeWithoutAValidGameTokenAnswersAnError() throws Exception {
        // a verifyToken other than the stored one leaves verify out; with no game token the
        // merge is not sent (invalid parameter)
        JSONObject none = call("getUserDefaultInfo", "{\"txid\":\"e1\",\"verifyToken\":\"other\","
                + "\"start\":1,\"display\":10,\"factor\":1,\"contentId\":\"\"}").getJSONObject("RstMsg");
        // 131088 is the invalid-parameter error the comment above describes.
        assertEquals(131088, none.getJSONObject("error").getInt("code"));
        // The failed merge stored no game token.
        assertEquals("", call("getGameToken", "{}").get("RstMsg"));

        // a token the server no longer knows: 403, reported as an expired token, without data
        call("doVerify", "{}");
        // Resetting the routes makes the server forget the token doVerify just stored, so the next
        // merge is answered with 403.
        AuthRoutes.reset();
        JSONObject expired = call("getAggregatedInfo", "{\"txid\":\"e2\",\"start\":1,\"display\":10,"
                + "\"aggregateCommandOption\":\"friends\"}").getJSONObject("RstMsg");
        assertEquals(131584, expired.getJSONObject("error").getInt("code"));
        // On expiry, data is present but empty rather than missing.
        assertEquals(0, expired.getJSONObject("data").length());
    }

    @Test
    public void channelApisAnswerFromTheLineSocialGraph() throws Exception {
        // The boolean decides game-friend membership: Ann (true) appears in getMyGameFriends and
        // Bob (false) does not.
        ApiClient.addFriend(new Profile("uAnn", "Ann", "", ""), true);
        ApiClient.addFriend(new Profile("uBob", "Bob", "", ""), false);

        JSONObject me = call("getMyProfile", "{}");
        assertEquals(0, me.getInt("status"));
        assertEquals(MID, me.getJSONObject("RstMsg").getString("mid"));

        // start is 1-based. Start 2 with display 1 returns the second friend, uBob, while total
        // still counts both.
        JSONObject friends = call("getMyFriends", "{\"start\":2,\"display\":1}").getJSONObject("RstMsg");
        assertEquals(2, friends.getInt("total"));
        assertEquals("uBob", friendMid(friends, 0));
        JSONObject gameFriends = call("getMyGameFriends", "{\"start\":1,\"display\":10}").getJSONObject("RstMsg");
        assertEquals(1, gameFriends.getInt("total"));
        assertEquals("uAnn", friendMid(gameFriends, 0));
        // what a call returns at once is the cached copy of that page only
        LGChannelAPIListener ignore = (LGChannelAPIListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LGChannelAPIListener.class}, (proxy, method, args) -> null);
        Gson gson = new Gson();
        // The page start 1, display 1 was never requested before, so nothing is cached and null is
        // returned.
        assertNull(LGCore.getInstance().getMyFriends(gson.fromJson("{\"start\":1,\"display\":1}",
                LGGetFriendsRequestModel.class), ignore));
        // Only the start-1 page of game friends was cached above, so start 2 also gives null.
        assertNull(LGCore.getInstance().getMyGameFriends(gson.fromJson("{\"start\":2,\"display\":10}",
                LGGetFriendsRequestModel.class), ignore));

        // userIds, msg and the other fields are JSON encoded as strings inside the request JSON.
        // %s takes the recipient's mid.
        String message = "{\"userIds\":\"[\\\"%s\\\"]\",\"templateId\":\"invite\",\"msg\":\"{\\\"name\\\":\\\"Me\\\"}\","
                + "\"subMsg\":\"{}\",\"altMsg\":\"{}\",\"linkMsg\":\"{}\"}";
        assertEquals(0, call("sendMessage", String.format(message, "uAnn")).getInt("status"));
        // The last entry of ApiClient's sent list is the message just sent.
        ApiClient.SentMessage sent = ApiClient.sentMessages().get(ApiClient.sentMessages().size() - 1);
        assertEquals("[uAnn] invite {name=Me}", sent.mids + " " + sent.templateId + " " + sent.text);
        // A mid that is not among the added friends makes sendMessage answer with the SERVER_ERROR
        // status.
        assertEquals(LGSocialGraphStatus.SERVER_ERROR.getCode(),
                call("sendMessage", String.format(message, "uStranger")).getInt("status"));
    }
}
