/*
 * Implements IHttpClientImpl with Apache's DefaultHttpClient. send fills a Call through
 * HttpClientImplHttpUrlConnection.prepare, submits it to a daemon pool and returns a Future. The
 * Call builds the same URL as the other client, sends POST or GET, and turns the reply into a
 * Response with a case-insensitive header map. A socket timeout becomes a Response carrying
 * Constants.HTTP_TIMEOUT rather than an exception.
 */
package com.linecorp.game.network.android.http;

import com.linecorp.game.commons.android.Log;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Sends requests over Apache HttpClient (chosen on API level 8 and below), each on a thread of
 * this client's own pool. Only GET and POST are sent, the two methods HttpClient uses.
 */
class HttpClientImplApacheHttpClient implements IHttpClientImpl {
    private static final String TAG = HttpClientImplApacheHttpClient.class.getName();

    /**
     * Reuses the other client's factory, so these threads are daemon threads too.
     */
    private final ExecutorService executor = HttpClientImplHttpUrlConnection.newExecutor();

    @Override
    public Future<Response> send(String method, boolean https, String url, String txid,
                                 Map<String, String> param, Map<String, String> header, String body,
                                 long connMs, long readMs) {
        return executor.submit(HttpClientImplHttpUrlConnection.prepare(new Call(), method, https, url, txid,
                param, header, body, connMs, readMs));
    }

    private static final class Call extends AbstractHttpClientThread<Response> {
        @Override
        public Response call() throws Exception {
            String target = HttpClientImplHttpUrlConnection.buildUrl(isHttps, reqUrl, param);
            Log.d(TAG, "send " + reqMethod + " " + target);
            // Uses a fresh client per request, so no connection or cookie state carries over
            // between calls.
            DefaultHttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // Timeouts are long milliseconds but Apache takes an int, so values are capped at
            // Integer.MAX_VALUE instead of wrapping negative.
            HttpConnectionParams.setConnectionTimeout(params, (int) Math.min(connectionTimerMillis, Integer.MAX_VALUE));
            HttpConnectionParams.setSoTimeout(params, (int) Math.min(readTimerMillis, Integer.MAX_VALUE));
            final HttpRequestBase request;
            // Any method other than POST goes out as GET.
            if ("POST".equals(reqMethod)) {
                HttpPost post = new HttpPost(target);
                if (requestBody != null) {
                    post.setEntity(new StringEntity(requestBody, "UTF-8"));
                }
                request = post;
            } else {
                request = new HttpGet(target);
            }
            if (header != null) {
                for (Map.Entry<String, String> h : header.entrySet()) {
                    request.setHeader(h.getKey(), h.getValue());
                }
            }
            try {
                HttpResponse res = client.execute(request);
                HttpEntity entity = res.getEntity();
                // A reply without an entity gives an empty body rather than null.
                String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
                Map<String, List<String>> headers = HttpClientImplHttpUrlConnection.newHeaderMap();
                // Apache lists a repeated header once per value, so values with the same name are
                // gathered into one list.
                for (Header h : res.getAllHeaders()) {
                    List<String> values = headers.get(h.getName());
                    if (values == null) {
                        values = new ArrayList<String>();
                        headers.put(h.getName(), values);
                    }
                    values.add(h.getValue());
                }
                // Exceptions other than a socket timeout leave call and surface from Future.get as
                // an ExecutionException.
                return Response.create(txid, target, (long) res.getStatusLine().getStatusCode(),
                        new HttpResData(body, headers));
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "timeout: " + target, e);
                // A timed-out request has no HttpResData, so callers must check the code before
                // reading the body.
                return Response.create(txid, target, Constants.HTTP_TIMEOUT, null);
            } finally {
                // Runs on every path and frees the client's connections after each request.
                client.getConnectionManager().shutdown();
            }
        }
    }
}
