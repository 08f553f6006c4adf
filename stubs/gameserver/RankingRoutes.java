/*
 * Stand-in for the game server's ranking API (Ranking/rankingv2/...): scores kept in memory per
 * factor and user, read back, sorted and paged, and a previous ranking for the last closed
 * period. Answers {"statusCode":0,"statusMessage":"","data":...}, the form the ranking core and
 * the merge parser read. Also holds the user lookup and answer helpers the present and push
 * stand-ins share.
 */
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankingRoutes implements GameServer.Route {
    static final Gson gson = new Gson();

    /** factorType -> (mid -> score), current period. */
    private static final Map<Integer, Map<String, Long>> scores = new HashMap<Integer, Map<String, Long>>();
    /** factorType -> (mid -> score), the period closed by the last endPeriod. */
    private static final Map<Integer, Map<String, Long>> prevScores = new HashMap<Integer, Map<String, Long>>();
    private static final String DEFAULT_META = "[{\"factorType\":1,\"name\":\"Score\"}]";
    private static String meta = DEFAULT_META;

    /** Test hook: closes the period; the current scores become the previous ranking. */
    public static synchronized void endPeriod() {
        prevScores.clear();
        prevScores.putAll(scores);
        scores.clear();
    }

    /** Test hook: replaces the meta info, a JSON array of {factorType,name}. */
    public static synchronized void setMeta(String jsonArray) {
        meta = jsonArray;
    }

    /** Test hook: forgets every score and restores the default meta info. */
    public static synchronized void reset() {
        scores.clear();
        prevScores.clear();
        meta = DEFAULT_META;
    }

    @Override
    public GameServer.Reply handle(GameServer server, GameServer.Request request) {
        if (!request.path.startsWith("/Ranking/rankingv2/")) {
            return null;
        }
        String api = request.path.substring("/Ranking/rankingv2/".length());
        JsonObject body = body(request);
        synchronized (RankingRoutes.class) {
            if ("getMetaInfo".equals(api)) {
                return ok(JsonParser.parseString(meta));
            }
            if ("getScores".equals(api) || "getPrevScores".equals(api)) {
                Map<Integer, Map<String, Long>> from = "getScores".equals(api) ? scores : prevScores;
                return ok(sorted(from, num(body, 0, "factorType", "factor"),
                        num(body, 1, "start"), num(body, 10, "count", "display")));
            }
            String mid = userOf(request);
            if (mid == null) {
                return fail(401, "unknown user");
            }
            if ("setScore".equals(api)) {
                for (JsonElement e : array(body)) {
                    JsonObject s = e.getAsJsonObject();
                    factor(scores, s.get("factorType").getAsInt()).put(mid, s.get("score").getAsLong());
                }
                return ok("");
            }
            if ("getScore".equals(api)) {
                List<Integer> asked = factorTypes(body);
                JsonArray out = new JsonArray();
                for (Map.Entry<Integer, Map<String, Long>> f : scores.entrySet()) {
                    Long score = f.getValue().get(mid);
                    if (score != null && (asked.isEmpty() || asked.contains(f.getKey()))) {
                        JsonObject s = new JsonObject();
                        s.addProperty("factorType", f.getKey());
                        s.addProperty("score", score);
                        out.add(s);
                    }
                }
                return ok(out);
            }
        }
        return null;
    }

    /** Ranks the factor's scores high to low; start is the 1-based rank to begin at (0 counts as 1). */
    private static JsonArray sorted(Map<Integer, Map<String, Long>> from, int factorType, int start, int count) {
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(factor(from, factorType).entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray out = new JsonArray();
        for (int i = Math.max(start, 1) - 1; i < entries.size() && out.size() < count; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("userId", entries.get(i).getKey());
            s.addProperty("score", entries.get(i).getValue());
            s.addProperty("rank", i + 1);
            out.add(s);
        }
        return out;
    }

    private static Map<String, Long> factor(Map<Integer, Map<String, Long>> from, int factorType) {
        Map<String, Long> byUser = from.get(factorType);
        if (byUser == null) {
            byUser = new LinkedHashMap<String, Long>();
            from.put(factorType, byUser);
        }
        return byUser;
    }

    /** Factor types named in the body's first array, as numbers or as {"factorType":...}. */
    private static List<Integer> factorTypes(JsonObject body) {
        List<Integer> out = new ArrayList<Integer>();
        for (JsonElement e : array(body)) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("factorType").getAsInt() : e.getAsInt());
        }
        return out;
    }

    private static JsonArray array(JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonArray()) {
                return e.getValue().getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    // ---- shared by the ranking, present and push stand-ins ----

    /** The request's JSON body, or its query, as an object. */
    static JsonObject body(GameServer.Request request) {
        JsonObject body = request.body == null || request.body.trim().isEmpty()
                ? new JsonObject() : JsonParser.parseString(request.body).getAsJsonObject();
        for (Map.Entry<String, String> q : request.query.entrySet()) {
            body.addProperty(q.getKey(), q.getValue());
        }
        return body;
    }

    /** The calling user: the X-LGServer-UserMemberId header (the merge route sets it too), or null. */
    static String userOf(GameServer.Request request) {
        String mid = request.headers.get("x-lgserver-usermemberid");
        return mid == null || mid.isEmpty() ? null : mid;
    }

    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                return o.get(k).getAsString();
            }
        }
        return null;
    }

    static int num(JsonObject o, int dflt, String... keys) {
        String s = str(o, keys);
        return s == null ? dflt : Integer.parseInt(s);
    }

    static GameServer.Reply ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 0);
        o.addProperty("statusMessage", "");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return new GameServer.Reply(200, o.toString());
    }

    static GameServer.Reply fail(int statusCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusMessage", message);
        return new GameServer.Reply(200, o.toString());
    }
}
