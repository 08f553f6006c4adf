/*
 * Pins down behaviours that the network and cache layers depend on. HttpClient.syncPost runs
 * against the local GameServer and against a closed port, and makeCacheKey is checked for which
 * inputs change the key. Async is driven with prepared futures to show when it returns the fresh
 * value, the cached value, or an error or timeout value. CacheManager instances from new dagger
 * graphs show what sync has written to storage. The tests share the application's CacheManager, so
 * keys written in one step are read in later ones.
 */
package com.linecorp.game.network.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.linecorp.game.cache.android.CacheDecisionCallback;
import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.cache.android.CacheModule;
import com.linecorp.game.network.android.constant.Constants;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.lgcore.LGCoreApplication;

import dagger.ObjectGraph;

import gameserver.GameServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Harness;

/** The rules the network and cache rest on: HttpClient's post and cache key, Async's decisions, the SQLite cache. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndCacheTest {
    private final LGCoreApplication app = (LGCoreApplication) RuntimeEnvironment.getApplication();

    @Test
    public void syncPostAddsTheSchemeAndFailsAsAClientError() throws Exception {
        Harness.startServer();
        String form = "securitykey=k&applicationid=a&userid=u";
        // The URL has no scheme; syncPost adds one, so the request still reaches the server.
        Response ok = HttpClient.syncPost(false, "127.0.0.1:" + GameServer.DEFAULT_PORT + "/ads/valid", "tx",
                null, null, form + "&publisherid=p");
        assertEquals(Long.valueOf(200), ok.code());
        assertEquals("{\"valid\":true}\n", ok.httpResData().body());

        int closed;
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // A connection failure returns the shared Constants.error_client_response object itself,
        // which is why assertSame is used.
        assertSame(Constants.error_client_response,
                HttpClient.syncPost(false, "http://127.0.0.1:" + closed + "/ads/valid", "tx", null, null, form));
    }

    @Test
    public void cacheKeyLeavesOutTokensAndTxidsAndParameterOrder() {
        Map<String, String> reversed = new LinkedHashMap<String, String>();
        reversed.put("b", "2");
        reversed.put("accessToken", "secret-1");
        reversed.put("a", "1");
        String key = HttpClient.makeCacheKey("u", reversed, "{\"token\":\"abc\",\"txid\":\"t1\",\"n\":1}");
        // The key is 32 lowercase hex digits.
        assertTrue(key.matches("[0-9a-f]{32}"));
        // This key equals the first: parameter order, token parameters such as accessToken and
        // X-TOKEN, and token and txid body fields in any letter case are ignored.
        assertEquals(key, HttpClient.makeCacheKey("u", ImmutableMap.of("a", "1", "b", "2", "X-TOKEN", "other"),
                "{\"Token\":\"xyz\",\"TXID\":\"t2\",\"n\":1}"));
        // Swapping the values between a and b changes the key, so values stay bound to their
        // names.
        assertNotEquals(key, HttpClient.makeCacheKey("u", ImmutableMap.of("a", "2", "b", "1"),
                "{\"token\":\"abc\",\"txid\":\"t1\",\"n\":1}"));
        // Changing a body field other than token or txid changes the key.
        assertNotEquals(key, HttpClient.makeCacheKey("u", ImmutableMap.of("a", "1", "b", "2"),
                "{\"token\":\"abc\",\"txid\":\"t1\",\"n\":2}"));
    }

    @Test
    public void asyncGivesTheFreshValueInTimeElseTheCachedOne() throws Exception {
        final CacheManager cache = app.daggerGet(CacheManager.class);
        // With a wait of 300, ten times the wait is 3 s, below the 10 s minimum. So the unanswered
        // request below times out after about 10 s, inside the 15 s poll.
        Async async = new Async(cache, Executors.newCachedThreadPool(), 300);
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        // keep returns true from add and refuse returns false. The false means the refused value
        // is not cached, which is why a later timed-out request still returns "fresh".
        CacheDecisionCallback<String> keep = v -> heard.add(v);
        CacheDecisionCallback<String> refuse = v -> !heard.add(v);
        BlockingQueue<String> neverHeard = new LinkedBlockingQueue<String>();
        // This future never completes. It is started first so that its timeout elapses during the
        // other checks, then its callback gets TIMEOUT and nothing is cached under gone.
        async.req(() -> new CompletableFuture<String>(), "gone", v -> neverHeard.add(v), String.class, "ERR", "TIMEOUT");

        assertEquals("fresh", async.req(() -> CompletableFuture.completedFuture("fresh"), "k", keep, String.class, "ERR", "TIMEOUT"));
        assertEquals("fresh", heard.poll(5, TimeUnit.SECONDS));
        // Caching happens after the callback, so the test polls for the stored value.
        assertTrue(Harness.waitFor(() -> "fresh".equals(cache.readLocalCachingData("k", String.class))));
        assertEquals("refused", async.req(() -> CompletableFuture.completedFuture("refused"), "k", refuse, String.class, "ERR", "TIMEOUT"));
        assertEquals("refused", heard.poll(5, TimeUnit.SECONDS));

        CompletableFuture<String> late = new CompletableFuture<String>();
        // late is not done within the wait, so the cached "fresh" is returned at once. When late
        // completes, its value still reaches the callback and the cache.
        assertEquals("fresh", async.req(() -> late, "k", keep, String.class, "ERR", "TIMEOUT"));
        late.complete("late");
        assertEquals("late", heard.poll(5, TimeUnit.SECONDS));
        assertTrue(Harness.waitFor(() -> "late".equals(cache.readLocalCachingData("k", String.class))));

        CompletableFuture<String> failed = new CompletableFuture<String>();
        failed.completeExceptionally(new IOException("reset"));
        // A failed future, a supplier that throws and a null future all return the cached value,
        // and each hands ERR to the callback.
        assertEquals("late", async.req(() -> failed, "k", keep, String.class, "ERR", "TIMEOUT"));
        assertEquals("ERR", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("late", async.req(() -> { throw new IOException("no route"); }, "k", keep, String.class, "ERR", "TIMEOUT"));
        assertEquals("ERR", heard.poll(5, TimeUnit.SECONDS));
        assertEquals("late", async.req(() -> null, "k", keep, String.class, "ERR", "TIMEOUT"));
        assertEquals("ERR", heard.poll(5, TimeUnit.SECONDS));

        // no answer within the safe timeout (ten times the wait, at least 10 s)
        assertEquals("TIMEOUT", neverHeard.poll(15, TimeUnit.SECONDS));
        // The timed-out request wrote nothing under its key.
        assertNull(cache.readLocalCachingData("gone", String.class));
    }

    @Test
    public void cacheSyncStoresWritesForANewManager() throws Exception {
        CacheManager cache = app.daggerGet(CacheManager.class);
        Response first = Response.create("tx1", "http://h/a", 200L, new HttpResData("{\"n\":1}", null));
        cache.writeLocalCachingData("res", first);
        // Before sync the manager answers from memory with the same object, and an unknown key
        // gives null.
        assertSame(first, cache.readLocalCachingData("res", Response.class));
        assertNull(cache.readLocalCachingData("none", Response.class));
        cache.sync();
        // A manager from a new graph reads storage, so after sync it returns an equal object
        // rather than the same one.
        assertEquals(first, ObjectGraph.create(new CacheModule(app)).get(CacheManager.class)
                .readLocalCachingData("res", Response.class));

        // a value Gson refuses (NaN) is dropped alone: the write beside it and later ones are stored
        Response second = Response.create("tx2", "http://h/a", 200L, new HttpResData("{\"n\":2}", null));
        cache.writeLocalCachingData("nan", ImmutableMap.of("score", Double.NaN));
        cache.writeLocalCachingData("two", second);
        final CacheManager fresh = ObjectGraph.create(new CacheModule(app)).get(CacheManager.class);
        // The new manager sees the write made beside the rejected one without an explicit sync, so
        // storing goes on in the background; hence the polling.
        assertTrue(Harness.waitFor(() -> second.equals(fresh.readLocalCachingData("two", Response.class))));
        cache.writeLocalCachingData("more", first);
        cache.sync();
        assertEquals(first, ObjectGraph.create(new CacheModule(app)).get(CacheManager.class)
                .readLocalCachingData("more", Response.class));

        // writing null removes the value
        cache.writeLocalCachingData("res", null);
        assertNull(cache.readLocalCachingData("res", Response.class));
        // Removing by writing null is stored by sync as well, so a new manager finds the key gone.
        cache.sync();
        assertNull(ObjectGraph.create(new CacheModule(app)).get(CacheManager.class)
                .readLocalCachingData("res", Response.class));
    }
}
