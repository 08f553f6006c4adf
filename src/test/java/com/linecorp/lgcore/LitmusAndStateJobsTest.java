/*
 * Tests on-demand Litmus, Nelo logging, the internal check run on pause and resume, and
 * getLGCoreInfo, then the rules for each Litmus result. The first test is a sequence through the
 * plug-in activity's controller: core info, a Nelo log, a login past an ended maintenance notice,
 * a pause and resume that meets a current maintenance notice, and a Litmus run on a device model
 * it rejects. The second reaches LGCore's private lgLitmusListener by reflection, replaces
 * lgCoreListener with a recording proxy and feeds it one result after another, so cases depend on
 * the state earlier cases left. LineNotice.Server is reset on both sides of each test so notices
 * do not carry over.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGLitmusStatus;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.listener.LGLitmusListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.notification.model.NotificationData;
import jp.naver.common.android.notice.notification.model.NotificationType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.Harness;

/** Litmus on demand, Nelo, the internal check on pause/resume, getLGCoreInfo; Litmus rules. */
@RunWith(RobolectricTestRunner.class)
public class LitmusAndStateJobsTest {
    /**
     * The controller is kept so the test can drive the activity through pause and resume.
     */
    private ActivityController<LGCSDKUnityPluginActivity> controller;
    private LGCSDKUnityPluginActivity unity;

    @Before
    public void setUp() throws Exception {
        LineNotice.Server.reset();
        controller = Harness.startUnity();
        unity = controller.get();
    }

    @After
    public void tearDown() {
        LineNotice.Server.reset();
        Harness.resetCore();
    }

    private void call(String api, String request) {
        unity.callSDK("9", "LGCSDK", "OnResult", "9", api, request);
    }

    @Test
    public void litmusOnDemandNeloInternalCheckAndCoreInfo() throws Exception {
        call("getLGCoreInfo", "{}");
        // getLGCoreInfo answers appId, country and language codes, phase and channelId as one
        // exact RstMsg object.
        assertTrue(Harness.unity(), Harness.unity().contains("\"RstMsg\":{\"appId\":\"LGTEST\",\"countryCode\":\"US\","
                + "\"languageCode\":\"en\",\"phase\":\"RELEASE\",\"channelId\":\"1341301815\"}"));

        call("sendNeloLogWithLogLevel", "{\"logLevel\":\"error\",\"errorCode\":\"777\",\"message\":\"boom\","
                + "\"location\":\"stage1\",\"stability\":\"0\"}");
        boolean logged = false;
        // Any single LGNelo entry at Log.ERROR carrying the "[appId/phase]" prefix, the error code
        // and the message is enough; the |= keeps a match once found.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LGNelo")) {
            logged |= item.type == Log.ERROR && item.msg.contains("[LGTEST/RELEASE] level:ERROR, errorCode:777")
                    && item.msg.contains("message:boom");
        }
        assertTrue("Nelo log written at ERROR", logged);

        // Pause/resume's checks are held back until the game has started; a maintenance that
        // ended an hour ago does not hold the login.
        LineNotice.Server.addNotification(new NotificationData(4, NotificationType.maintenance, "Ended", "x",
                1L, System.currentTimeMillis() - 3600000));
        // Only the guest login needs to reach onGameStart; after that, pause and resume run their
        // checks.
        call("loginWithoutView", "{\"isLine\":false}");
        assertTrue(Harness.unity(), Harness.waitForUnity("\"callback\":\"onGameStart\""));

        // Back from the background, the internal check meets a maintenance notice.
        LineNotice.Server.addNotification(new NotificationData(5, NotificationType.maintenance, "Down", "x"));
        // Captured output is restarted before each step whose answer is waited for.
        Harness.captureUnity();
        // Pause then resume triggers the internal check; it reports onGamePause under command 300
        // with error 131168 and Unity status 201.
        controller.pause();
        controller.resume();
        assertTrue(Harness.unity(), Harness.waitForUnity("\"callback\":\"onGamePause\",\"command\":300,"
                + "\"errJson\":{\"code\":131168,\"message\":\"maintenance\"}"));
        assertTrue(Harness.unity(), Harness.unity().contains("\"status\":201,"));

