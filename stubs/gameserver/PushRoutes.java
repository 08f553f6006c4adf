/*
 * Stand-in for the push server's device registration (/Push/1.0/register): keeps each
 * registration ({deviceId, mid, pushType}) in memory, the latest per device.
 */
package gameserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushRoutes implements GameServer.Route {
    /** deviceId -> registration. */
    private static final Map<String, Map<String, String>> registrations = new LinkedHashMap<String, Map<String, String>>();

    /** Test hook: the registrations kept, oldest device first. */
    public static synchronized List<Map<String, String>> registrations() {
        return new ArrayList<Map<String, String>>(registrations.values());
    }

    /** Test hook: forgets every registration. */
    public static synchronized void reset() {
        registrations.clear();
    }

    @Override
    public GameServer.Reply handle(GameServer server, GameServer.Request request) {
        if (!"/Push/1.0/register".equals(request.path)) {
            return null;
        }
        JsonObject body = RankingRoutes.body(request);
        String deviceId = RankingRoutes.str(body, "deviceId");
        if (deviceId == null) {
            return RankingRoutes.fail(400, "no deviceId");
        }
        Map<String, String> reg = new LinkedHashMap<String, String>();
        reg.put("deviceId", deviceId);
        reg.put("mid", RankingRoutes.str(body, "mid"));
        reg.put("pushType", RankingRoutes.str(body, "pushType"));
        synchronized (PushRoutes.class) {
            registrations.put(deviceId, reg);
        }
        return RankingRoutes.ok("");
    }
}
