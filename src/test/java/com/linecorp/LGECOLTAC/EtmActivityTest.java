/*
 * Drives YDHelper's static entry points the way Unity calls them, and checks what the launcher
 * activity does: the Intents it starts, the dialog it shows and the lines it sends back through
 * Harness. Harness.startUnity starts LGCSDKUnityPluginActivity and makes it
 * UnityPlayer.currentActivity, which YDHelper acts on. Calls whose work is posted to the main
 * looper are followed by an idle before their effect is read. The clipboard, Android ID, reboot
 * and app-link calls act directly, so their results are read at once.
 */
package com.linecorp.LGECOLTAC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Harness;

/** YDHelper's static calls, as Unity makes them, acting on the launcher (an ETM_Activity). */
@RunWith(RobolectricTestRunner.class)
public class EtmActivityTest {
    private LGCSDKUnityPluginActivity etm;

    @Before
    public void startGame() throws Exception {
        etm = Harness.startUnity().get();
        // YDHelper reaches the activity through UnityPlayer.currentActivity, so every test relies
        // on that field pointing to the launcher.
        assertSame(etm, UnityPlayer.currentActivity);
    }

    /** Runs the handler, then returns the next Activity the game started. */
    private Intent started() {
        // Banners and the market page are started from a posted message, so nothing is recorded
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(etm).getNextStartedActivity();
    }

    @Test
    public void bannersAndMarketGoThroughTheHandler() {
        YDHelper.StartBanner_Type1();
        Intent banner = started();
        assertEquals("org.YD.AD.ydadview.WebviewLauncher", banner.getComponent().getClassName());
        assertEquals("etm", banner.getStringExtra("gameid"));
        assertEquals("type1", banner.getStringExtra("type"));
        // The type 1 banner carries no market extra, while type 2 adds "gp", as the next block
        // checks.
        assertNull(banner.getStringExtra("market"));

        YDHelper.StartBanner_Type2();
        banner = started();
        assertEquals("type2", banner.getStringExtra("type"));
        assertEquals("gp", banner.getStringExtra("market"));

        YDHelper.OpneMarket();
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zqgame.ec.en.androidgp", market.getDataString());

        YDHelper.ShowExitBanner();
        shadowOf(Looper.getMainLooper()).idle();
        // The exit banner is started for a result, so it is read from the for-result queue rather
        // than from getNextStartedActivity.
        ShadowActivity.IntentForResult exit = shadowOf(etm).getNextStartedActivityForResult();
        assertEquals(HandlerCode.REQUEST_CODE, exit.requestCode);
        assertEquals("org.YD.AD.ydadview.WebviewLauncher", exit.intent.getComponent().getClassName());
        assertEquals("exit", exit.intent.getStringExtra("type"));
        // Returning EXIT_CODE for this request makes the activity send OnExit to villiage with an
        // empty message, which is why the expected line has a space before the newline.
        shadowOf(etm).receiveResult(exit.intent, HandlerCode.EXIT_CODE, null);
        assertTrue(Harness.unity().contains("UnitySendMessage villiage OnExit \n"));
    }

    @Test
    public void webPageShowsInADialogAndClosingTellsUnity() throws Exception {
        YDHelper.openWeb("http://127.0.0.1/event.html");
        shadowOf(Looper.getMainLooper()).idle();
        WebViewCustom dialog = (WebViewCustom) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/event.html", shadowOf(page).getLastLoadedUrl());

        dialog.dismiss();
        // waitForUnity polls until the line appears, so the CloseDialog answer does not have to be
        // sent during dismiss itself.
        assertTrue(Harness.waitForUnity("UnitySendMessage NativeManager CloseDialog "));
    }

    @Test
    public void clipboardAndroidIdAndReboot() {
        YDHelper.SetStringFromClipboard("invite-1234");
        assertEquals("invite-1234", YDHelper.GetStringFromClipboard());

        // Robolectric's settings store lets the test choose the Android ID that GetAndroidID must
        // return.
        Settings.Secure.putString(etm.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("a1b2c3d4", YDHelper.GetAndroidID());

        YDHelper.Reboot();
        Intent relaunch = shadowOf(etm).getNextStartedActivity();
        assertEquals(LGCSDKUnityPluginActivity.class.getName(), relaunch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes the relaunch remove the activities above the launcher
        // instead of stacking a new one.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void kakaoLinkOrTheStorePageWithoutKakaoTalk() throws Exception {
        YDHelper.SendAppLink_U("Join me! CODE42", "market://install", "ecol://run");
        // While no activity can handle the link Intent, the call opens the store page of the link
        // app instead.
        assertEquals("market://details?id=com.kakao.talk", shadowOf(etm).getNextStartedActivity().getDataString());

        Intent kakao = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl"));
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new android.content.pm.ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.Link";
        // Registering an activity that resolves the link Intent makes the second call build and
        // start the link itself.
        shadowOf(etm.getPackageManager()).addResolveInfoForIntent(kakao, talk);

        YDHelper.SendAppLink_U("Join me! CODE42", "market://install", "ecol://run");
        Uri link = shadowOf(etm).getNextStartedActivity().getData();
        assertEquals("kakaolink", link.getScheme());
        assertEquals("Join me! CODE42", link.getQueryParameter("msg"));
        // Only the scheme of the execute URL, "ecol", goes into url; the full install and execute
        // URLs travel in the metainfo JSON array.
        assertEquals("ecol", link.getQueryParameter("url"));
        // appid is the game's package name, the same one the market link above uses.
        assertEquals("com.zqgame.ec.en.androidgp", link.getQueryParameter("appid"));
        assertEquals("1.0", link.getQueryParameter("appver"));
        JSONObject meta = new JSONArray(link.getQueryParameter("metainfo")).getJSONObject(0);
        assertEquals("market://install", meta.getString("installurl"));
        assertEquals("ecol://run", meta.getString("excuteurl"));
        assertFalse(link.getQueryParameter("appname").isEmpty());
    }
}
