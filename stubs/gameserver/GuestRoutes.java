/*
 * Stand-in for the game's guest-account server: POST /guest/login issues a guest account (mid
 * starting with "t", access token, refresh token, expiry) or, given the mid and refresh token of a
 * known account, renews that account's access token. Accounts are kept in memory. Answers
 * {"statusCode":0,"statusMessage":"","data":{"mid","accessToken","refreshToken","expiresDate"}},
 * the form GuestLoginCore reads.
 */
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class GuestRoutes implements GameServer.Route {
    private static final String LOGIN_PATH = "/guest/login";

    /** mid -> account (mid, accessToken, refreshToken, expiresDate). */
    private static final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();

    @Override
    public GameServer.Reply handle(GameServer server, GameServer.Request request) {
        if (!LOGIN_PATH.equals(request.path)) {
            return null;
        }
        JsonObject req;
        try {
            JsonElement parsed = JsonParser.parseString(request.body);
            req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new GameServer.Reply(400, "{\"statusCode\":400,\"statusMessage\":\"bad request body\"}");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", 0);
        answer.addProperty("statusMessage", "");
        answer.add("data", login(string(req, "mid"), string(req, "refreshToken")));
        return new GameServer.Reply(200, answer.toString());
    }

    private static synchronized JsonObject login(String mid, String refreshToken) {
        JsonObject account = accounts.get(mid);
        if (account == null || !account.get("refreshToken").getAsString().equals(refreshToken)) {
            account = new JsonObject();
            account.addProperty("mid", "t" + UUID.randomUUID().toString().replace("-", ""));
            account.addProperty("refreshToken", "guest-rt-" + UUID.randomUUID());
            accounts.put(account.get("mid").getAsString(), account);
        }
        AuthRoutes.addGameUser(account.get("mid").getAsString());
        account.addProperty("accessToken", "guest-at-" + UUID.randomUUID());
        account.addProperty("expiresDate", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        return account.deepCopy();
    }

    private static String string(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return (e == null || e.isJsonNull()) ? "" : e.getAsString();
    }
}
