/*
 * Stand-in for the game's servers (guest accounts, login verify, merge, ranking, presents, push,
 * the ads SDK's server and the terms page): one small HTTP server on 127.0.0.1 with its state in
 * memory. It is not the real service; it answers what the project's own network code sends, in
 * the forms its parsers read.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    /** The port the shipped settings point at. */
    public static final int DEFAULT_PORT = 18765;

    /** One request, as a route sees it. Header names are lower case. */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        public Request(String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }
    }

    /** One answer: status, body and extra headers. */
    public static class Reply {
        public final int status;
        public final String body;
        public final Map<String, String> headers = new HashMap<String, String>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A group of paths; answers null for a path that is not its own. */
    public interface Route {
        Reply handle(GameServer server, Request request);
    }

    private final HttpServer http;
    private final List<Route> routes;

    private GameServer(int port) throws IOException {
        routes = Arrays.<Route>asList(new AuthRoutes(), new GuestRoutes(), new RankingRoutes(),
                new PresentRoutes(), new PushRoutes(), new AdsRoutes());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("game server stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    /** Runs a request through the routes; the merge route uses it for its sub-requests. */
    public Reply dispatch(Request request) {
        for (Route route : routes) {
            Reply reply = route.handle(this, request);
            if (reply != null) {
                return reply;
            }
        }
        return new Reply(404, "{\"statusCode\":404,\"statusMessage\":\"not found\"}");
    }

    private void exchange(HttpExchange ex) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        Reply reply;
        try {
            reply = dispatch(new Request(ex.getRequestURI().getPath(),
                    parseQuery(ex.getRequestURI().getRawQuery()), headers, read(ex.getRequestBody())));
        } catch (RuntimeException e) {
            reply = new Reply(500, "{\"statusCode\":500,\"statusMessage\":\"" + e + "\"}");
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (!reply.headers.containsKey("Content-Type")) {
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(reply.status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Splits a query or form string (a=b&c=d) into a map. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
