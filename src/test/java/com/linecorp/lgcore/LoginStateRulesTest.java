/*
 * Tests the login decision rules by driving LGCoreLoginStateManager directly. Each decide call
 * starts a manager with a recording LGLogin, pushes Litmus and LAN results through the static
 * setState, joins the manager's background thread and returns what the recorder collected. The
 * shared calls list is cleared for each decision, so each assertion sees only that decision's
 * outcome. Other tests feed WeaklyOrderedCoreListener callbacks to see which it holds until
 * onGameStart. They also call createInstance with a mismatched appId, config key or manifest
 * meta-data and check the phase, log level and exit callback. setUp and tearDown reset the core
 * and the static connection timeout that some tests change.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.enums.LGLoginType;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.login.LGLogin;
import com.linecorp.lgcore.model.LGLoginData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.line.android.sdk.LineSdkContextManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/**
 * The rules login rests on: LGCoreLoginStateManager's decisions from the Litmus (type 0) and LAN
 * (type 1) results as LGCore reports them, WeaklyOrderedCoreListener's gating, and
 * createInstance's precondition and phase decisions.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateRulesTest {
    /**
     * The codes are read from the enums once, so the arrays fed to setState carry the same ints
     * LGCore reports. LOGIN is 10, as the "start 10 0" assertion below shows.
     */
    private static final int LOGIN = LGCoreCommand.CMD_LOGIN.getCode();
    private static final int LEAD = LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode();
    private static final int CLEAR = LGCoreStatus.STAT_NOT_DETECT_CHEATING.getCode();
    private static final int SUCCESS = LGCoreStatus.STAT_SUCCESS.getCode();

    /** Every callback, as "name command status [errJson code]". */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each callback becomes one string, so assertions can compare whole call sequences as text.
     * onGameStart ignores its LGLoginData and never records an error code.
     */
    private final LGCoreListener recorder = new LGCoreListener() {
        public void onGameStart(int c, int s, LGLoginData d) { calls.add("start " + c + " " + s); }
        public void onGamePause(int c, int s, JSONObject e, JSONObject r) { add("pause", c, s, e); }
        public void onGameResume(int c, int s, JSONObject e, JSONObject r) { add("resume", c, s, e); }
        public void onGameRestart(int c, int s, JSONObject e, JSONObject r) { add("restart", c, s, e); }
        public void onGameExit(int c, int s, JSONObject e, JSONObject r) { add("exit", c, s, e); }
        public void onInAppBillingResult(int c, int s, JSONObject e, JSONObject r) { add("billing", c, s, e); }
        public void onNoticeResult(int c, int s, JSONObject e, JSONObject r) { add("notice", c, s, e); }
    };
    private Activity activity;

    /**
     * The code suffix is added only when errJson is non-null and has a "code" key. A null errJson
     * and an empty one both give the bare "name command status" form.
     */
    private void add(String name, int c, int s, JSONObject e) {
        calls.add(name + " " + c + " " + s + (e != null && e.has("code") ? " " + e.optInt("code") : ""));
    }

    @Before
    public void setUp() {
        // The reset runs before the Activity is built, so no instance left by an earlier test is
        // seen by createInstance here.
        Harness.resetCore();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Two tests change this static timeout, so it is restored before the reset; otherwise the
        // value would carry over into later tests.
        LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = 10000;
        Harness.resetCore();
    }

    private LGCore create(String appId, String configKey) {
        // The recorder is passed as the core's listener, so callbacks raised by createInstance
        // itself, such as the precondition exit, land in calls.
        return LGCore.createInstance(activity, appId, 10000, configKey, "", recorder);
    }

    /** Records which login the state manager's thread chose. */
    private LGLogin recordingLogin() {
        // The three overrides record which login entry point the manager's thread chose instead of
        // running one. The decision can then be observed without any network.
        return new LGLogin(LineSdkContextManager.getSdkContext(), "LGTEST", "RELEASE", "DEBUG", 10000, recorder) {
            @Override public void login() { calls.add("login()"); }
            @Override public void login(boolean isLine) { calls.add("login(" + isLine + ")"); }
            @Override public void leadLineLogin() { calls.add("leadLineLogin()"); }
        };
    }

    /**
     * Builds the errJson handed to setState. Only its "code" is read back, by add.
     */
    private static JSONObject code(int code) throws Exception {
        return new JSONObject().put("code", code).put("message", "m");
    }

    /** Starts a decision, feeds the results {type, command, status, errJson code}, waits for its end. */
    private List<String> decide(LGLogin login, LGLoginType type, int[]... results) throws Exception {
        // Cleared first, so the results of an earlier decision, or callbacks from createInstance,
        // are not returned with this one.
        calls.clear();
        // A fresh manager per decision. Results are pushed through the static setState rather than
        // through this object, which is why they reach the running thread.
        LGCoreLoginStateManager manager = LGCoreLoginStateManager.createInstance();
        manager.start(login, type, recorder);
        for (int[] r : results) {
            // Each array is {type, command, status[, code]}. A fourth element becomes the errJson
            // code; without it an empty JSONObject is passed. For example, {1, LOGIN, failure,
            // 131169} reports a LAN failure with code 131169.
            LGCoreLoginStateManager.setState(r[0], r[1], r[2], r.length > 3 ? code(r[3]) : new JSONObject());
        }
        // The manager's thread cannot be reached from here, so it is looked up among all live
        // threads by its class name. It is then joined for up to 5 seconds, long enough for the
        // 300 ms timeout decisions to end.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("LGCoreLoginStateManager$BackgroundThread")) {
                t.join(5000);
            }
        }
        // The callable only sleeps 100 ms and returns true, so this is a fixed pause rather than a
        // condition being polled.
        Harness.waitFor(new Callable<Boolean>() { // the listener's callbacks run on their own threads
            public Boolean call() throws Exception { Thread.sleep(100); return true; }
        });
        // A copy is returned, so the next decide clearing calls does not change what the caller
        // asserts on.
        return new ArrayList<String>(calls);
    }

    @Test
    public void stateManagerLogsInOnlyWhenLanAndLitmusAllowIt() throws Exception {
        create("LGTEST", "LGTEST-CONFIG");
        LGLogin login = recordingLogin();
        LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = 60000; // so that no decision below is a timeout
        // A clean Litmus result for CMD_LOGIN, reused as the Litmus half of most decisions below.
        int[] clear = {0, LOGIN, CLEAR};
        int failure = LGCoreStatus.STAT_FAILURE.getCode();

        // The order of arrival does not matter: GUEST with Litmus first and UNKNOWN with LAN first
        // both log in. GUEST goes through login(false) and UNKNOWN through the no-argument
        // login().
        assertEquals("[login(false)]", decide(login, LGLoginType.GUEST, clear, new int[] {1, LOGIN, SUCCESS}).toString());
        assertEquals("[login()]", decide(login, LGLoginType.UNKNOWN, new int[] {1, LOGIN, SUCCESS}, clear).toString());
        // LAN errors tracked by their code (network error, notice failure) do not stop a clean login
        assertEquals("[login(true)]", decide(login, LGLoginType.LINE, new int[] {1, LOGIN, failure, 131169}, clear).toString());
        // The notice-failure code lets a GUEST login through as well. Together with the line
        // above, this shows LINE maps to login(true) and GUEST to login(false).
        assertEquals("[login(false)]", decide(login, LGLoginType.GUEST, new int[] {1, LOGIN, failure, 131168}, clear).toString());
        // results of a lead-LINE login lead there, unless the type is UNKNOWN
        assertEquals("[leadLineLogin()]", decide(login, LGLoginType.LINE, new int[] {0, LEAD, CLEAR}, new int[] {1, LEAD, SUCCESS}).toString());
        // The same lead results with type UNKNOWN end in the plain login(), not in
        // leadLineLogin().
        assertEquals("[login()]", decide(login, LGLoginType.UNKNOWN, new int[] {0, LEAD, CLEAR}, new int[] {1, LEAD, SUCCESS}).toString());

        // force update and maintenance stop it, and later results are ignored
        for (LGCoreStatus lan : new LGCoreStatus[] {LGCoreStatus.STAT_FORCE_UPDATE, LGCoreStatus.STAT_MAINTENANCE}) {
            // An empty list means neither a login method nor any callback was recorded. The
            // SUCCESS arriving after the clean Litmus result does not revive the decision.
            assertEquals(lan.name(), "[]", decide(login, LGLoginType.GUEST,
                    new int[] {1, LOGIN, lan.getCode(), 131168}, clear, new int[] {1, LOGIN, SUCCESS}).toString());
        }
        // so do the blocking Litmus results, whatever LAN says
        for (LGCoreStatus litmus : new LGCoreStatus[] {LGCoreStatus.STAT_DETECT_CHEATING,
                LGCoreStatus.STAT_USER_DISAGREE_GETTING_LOG, LGCoreStatus.STAT_LITMUS_INIT_FAIL,
                LGCoreStatus.STAT_DETECT_APP_MODIFICATION, LGCoreStatus.STAT_DETECT_BLUESTACKS}) {
            // Here the blocking Litmus result comes first and is followed by a LAN SUCCESS and a
            // clean Litmus result, yet nothing is recorded. The first blocking result settles the
            // decision.
            assertEquals(litmus.name(), "[]", decide(login, LGLoginType.GUEST,
                    new int[] {0, LOGIN, litmus.getCode(), 131201}, new int[] {1, LOGIN, SUCCESS}, clear).toString());
        }
        // refresh app info and an unsupported LAN appId ask for a restart instead of a login
        assertEquals("[restart 10 202 131168]", decide(login, LGLoginType.GUEST,
                new int[] {1, LOGIN, LGCoreStatus.STAT_REFRESH_APP_INFO.getCode(), 131168}, clear).toString());
        // Litmus is clean and arrives first here. The restart carries command 10, the status as
        // reported (203) and the errJson code that was fed in.
        assertEquals("[restart 10 203 131168]", decide(login, LGLoginType.LINE,
                clear, new int[] {1, LOGIN, LGCoreStatus.STAT_UNSUPPORTED_LAN_APP_ID.getCode(), 131168}).toString());
    }

    @Test
    public void stateManagerLogsInOnTimeoutWhenResultsDoNotDecide() throws Exception {
        create("LGTEST", "LGTEST-CONFIG");
        LGLogin login = recordingLogin();
        // A 300 ms timeout keeps each undecided case short while still being measurable by the
        // elapsed-time check below.
        LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = 300;
        // Each entry is one decision its results never settle: no results at all; a rooting Litmus
        // result with LAN success; a clean Litmus result with a LAN failure coded 131000; and the
        // cheating status that blocks a login, but reported under CMD_BILLING.
        int[][][] undecided = {
                {},                                                          // no result at all
                {{0, LOGIN, LGCoreStatus.STAT_DETECT_ROOTING.getCode(), 131201}, {1, LOGIN, SUCCESS}},
                {{0, LOGIN, CLEAR}, {1, LOGIN, LGCoreStatus.STAT_FAILURE.getCode(), 131000}},
                {{0, LGCoreCommand.CMD_BILLING.getCode(), LGCoreStatus.STAT_DETECT_CHEATING.getCode(), 131136}},
        };
        // In every case LINE falls back to login(true). The elapsed time shows the fallback waited
        // out the full 300 ms instead of deciding early.
        for (int[][] results : undecided) {
            long begin = System.currentTimeMillis();
            assertEquals("[login(true)]", decide(login, LGLoginType.LINE, results).toString());
            assertTrue("waited for the timeout", System.currentTimeMillis() - begin >= 300);
        }
        // a new login interrupts the thread of the previous one, which then does not log in
        calls.clear();
        // Raised again, so the first manager's thread is still waiting when the second manager
        // starts; only the interruption can end it.
        LGCoreConstants.LGCORE_CONNECTION_TIMEOUT = 10000;
        // This first start gets no results. decide clears calls again, so only what follows the
        // second start is counted.
        LGCoreLoginStateManager.createInstance().start(login, LGLoginType.GUEST, recorder);
        // Exactly one login(false) is expected: the second manager decides on its results, and the
        // interrupted first thread adds nothing.
        assertEquals("[login(false)]", decide(login, LGLoginType.GUEST, new int[] {0, LOGIN, CLEAR},
                new int[] {1, LOGIN, SUCCESS}).toString());
    }

    @Test
    public void listenerHoldsBackPauseResumeRestartExitUntilGameStart() throws Exception {
        // Wraps the recorder. Delivery can lag the call, which is why the test sleeps or polls
        // before reading calls.
        WeaklyOrderedCoreListener listener = new WeaklyOrderedCoreListener(recorder);
        int lan = LGCoreCommand.CMD_LAN.getCode();
        // Four CMD_LAN callbacks, with statuses 1 to 4, arrive before any game start, so the
        // listener holds them back.
        listener.onGamePause(lan, 1, null, null);
        listener.onGameResume(lan, 2, null, null);
        listener.onGameRestart(lan, 3, null, null);
        listener.onGameExit(lan, 4, null, null);
        listener.onNoticeResult(lan, 7, null, null);           // notice and billing results are not held
        listener.onInAppBillingResult(400, 8, null, null);
        // A fixed wait. After it, the held callbacks must still be absent, while notice and
        // billing have already been delivered.
        Thread.sleep(300);
        // The list is sorted because the two delivered callbacks may arrive in either order. "200"
        // is the CMD_LAN code.
        assertEquals("[billing 400 8, notice 200 7]", sorted(calls).toString());

        calls.clear();
        // The start releases the four held callbacks, giving five entries in total.
        listener.onGameStart(LOGIN, 0, null);
        assertTrue(Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() { return calls.size() == 5; }
        }));
        // The start is recorded before any released callback. The released ones are compared
        // sorted, so their order among themselves is not asserted.
        assertEquals("start 10 0", calls.get(0));
        assertEquals("[exit 200 4, pause 200 1, restart 200 3, resume 200 2, start 10 0]", sorted(calls).toString());
        listener.onGamePause(lan, 9, null, null);              // once started, no longer held
        assertTrue(Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() { return calls.contains("pause 200 9"); }
        }));

        // results of init and login are not held either
        calls.clear();
        // A new listener has seen no start, so its gate is closed again.
        listener = new WeaklyOrderedCoreListener(recorder);
        // CMD_LOGIN and CMD_INIT results are delivered at once, whatever the callback.
        listener.onGamePause(LOGIN, 5, null, null);
        listener.onGameRestart(LOGIN, 3, null, null);
        listener.onGameExit(LGCoreCommand.CMD_INIT.getCode(), 6, null, null);
        listener.onGameResume(LGCoreCommand.CMD_INIT.getCode(), 2, null, null);
        assertTrue(calls.toString(), Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() { return calls.size() == 4; }
        }));
        listener.onGamePause(lan, 1, null, null);              // and they open no gate
        Thread.sleep(300);
        // Still four entries after the wait: the CMD_LAN pause stays held, because those results
        // did not count as a game start.
        assertEquals(4, calls.size());
    }

    /**
     * Returns a sorted copy, so assertions can ignore delivery order without reordering calls
     * itself.
     */
    private static List<String> sorted(List<String> in) {
        List<String> out = new ArrayList<String>(in);
        Collections.sort(out);
        return out;
    }

    @Test
    public void createInstanceChecksPreconditions() throws Exception {
        // a config key that does not match LGConfig.properties keeps phase REAL and log level NONE
        LGCore core = create("LGTEST", "OTHER-CONFIG");
        assertEquals("REAL", core.getsPhase());
        assertEquals("NONE", core.getLogLevel());
        // getLGLogin is non-null here, when the precondition passed. The failing cases below
        // expect null.
        assertTrue("the precondition itself holds", core.getLGLogin() != null);
        // Disposed before the next createInstance, so each case checks its own instance.
        core.dispose();

        // an appId other than the settings' fails the precondition: the game is told to exit
        calls.clear();
        core = create("OTHER", "LGTEST-CONFIG");
        assertEquals("REAL", core.getsPhase());
        assertNull(core.getLGLogin());
        // The exit carries command 0, status 1 and code 131088. It is polled for because it may
        // arrive after createInstance returns.
        assertTrue(calls.toString(), Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() { return calls.contains("exit 0 1 131088"); }
        }));
        core.dispose();

        // so does missing login SDK meta-data in the manifest
        calls.clear();
        // Robolectric's shadow package manager exposes the mutable PackageInfo. Removing the key
        // changes the manifest meta-data that createInstance reads.
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.applicationInfo.metaData.remove("jp.line.sdk.Phase");
        core = create("LGTEST", "LGTEST-CONFIG");
        // The config key matches here, so the phase is RELEASE, yet the missing meta-data still
        // fails the precondition.
        assertEquals("RELEASE", core.getsPhase());
        assertNull(core.getLGLogin());
        assertTrue(calls.toString(), Harness.waitFor(new Callable<Boolean>() {
            public Boolean call() { return calls.contains("exit 0 1 131088"); }
        }));
    }
}
