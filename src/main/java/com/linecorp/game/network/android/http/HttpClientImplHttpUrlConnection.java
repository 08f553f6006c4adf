/*
 * Implements IHttpClientImpl with HttpURLConnection and holds the helpers both clients share: the
 * pool factory, prepare, buildUrl and the header map. send fills a Call with prepare and submits
 * it, so the caller gets a Future at once while the request runs on a pool thread. The Call builds
 * the URL, sends headers and an optional body, and reads the reply into a Response. A connect or
 * read timeout becomes a Response carrying Constants.HTTP_TIMEOUT.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests over HttpURLConnection, each on a thread of this client's own pool.
 */
class HttpClientImplHttpUrlConnection implements IHttpClientImpl {
    private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();

    private final ExecutorService executor = newExecutor();

    /** Daemon threads, so a pending request never keeps the process alive. */
    static ExecutorService newExecutor() {
        // A cached pool creates threads on demand, reuses idle ones and lets them go after a
        // minute, so a burst of requests never waits for a free thread.
        return Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "lg-http");
                t.setDaemon(true);
                return t;
            }
        });
    }

    @Override
    public Future<Response> send(String method, boolean https, String url, String txid,
                                 Map<String, String> param, Map<String, String> header, String body,
                                 long connMs, long readMs) {
        return executor.submit(prepare(new Call(), method, https, url, txid, param, header, body, connMs, readMs));
    }

    /** Fills a request of either client with what send was given. */
    static <C extends AbstractHttpClientThread<Response>> C prepare(C call, String method, boolean https, String url,
                                                                     String txid, Map<String, String> param,
                                                                     Map<String, String> header, String body,
                                                                     long connMs, long readMs) {
        // These are plain field writes made before submit; the executor's hand-off makes them
        // visible to the pool thread.
        call.reqMethod = method;
        call.isHttps = https;
        call.reqUrl = url;
        call.txid = txid;
        call.param = param;
        call.header = header;
        call.requestBody = body;
        call.connectionTimerMillis = connMs;
        call.readTimerMillis = readMs;
        return call;
    }

    /**
     * The URL as is when it has a scheme, else prefixed with http:// or https://; the
     * parameters are appended URL-encoded as a query string.
     */
    static String buildUrl(boolean https, String url, Map<String, String> param) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // When url already has a scheme, the https flag is ignored, so a url given with a scheme
        // keeps it.
        if (!url.startsWith(AbstractHttpClientThread.prefixHttp + AbstractHttpClientThread.schemeSeparater)
                && !url.startsWith(AbstractHttpClientThread.prefixHttps + AbstractHttpClientThread.schemeSeparater)) {
            sb.append(https ? AbstractHttpClientThread.prefixHttps : AbstractHttpClientThread.prefixHttp)
                    .append(AbstractHttpClientThread.schemeSeparater);
        }
        sb.append(url);
        if (param != null && !param.isEmpty()) {
            // The first separator depends on whether url already has a query. For example, url
            // "h/p?x=1" with {a:"1", b:"c d"} ends in "h/p?x=1&a=1&b=c+d".
            char sep = url.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, String> e : param.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
        }
        return sb.toString();
    }

    /** Header names are compared without regard to case, as HTTP defines them. */
    static Map<String, List<String>> newHeaderMap() {
        // A TreeMap with CASE_INSENSITIVE_ORDER finds "content-type" under "Content-Type", and its
        // keys come out sorted.
        return new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    }

    private static final class Call extends AbstractHttpClientThread<Response> {
        @Override
        public Response call() throws Exception {
            String target = buildUrl(isHttps, reqUrl, param);
            Log.d(TAG, "send " + reqMethod + " " + target);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setRequestMethod(reqMethod);
                // Casts after capping, since HttpURLConnection takes int milliseconds and a larger
                // long would wrap negative.
                conn.setConnectTimeout((int) Math.min(connectionTimerMillis, Integer.MAX_VALUE));
                conn.setReadTimeout((int) Math.min(readTimerMillis, Integer.MAX_VALUE));
                // No cached reply is used, so every call reaches the server.
                conn.setUseCaches(false);
                if (header != null) {
                    for (Map.Entry<String, String> h : header.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                if (requestBody != null) {
                    byte[] out = requestBody.getBytes("UTF-8");
                    conn.setDoOutput(true);
                    // Content-Length is the UTF-8 byte count, not the char count, so non-ASCII
                    // bodies are sent whole and without chunking.
                    conn.setFixedLengthStreamingMode(out.length);
                    OutputStream os = conn.getOutputStream();
                    try {
                        os.write(out);
                    } finally {
                        os.close();
                    }
                }
                int code = conn.getResponseCode();
                // getInputStream throws for error codes, so 4xx and 5xx bodies are read from the
                // error stream, which may be null.
                InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                String body = is == null ? "" : convertStreamToString(is);
                Map<String, List<String>> headers = newHeaderMap();
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                    // HttpURLConnection lists the status line under a null key, which is skipped;
                    // the case-insensitive TreeMap would throw on a null key.
                    if (h.getKey() != null) {
                        headers.put(h.getKey(), h.getValue());
                    }
                }
                // Any code is returned as is; deciding what counts as success is left to the
                // caller.
                return Response.create(txid, target, (long) code, new HttpResData(body, headers));
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "timeout: " + target, e);
                return Response.create(txid, target, Constants.HTTP_TIMEOUT, null);
            } finally {
                if (conn != null) {
                    // Called on every path, timeout included, so the connection is released after
                    // each request.
                    conn.disconnect();
                }
            }
        }
    }
}
