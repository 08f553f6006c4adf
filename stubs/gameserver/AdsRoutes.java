/*
 * Stand-in for the ads SDK's server (LineAdsSdk's ad server): the valid check, install and action
 * reports the SDK posts as form data, and the offer-wall page, whose JavaScript calls the bridge
 * that Offerwall exposes as "LAS". Reports are kept in memory.
 */
package gameserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdsRoutes implements GameServer.Route {
    private static final List<Map<String, String>> installs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static final List<Map<String, String>> actions = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Offers on the wall: package, title, link. */
    private static final String[][] OFFERS = {
        {"com.example.puzzle", "Puzzle Land", "market://details?id=com.example.puzzle"},
        {"com.example.racer", "Street Racer", "market://details?id=com.example.racer"},
    };

    /** Install reports received, each the form the SDK posted. */
    public static List<Map<String, String>> getInstalls() {
        return new ArrayList<Map<String, String>>(installs);
    }

    /** Action reports received, each the form the SDK posted. */
    public static List<Map<String, String>> getActions() {
        return new ArrayList<Map<String, String>>(actions);
    }

    @Override
    public GameServer.Reply handle(GameServer server, GameServer.Request request) {
        if (!request.path.startsWith("/ads/")) {
            return null;
        }
        Map<String, String> form = GameServer.parseQuery(request.body);
        boolean signed = isSet(form.get("securitykey")) && isSet(form.get("applicationid")) && isSet(form.get("userid"));
        if (request.path.equals("/ads/valid")) {
            return new GameServer.Reply(200, "{\"valid\":" + (signed && isSet(form.get("publisherid"))) + "}");
        }
        if (request.path.equals("/ads/install") || request.path.equals("/ads/action")) {
            if (!signed) {
                return new GameServer.Reply(400, "{\"result\":false}");
            }
            (request.path.equals("/ads/install") ? installs : actions).add(form);
            return new GameServer.Reply(200, "{\"result\":true}");
        }
        if (request.path.equals("/ads/offerwall")) {
            GameServer.Reply reply = new GameServer.Reply(200, page(String.valueOf(form.get("publisherid"))));
            reply.headers.put("Content-Type", "text/html; charset=utf-8");
            return reply;
        }
        return null;
    }

    private static boolean isSet(String s) {
        return s != null && !s.isEmpty();
    }

    /** The offer wall: lists the offers, marks installed ones (asked through LAS), opens a link on a tap. */
    private static String page(String publisherId) {
        StringBuilder offers = new StringBuilder("[");
        for (String[] o : OFFERS) {
            offers.append(offers.length() > 1 ? "," : "").append("{\"package\":\"").append(o[0])
                    .append("\",\"title\":\"").append(o[1]).append("\",\"url\":\"").append(o[2]).append("\"}");
        }
        offers.append("]");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Offer wall</title></head><body>\n"
                + "<h3>Offers for " + publisherId.replaceAll("[^A-Za-z0-9_.-]", "") + "</h3><ul id=\"offers\"></ul>\n"
                + "<button onclick=\"LAS.closeOfferwall('close')\">Close</button>\n"
                + "<script>\n"
                + "var offers = " + offers + ";\n"
                + "function showOffers(json) {\n"
                + "  var installed = JSON.parse(json), list = document.getElementById('offers');\n"
                + "  offers.forEach(function (o) {\n"
                + "    var li = document.createElement('li');\n"
                + "    li.textContent = o.title + (installed[o.package] == 'true' ? ' (installed)' : '');\n"
                + "    li.onclick = function () { LAS.openBrowser(o.url); };\n"
                + "    list.appendChild(li);\n"
                + "  });\n"
                + "  LAS.setLocalStorage('offersShown', String(offers.length));\n"
                + "}\n"
                + "function failed(msg) { LAS.log('offer wall error: ' + msg); }\n"
                + "LAS.getInstallStatus(JSON.stringify(offers.map(function (o) { return o.package; })), 'showOffers', 'failed');\n"
                + "</script></body></html>\n";
    }
}
