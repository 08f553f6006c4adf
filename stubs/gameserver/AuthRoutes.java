/*
 * Stand-in for the game server's auth gateway: login verify (a game token for the account in the
 * request), /Merge (runs the sub-requests it carries and answers each under its path), the LINE
 * channel gateway paths (profile, friends, same-channel friends) over a small in-memory social
 * graph, and the terms page. It keeps the game tokens verify has issued, which a merge checks.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.linecorp.game.commons.android.AES128;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AuthRoutes implements GameServer.Route {
    private static final String VERIFY_PATH = "/Verify/login/verify";
    private static final String MERGE_PATH = "/Merge";
    private static final String PROFILE_PATH = "/Chgw/v1/profile";
    private static final String FRIENDS_PATH = "/Chgw/v1/friends";
    private static final String CHANNEL_FRIENDS_PATH = "/Chgw/v1/friends/channel";
    private static final String TERMS_PATH = "/terms";

    /** Game token -> mid, for every token verify has issued. */
    private static final Map<String, String> gameTokens = new ConcurrentHashMap<String, String>();
    /** Access token -> mid, as verify has seen them; identifies X-Line-ChannelToken. */
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
    /** mid -> friends' mids, in the order they were added. */
    private static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    /** mids that use this game (verified once, a guest account, or added by a test). */
    private static final Set<String> gameUsers = new LinkedHashSet<String>();

    /** The account a game token was issued for, or null. */
    private static String midOfGameToken(String gameToken) {
        return gameToken == null ? null : gameTokens.get(gameToken);
    }

    /** Test hook: makes two users friends of each other. */
    public static synchronized void addFriend(String mid, String friendMid) {
        friendsOf(mid).add(friendMid);
        friendsOf(friendMid).add(mid);
    }

    /** Test hook: marks a user as a player of this game (verify does it too). */
    public static synchronized void addGameUser(String mid) {
        gameUsers.add(mid);
    }

    /** Whether the user is a player of this game. */
    static synchronized boolean isGameUser(String mid) {
        return gameUsers.contains(mid);
    }

    /** Test hook: forgets tokens, friends and players. */
    public static synchronized void reset() {
        gameTokens.clear();
        accessTokens.clear();
        friends.clear();
        gameUsers.clear();
    }

    @Override
    public GameServer.Reply handle(GameServer server, GameServer.Request request) {
        if (VERIFY_PATH.equals(request.path)) {
            return verify(request);
        }
        if (MERGE_PATH.equals(request.path)) {
            return merge(server, request);
        }
        if (PROFILE_PATH.equals(request.path) || FRIENDS_PATH.equals(request.path)
                || CHANNEL_FRIENDS_PATH.equals(request.path)) {
            return channel(request);
        }
        if (TERMS_PATH.equals(request.path)) {
            GameServer.Reply reply = new GameServer.Reply(200, "<!DOCTYPE html><html><head>"
                    + "<meta charset=\"utf-8\"><title>Terms of Use</title></head><body>"
                    + "<h1>Terms of Use</h1><p>By playing this game you agree to these terms. "
                    + "Tap Agree below to continue, or Cancel to go back.</p></body></html>");
            reply.headers.put("Content-Type", "text/html; charset=utf-8");
            return reply;
        }
        return null;
    }

    /**
     * Body {txid, appId, countryCode, acceptLanguage, reqStr}: reqStr is the hex of AES
     * ("AES", key AES128.generate16ByteKey(appId)) over "mid,accessToken". Any mid with a
     * non-empty access token gets a new game token, in the data and in the gameToken header.
     */
    private static GameServer.Reply verify(GameServer.Request request) {
        String[] account = null;
        try {
            JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
            String appId = body.has("appId") ? body.get("appId").getAsString() : request.headers.get("x-lgserver-appid");
            account = decrypt(appId, body.get("reqStr").getAsString()).split(",", 2);
        } catch (Exception e) {
            account = null;
        }
        if (account == null || account.length != 2 || account[0].isEmpty() || account[1].isEmpty()) {
            return status(200, 401, "unknown account");
        }
        String token = "gt-" + UUID.randomUUID();
        gameTokens.put(token, account[0]);
        accessTokens.put(account[1], account[0]);
        addGameUser(account[0]);
        JsonObject data = new JsonObject();
        data.addProperty("gameToken", token);
        GameServer.Reply reply = ok(data);
        reply.headers.put("gameToken", token);
        return reply;
    }

    private static String decrypt(String appId, String hex) throws Exception {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES128.generate16ByteKey(appId).getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(in), "UTF-8");
    }

    /**
     * Body {"<path>": {"body","headers","queries"}, ...}. A verify runs first; the others
     * run as the account of its new token, or of the X-LGApp-GameToken header (403 when that is
     * unknown). Each sub-request gets the headers x-lgapp-gametoken and x-lgserver-usermemberid.
     * Answer {"<path>": {"code": <status>, "data": <the sub-reply's JSON body>}, ...}.
     */
    private static GameServer.Reply merge(GameServer server, GameServer.Request request) {
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject out = new JsonObject();
        String token = request.headers.get("x-lgapp-gametoken");
        String verifiedToken = null;
        if (body.has(VERIFY_PATH)) {
            GameServer.Reply reply = server.dispatch(subRequest(VERIFY_PATH, body.getAsJsonObject(VERIFY_PATH), null, null));
            out.add(VERIFY_PATH, wrap(reply));
            verifiedToken = reply.headers.get("gameToken");
            if (verifiedToken != null) {
                token = verifiedToken;
            }
        }
        String mid = midOfGameToken(token);
        if (mid == null) {
            return status(403, 403, "invalid game token");
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!VERIFY_PATH.equals(e.getKey())) {
                out.add(e.getKey(), wrap(server.dispatch(subRequest(e.getKey(), e.getValue().getAsJsonObject(), token, mid))));
            }
        }
        GameServer.Reply reply = new GameServer.Reply(200, out.toString());
        if (verifiedToken != null) {
            reply.headers.put("gameToken", verifiedToken);
        }
        return reply;
    }

    private static GameServer.Request subRequest(String path, JsonObject sub, String token, String mid) {
        Map<String, String> headers = new HashMap<String, String>();
        if (sub.has("headers") && sub.get("headers").isJsonObject()) {
            for (Map.Entry<String, JsonElement> h : sub.getAsJsonObject("headers").entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().getAsString());
            }
        }
        if (token != null) {
            headers.put("x-lgapp-gametoken", token);
            headers.put("x-lgserver-usermemberid", mid);
        }
        String queries = sub.has("queries") && !sub.get("queries").isJsonNull() ? sub.get("queries").getAsString() : "";
        String subBody = sub.has("body") && !sub.get("body").isJsonNull() ? sub.get("body").toString() : "";
        return new GameServer.Request(path,
                GameServer.parseQuery(queries.startsWith("?") ? queries.substring(1) : queries), headers, subBody);
    }

    private static JsonObject wrap(GameServer.Reply reply) {
        JsonObject o = new JsonObject();
        o.addProperty("code", reply.status);
        JsonElement data;
        try {
            data = reply.body == null || reply.body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(reply.body);
        } catch (RuntimeException e) {
            data = new JsonPrimitive(reply.body);
        }
        o.add("data", data);
        return o;
    }

    /**
     * The channel user is the owner of the X-Line-ChannelToken access token (known from verify),
     * else the x-lgserver-usermemberid a merge hands on. Profile {mid, displayName, pictureUrl,
     * statusMessage}; friends {count, total, start, display, contacts: [profile...]}, paged by
     * the query's start (1-based) and display.
     */
    private static synchronized GameServer.Reply channel(GameServer.Request request) {
        String channelToken = request.headers.get("x-line-channeltoken");
        String mid = channelToken == null ? null : accessTokens.get(channelToken);
        if (mid == null) {
            mid = request.headers.get("x-lgserver-usermemberid");
        }
        if (mid == null || mid.isEmpty()) {
            return status(401, 401, "unknown access token");
        }
        if (PROFILE_PATH.equals(request.path)) {
            return new GameServer.Reply(200, profileOf(mid).toString());
        }
        List<String> all = new ArrayList<String>();
        for (String f : friendsOf(mid)) {
            if (FRIENDS_PATH.equals(request.path) || gameUsers.contains(f)) {
                all.add(f);
            }
        }
        int start = Math.max(intParam(request, "start", 1), 1);
        int display = intParam(request, "display", 100);
        JsonArray contacts = new JsonArray();
        for (int i = start - 1; i < all.size() && contacts.size() < display; i++) {
            contacts.add(profileOf(all.get(i)));
        }
        JsonObject list = new JsonObject();
        list.addProperty("count", contacts.size());
        list.addProperty("total", all.size());
        list.addProperty("start", start);
        list.addProperty("display", display);
        list.add("contacts", contacts);
        return new GameServer.Reply(200, list.toString());
    }

    /** A user's profile: the mid stands in for the display name. */
    private static JsonObject profileOf(String mid) {
        JsonObject p = new JsonObject();
        p.addProperty("mid", mid);
        p.addProperty("displayName", mid);
        p.addProperty("pictureUrl", "");
        p.addProperty("statusMessage", "");
        return p;
    }

    private static Set<String> friendsOf(String mid) {
        Set<String> set = friends.get(mid);
        if (set == null) {
            set = new LinkedHashSet<String>();
            friends.put(mid, set);
        }
        return set;
    }

    private static int intParam(GameServer.Request request, String name, int dflt) {
        try {
            return Integer.parseInt(request.query.get(name));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static GameServer.Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 0);
        o.addProperty("statusMessage", "");
        o.add("data", data);
        return new GameServer.Reply(200, o.toString());
    }

    private static GameServer.Reply status(int httpStatus, int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusMessage", message);
        return new GameServer.Reply(httpStatus, o.toString());
    }
}
