/*
 * Stand-in for the game server's present API (Present/1.0/...): a present to the sender or to a
 * player (AuthRoutes' game users) stays pending for its receiver until accepted; pending count,
 * pending list and present metadata follow from it.
 * Kept in memory; answers in the status/data form of RankingRoutes.ok.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PresentRoutes implements GameServer.Route {
    private static final String DEFAULT_META = "{\"contentId\":\"gift\",\"sourceType\":\"item\","
            + "\"duplicateMinimumIntervalMinutes\":0,\"valid\":true,"
            + "\"sourceData\":{\"itemId\":\"coin\",\"amount\":\"10\"},\"text\":{\"en\":\"A gift\"}}";
    /** contentId -> meta object. */
    private static final Map<String, JsonObject> metas = new LinkedHashMap<String, JsonObject>();
    /** Pending presents, oldest first; each {presentId, contentId, sender, receiver, sentTime}. */
    private static final List<JsonObject> pending = new ArrayList<JsonObject>();
    private static int nextId = 1;

    static {
        reset();
    }

    /** Test hook: adds or replaces the metadata of one content id (a JSON object with contentId). */
    public static synchronized void putMeta(String metaJson) {
        JsonObject meta = JsonParser.parseString(metaJson).getAsJsonObject();
        metas.put(meta.get("contentId").getAsString(), meta);
    }

    /** Test hook: forgets every present and restores the default metadata ("gift"). */
    public static synchronized void reset() {
        pending.clear();
        metas.clear();
        putMeta(DEFAULT_META);
    }

    @Override
    public GameServer.Reply handle(GameServer server, GameServer.Request request) {
        if (!request.path.startsWith("/Present/1.0/")) {
            return null;
        }
        String api = request.path.substring("/Present/1.0/".length());
        JsonObject body = RankingRoutes.body(request);
        synchronized (PresentRoutes.class) {
            if (api.startsWith("metadata/")) {
                String contentId = api.substring("metadata/".length());
                JsonArray out = new JsonArray();
                for (JsonObject meta : metas.values()) {
                    if ("@all".equals(contentId) || meta.get("contentId").getAsString().equals(contentId)) {
                        out.add(meta);
                    }
                }
                return RankingRoutes.ok(out);
            }
            String mid = RankingRoutes.userOf(request);
            if (mid == null) {
                return RankingRoutes.fail(401, "unknown user");
            }
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject p : pending) {
                if (p.get("receiver").getAsString().equals(mid)) {
                    mine.add(p);
                }
            }
            if ("pending/count".equals(api)) {
                JsonObject out = new JsonObject();
                out.addProperty("count", mine.size());
                return RankingRoutes.ok(out);
            }
            if ("pending/list".equals(api)) {
                int start = RankingRoutes.num(body, 0, "startIdx");
                int count = RankingRoutes.num(body, 10, "count");
                JsonArray list = new JsonArray();
                for (int i = start; i < mine.size() && list.size() < count; i++) {
                    list.add(mine.get(i));
                }
                JsonObject out = new JsonObject();
                out.addProperty("totalCount", mine.size());
                out.add("presents", list);
                return RankingRoutes.ok(out);
            }
            if ("send".equals(api)) {
                String contentId = RankingRoutes.str(body, "contentId");
                String toUser = RankingRoutes.str(body, "toUser");
                if (!metas.containsKey(contentId) || (!mid.equals(toUser) && !AuthRoutes.isGameUser(toUser))) {
                    return RankingRoutes.fail(400, "unknown content or receiver");
                }
                JsonObject p = new JsonObject();
                p.addProperty("presentId", "p" + nextId++);
                p.addProperty("contentId", contentId);
                p.addProperty("sender", mid);
                p.addProperty("receiver", toUser);
                p.addProperty("sentTime", System.currentTimeMillis());
                pending.add(p);
                return RankingRoutes.ok(p.get("presentId").getAsString());
            }
            if ("accept".equals(api)) {
                String presentId = RankingRoutes.str(body, "presentId");
                for (JsonObject p : mine) {
                    if (p.get("presentId").getAsString().equals(presentId)) {
                        pending.remove(p);
                        return RankingRoutes.ok(p.get("contentId").getAsString());
                    }
                }
                return RankingRoutes.fail(404, "no such pending present");
            }
        }
        return null;
    }
}
