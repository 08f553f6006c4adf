/*
 * Exercises the ads SDK from the game side. Plugin calls go through the plug-in's MainActivity,
 * which starts at most one Intent and finishes, while Unity.openOfferwall starts the Offerwall
 * directly. Harness.startServer runs the local ad server, and AdsRoutes records the install and
 * action requests it receives. The Offerwall's page reaches the activity through a JavaScript
 * interface named LAS, whose answers come back as javascript: URLs loaded into its WebView.
 * PlayerView is started for a result, and the wall reports watched or not watched to the page.
 */
package com.linecorp.ads.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.linecorp.ads.sdk.android.unity.MainActivity;
import com.linecorp.ads.sdk.android.unity.Plugin;
import com.unity3d.player.UnityPlayerActivity;

import gameserver.AdsRoutes;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/** The ads SDK as Unity reaches it, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    private Activity game;

    @Before
    public void startGame() throws Exception {
        Harness.startServer();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Runs the plug-in's MainActivity with the intent the game started; returns what it started. */
    private Intent throughMainActivity() {
        // MainActivity is built from the exact Intent the game started, so the extras set by
        // Plugin reach it. It must finish during create, and the Intent it started, or null, is
        // returned.
        Intent toMain = shadowOf(game).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).create().get();
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity();
    }

    private static Offerwall wall(Intent toWall) {
        assertEquals(Offerwall.class.getName(), toWall.getComponent().getClassName());
        // setup runs the full lifecycle, so the WebView and the requested orientation exist before
        // the checks.
        return Robolectric.buildActivity(Offerwall.class, toWall).setup().get();
    }

    /** The object the page's JavaScript reaches as "LAS". */
    private static WebView page(Offerwall wall) {
        // The WebView is taken as the first child of the content view.
        WebView web = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(wall, shadowOf(web).getJavascriptInterface("LAS"));
        return web;
    }

    @Test
    public void offerWallOpensPortraitOrLandscapeOnTheServersPage() {
        Plugin.openOfferwall(game, "key", "app", "user7", "pub1");
        Intent toWall = throughMainActivity();
        // Without an orientation argument the wall opens in portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, wall(toWall).getRequestedOrientation());
        // The page is fetched synchronously from the url and query extras, checking that the
        // server's offer page for pub1 is what the wall would load.
        String page = new SyncTaskThread().excute(toWall.getStringExtra("url"), toWall.getStringExtra("query"));
        assertTrue(page, page.contains("Offers for pub1"));

        Plugin.openOfferwall(game, "key", "app", "user7", "pub1", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, wall(throughMainActivity()).getRequestedOrientation());

        // Unity.openOfferwall skips MainActivity and starts the wall from the game activity
        // itself.
        Unity.openOfferwall(game, "key", "app", "user7", "pub2");
        Offerwall direct = wall(shadowOf(game).getNextStartedActivity());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, direct.getRequestedOrientation());
        page(direct);
    }

    @Test
    public void installActionAndValidCheckReachTheAdServer() {
        // The route lists keep requests from earlier tests, so their sizes are taken first and
        // each new request is read at that index.
        int installs = AdsRoutes.getInstalls().size();
        int actions = AdsRoutes.getActions().size();

        Plugin.requestInstall(game, "key", "app", "Ym9iMQ==");
        // An install request starts no further activity after MainActivity.
        assertNull(throughMainActivity());
        Map<String, String> install = AdsRoutes.getInstalls().get(installs);
        // packagename is the running app's package, which is not among the Plugin arguments.
        assertEquals("com.zqgame.ec.en.androidgp", install.get("packagename"));
        assertEquals("Ym9iMQ==", install.get("userid"));

        Plugin.requestAction(game, "key", "app", "user7", "tutorialDone");
        throughMainActivity();
        Map<String, String> action = AdsRoutes.getActions().get(actions);
        assertEquals("tutorialDone", action.get("action"));
        assertEquals("app", action.get("applicationid"));
        Plugin.requestAction(game, "key", "app", "user7", "");
        throughMainActivity();
        // An empty action is still sent, and it is recorded as an empty string at the next index.
        assertEquals("", AdsRoutes.getActions().get(actions + 1).get("action"));

        // validOfferwall returns its answer directly instead of going through MainActivity.
        assertTrue(Plugin.validOfferwall(game, "key", "app", "user7", "pub1"));
    }

    @Test
    public void javaScriptBridgeAnswersThePage() {
        Unity.openOfferwall(game, "key", "app", "user7", "pub1");
        Offerwall wall = wall(shadowOf(game).getNextStartedActivity());
        WebView web = page(wall);

        wall.echo("hello", "ok", "fail");
        // echo calls the success function with the text in single quotes, and calls the failure
        // function when the text is empty.
        assertEquals("javascript:ok('hello');", shadowOf(web).getLastLoadedUrl());
        wall.echo("", "ok", "fail");
        assertEquals("javascript:fail('');", shadowOf(web).getLastLoadedUrl());

        wall.setLocalStorage("offersShown", "it's 2");
        wall.getLocalStorage("offersShown", "shown");
        // The single quote in the stored value is escaped with a backslash, so the generated
        // JavaScript string stays intact.
        assertEquals("javascript:shown('it\\'s 2');", shadowOf(web).getLastLoadedUrl());

        // a link to another site leaves the bridge's page for the browser; the wall's own pages stay
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load the wall's own host itself; true means the client handled
        // the link by starting an activity for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18765/ads/offerwall?page=2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/offer"));
        assertEquals("https://elsewhere.example/offer", shadowOf(wall).getNextStartedActivity().getDataString());

        wall.getInstallStatus("[\"com.zqgame.ec.en.androidgp\",\"com.example.puzzle\"]", "showOffers", "failed");
        String status = shadowOf(web).getLastLoadedUrl();
        // The status JSON maps each package to "true" or "false" as text. Key order is not fixed,
        // so each entry is matched on its own.
        assertTrue(status, status.startsWith("javascript:showOffers('{")
                && status.contains("\"com.zqgame.ec.en.androidgp\":\"true\"")
                && status.contains("\"com.example.puzzle\":\"false\""));

        wall.openBrowser("market://details?id=com.example.puzzle");
        assertEquals("market://details?id=com.example.puzzle", shadowOf(wall).getNextStartedActivity().getDataString());
        wall.openBrowser("");
        // An empty URL starts nothing.
        assertNull(shadowOf(wall).getNextStartedActivity());

        wall.closeOfferwall("close");
        assertTrue(wall.isFinishing());
    }

    @Test
    public void playerViewReportsAWatchedVideoToThePage() {
        Unity.openOfferwall(game, "key", "app", "user7", "pub1");
        Offerwall wall = wall(shadowOf(game).getNextStartedActivity());
        wall.openPlayerView("http://127.0.0.1/ad.mp4", "watched", "notWatched");
        // The player is started for a result so that its answer can come back to the wall.
        Intent toPlayer = shadowOf(wall).getNextStartedActivityForResult().intent;

        PlayerView player = Robolectric.buildActivity(PlayerView.class, toPlayer).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // The VideoView sits inside a container that is the first child of the content view.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("http://127.0.0.1/ad.mp4", shadowOf(video).getVideoURIString());
        assertFalse(player.isFinishing());

        // Completing playback finishes the player with a result that the wall turns into a call of
        // the watched function with 'true'.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        // Robolectric does not pass results between these activities by itself, so the player's
        // result code and Intent are handed to the wall here.
        shadowOf(wall).receiveResult(toPlayer, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals("javascript:watched('true');", shadowOf(page(wall)).getLastLoadedUrl());

        // a video that cannot play is not watched; a player closed without an answer changes nothing
        PlayerView failing = Robolectric.buildActivity(PlayerView.class, toPlayer).create().get();
        VideoView broken = (VideoView) ((ViewGroup) ((ViewGroup) failing.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // onError returns true, marking the error as handled, and the player finishes with a
        // not-watched result.
        assertTrue(shadowOf(broken).getOnErrorListener().onError(null, 1, 0));
        assertTrue(failing.isFinishing());
        shadowOf(wall).receiveResult(toPlayer, shadowOf(failing).getResultCode(), shadowOf(failing).getResultIntent());
        assertEquals("javascript:notWatched('false');", shadowOf(page(wall)).getLastLoadedUrl());
        shadowOf(wall).receiveResult(toPlayer, Activity.RESULT_CANCELED, null);
        // A canceled result with no Intent leaves the last loaded URL unchanged, so the page gets
        // no new call.
        assertEquals("javascript:notWatched('false');", shadowOf(page(wall)).getLastLoadedUrl());
    }
}