        // On demand, Litmus finds the app running on BlueStacks and ends the game.
        ShadowBuild.setModel("BlueStacks Android");
        Harness.captureUnity();
        call("detectRootingAndGameCheating", "{}");
        assertTrue(Harness.unity(), Harness.waitForUnity("\"status\":104,\"registTime\":2,\"RstMsg\":{\"callback\":"
                + "\"onGameExit\",\"command\":100,\"errJson\":{\"code\":131184,\"message\":\"Detected BlueStacks.\"}"));
    }
    /** What each Litmus result does, per asking command (LGCore's lgLitmusListener). */
    @Test
    public void litmusResultBranchesPerCommand() throws Exception {
        LGCore core = LGCore.getInstance();
        final List<String> got = new ArrayList<String>();
        LGCoreListener recorder = (LGCoreListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LGCoreListener.class}, (proxy, method, args) -> {
                    got.add(method.getName() + " " + args[0] + " " + args[1] + " "
                            + (args.length == 4 ? ((JSONObject) args[2]).optInt("code", -1) : -1));
                    return null;
                });
        // Replacing the listener means results are recorded here instead of being sent on to
        // Unity.
        Field listenerField = LGCore.class.getDeclaredField("lgCoreListener");
        listenerField.setAccessible(true);
        listenerField.set(core, recorder);
        Field litmusField = LGCore.class.getDeclaredField("lgLitmusListener");
        litmusField.setAccessible(true);
        LGLitmusListener litmus = (LGLitmusListener) litmusField.get(core);

        // Each row is the asking command, the Litmus result and the one expected record, or null
        // for no callback; the rows run in order and share the core's state, so the rooting pause
        // decides what the internal check's clear result does next.
        Object[][] cases = {
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.CLEAR, null},
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.DETECTED_ROOTING, "onGamePause 100 102 131184"},
            // The next clear result resumes the game once.
            {LGCoreCommand.CMD_INTERNAL_CHECK, LGLitmusStatus.CLEAR, "onGameResume 300 100 -1"},
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.CLEAR, null},
            // During login, rooting only records the login state.
            {LGCoreCommand.CMD_LOGIN, LGLitmusStatus.DETECTED_ROOTING, null},
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.CLEAR, null},
            {LGCoreCommand.CMD_BILLING, LGLitmusStatus.DETECTED_CHEATING, "onGameExit 400 101 131136"},
            {LGCoreCommand.CMD_LEAD_LINE_LOGIN, LGLitmusStatus.DETECTED_CHEATING, "onGameExit 11 101 131201"},
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.DETECTED_CHEATING, "onGameExit 100 101 131184"},
            {LGCoreCommand.CMD_BILLING, LGLitmusStatus.DETECTED_APP_MODIFICATION, "onGameExit 400 103 131136"},
            {LGCoreCommand.CMD_LOGIN, LGLitmusStatus.DETECTED_BLUESTACKS, "onGameExit 10 104 131201"},
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.DISAGREE_GETTING_DATA, "onGameExit 100 105 131184"},
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.AGREE_GETTING_DATA, null},
            {LGCoreCommand.CMD_LOGIN, LGLitmusStatus.LITMUS_INITIALIZATION_FAIL, "onGameRestart 10 106 131201"},
            {LGCoreCommand.CMD_LITMUS, LGLitmusStatus.LITMUS_INITIALIZATION_FAIL, "onGameRestart 100 106 -1"},
        };
        for (Object[] c : cases) {
            // The list is cleared so each row sees only the callbacks its own result caused.
            got.clear();
            litmus.onResultFromLitmus((LGCoreCommand) c[0], (LGLitmusStatus) c[1]);
            // The failure message names the command and status of the row that failed.
            assertEquals(c[0] + " " + c[1], c[2] == null ? "[]" : "[" + c[2] + "]", got.toString());
        }

        // The cheat warning blocks the game: touches outside it don't reach the game.
        Field litmusModule = LGCore.class.getDeclaredField("lgLitmus");
        litmusModule.setAccessible(true);
        LGLitmus lgLitmus = (LGLitmus) litmusModule.get(core);
        // alertAndExit is private, so it is called by reflection with the command and the int that
        // lgLitmus.get returns for the cheating message key.
        Method alertAndExit = LGLitmus.class.getDeclaredMethod("alertAndExit", LGCoreCommand.class, int.class);
        alertAndExit.setAccessible(true);
        alertAndExit.invoke(lgLitmus, LGCoreCommand.CMD_LITMUS, lgLitmus.get("litmus.detected.cheating"));
        // The dialog is shown through the main looper, so the looper is idled before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        // The FLAG_NOT_TOUCH_MODAL bit must be clear on the dialog's window.
        assertEquals(0, warning.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // A failed Litmus init makes the next init build the core anew.
        call("init", "{\"appId\":\"LGTEST\",\"configKey\":\"LGTEST-CONFIG\",\"connectionTimeout\":10000}");
        // The last row was a Litmus initialization failure, so this init replaces the LGCore
        // instance held since the start of the test.
        assertNotSame(core, LGCore.getInstance());
    }
}
