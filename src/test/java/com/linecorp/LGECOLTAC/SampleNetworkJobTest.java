/*
 * Sends a form post through a SampleNetworkTest built on the application's dependency graph, and
 * checks that the result reaches the caller, the ResultListener and the cache. Harness.startServer
 * runs the local GameServer, whose /ads/valid route answers the post. A successful post returns
 * the Response in an Optional and hands the same object to the listener. The cache is then written
 * under HttpClient.makeCacheKey of the URL, an empty parameter map and the form body. A post
 * without headers returns an empty Optional, and only the listener hears its error.
 */
package com.linecorp.LGECOLTAC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.lgcore.LGCoreApplication;

import gameserver.GameServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Harness;

/** SampleNetworkTest's post through the app's cache and network graph, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SampleNetworkJobTest {

    @Test
    public void postAnswersTheCallerAndTheListenerAndIsCached() throws Exception {
        Harness.startServer();
        LGCoreApplication app = (LGCoreApplication) RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/ads/valid";
        SampleNetworkTest sample = new SampleNetworkTest(app, app, url, 5000);
        // The listener may be called on another thread, so a blocking queue lets the test wait for
        // it with a timeout.
        final BlockingQueue<Response> heard = new LinkedBlockingQueue<Response>();
        ResultListener listener = new ResultListener() {
            @Override
            public boolean recv(Response response) {
                heard.add(response);
                return true;
            }
        };

        HttpReqParams req = new HttpReqParams();
        req.setHeaders(ImmutableMap.of("Content-Type", "application/x-www-form-urlencoded"));
        String form = "securitykey=k&applicationid=a&userid=u&publisherid=p";
        req.setEntity(form);
        Response answer = sample.callHttpPost(false, "tx-1", req, listener).get();
        assertEquals(Long.valueOf(200), answer.code());
        assertEquals("{\"valid\":true}\n", answer.httpResData().body());
        // assertSame shows the listener receives the very Response object returned to the caller.
        assertSame(answer, heard.poll(20, TimeUnit.SECONDS));

        final CacheManager cache = app.daggerGet(CacheManager.class);
        // The key is built from the same URL, an empty parameter map and the same form body the
        // post used, so the lookup hits the stored entry.
        final String key = HttpClient.makeCacheKey(url, ImmutableMap.<String, String>of(), form);
        // The cache is written after the answer arrives, so the test polls until the stored value
        // equals the Response.
        assertTrue(Harness.waitFor(() -> answer.equals(cache.readLocalCachingData(key, Response.class))));

        HttpReqParams noHeaders = new HttpReqParams();
        noHeaders.setEntity(form);
        // Without the Content-Type header the call returns an empty Optional, and the error goes
        // only to the listener.
        Optional<Response> refused = sample.callHttpPost(false, "tx-2", noHeaders, listener);
        assertFalse(refused.isPresent());
        Response error = heard.poll(20, TimeUnit.SECONDS);
        // The error Response carries the request's txid, so a listener can tell which request
        // failed.
        assertEquals("tx-2", error.txid());
        assertEquals(Long.valueOf(131089L), error.code());
    }
}
