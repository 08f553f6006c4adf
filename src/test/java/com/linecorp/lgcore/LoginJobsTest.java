/*
 * Tests init and every login path as Unity calls them through the plug-in activity's callSDK.
 * Where the core starts a screen for result, started picks that intent off the activity's shadow,
 * the test builds the screen with Robolectric and clicks views it finds by tag, and results
 * between screens are delivered by hand. gameStart waits for Unity's onGameStart under a given
 * command number and returns that line so a test can check the profile in it. Each test begins
 * from a Unity activity supplied by Harness and resets the core afterwards; the auth adapter's
 * authorization state is read after login, lead login and deletion.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.login.LGWelcomeViewActivity;
import com.linecorp.lgcore.login.LeadLineLoginViewActivity;
import com.linecorp.lgcore.login.LineGameTermsActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Harness;

/** Init and the login paths, through the plug-in Activity as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The login command's number, used to pick out its onGameStart line.
     */
    private static final int LOGIN = LGCoreCommand.CMD_LOGIN.getCode();
    /**
     * The mid an isLine login is expected to report.
     */
    private static final String LINE_MID = "u5f1a0e0c2d3b4a59687766554433221";
    private LGCSDKUnityPluginActivity unity;

    @Before
    public void setUp() throws Exception {
        unity = Harness.startUnity().get();
    }

    @After
    public void tearDown() {
        Harness.resetCore();
    }

    private void call(String api, String json) {
        unity.callSDK("7", "LGCSDK", "OnResult", "1", api, json);
    }

    /**
     * Polls the shadow for the next activity started for result; intents for other classes are
     * taken off the queue and passed over, and the test fails if the target never starts.
     */
    private static Intent started(final ShadowActivity from, final Class<?> target) throws Exception {
        final Intent[] found = new Intent[1];
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next = from.getNextStartedActivityForResult();
                if (next != null && next.intent.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next.intent;
                }
                return found[0] != null;
            }
        });
        assertTrue(target.getSimpleName() + " was started for result", found[0] != null);
        return found[0];
    }

    /** The line of Unity's onGameStart for the command, once it came. */
    private static String gameStart(int command) throws Exception {
        // The trailing comma keeps the mark exact: for command 10 it is "command":10, which a line
        // carrying "command":100, does not match.
        String mark = "\"callback\":\"onGameStart\",\"command\":" + command + ",";
        assertTrue("onGameStart " + command + " reached Unity:\n" + Harness.unity(), Harness.waitForUnity(mark));
        for (String line : Harness.unity().split("\n")) {
            if (line.contains(mark)) {
                return line;
            }
        }
        // Reached only if the waited-for mark is missing when the output is split into lines.
        return "";
    }

    @Test
    public void initBuildsTheCoreAndAnswersItsInfo() {
        LGCore core = LGCore.getInstance();
        // getLGLogin is checked as the sign that init went all the way through.
        assertTrue("Litmus and precondition passed; login built", core.getLGLogin() != null);
        call("getLGCoreInfo", "{}");
        String info = Harness.unity();
        assertTrue(info, info.contains("\"appId\":\"LGTEST\""));
        assertTrue(info, info.contains("\"phase\":\"RELEASE\""));
        assertTrue(info, info.contains("\"channelId\":\"1341301815\""));
        // The core-info answer is checked by its fields, plus a status of 0.
        assertTrue(info, info.contains("\"status\":0"));
    }

    @Test
    public void initWithAnUnknownAppIdReachesUnityAsGameExit() throws Exception {
        // The core is reset first so this init starts from nothing; an appId it does not accept
        // reaches Unity as onGameExit under the init command with 131088.
        Harness.resetCore();
        call("init", "{\"appId\":\"PUZZLE-7731\",\"configKey\":\"LGTEST-CONFIG\",\"connectionTimeout\":10000}");
        assertTrue(Harness.unity(), Harness.waitForUnity("\"callback\":\"onGameExit\",\"command\":"
                + LGCoreCommand.CMD_INIT.getCode() + ",\"errJson\":{\"code\":131088,"));
    }

    @Test
    public void loginThroughWelcomeViewAndTermsStartsTheGameAsGuest() throws Exception {
        call("login", "{}");
        Intent welcomeIntent = started(shadowOf(unity), LGWelcomeViewActivity.class);
        Activity welcome = Robolectric.buildActivity(LGWelcomeViewActivity.class, welcomeIntent).setup().get();
        // The guest button on the welcome view starts the terms screen for result.
        welcome.getWindow().getDecorView().findViewWithTag("line.game.welcome.guest.button").performClick();
        ShadowActivity.IntentForResult termsRequest = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(LineGameTermsActivity.class.getName(), termsRequest.intent.getComponent().getClassName());

        Activity terms = Robolectric.buildActivity(LineGameTermsActivity.class, termsRequest.intent).setup().get();
        // Allowing the terms finishes that activity with a result code and intent.
        terms.getWindow().getDecorView().findViewWithTag("auth.line.game.terms.button.allow").performClick();
        assertTrue(terms.isFinishing());
        // The terms activity's own result code and intent are handed back to the welcome view,
        // which then completes the guest login.
        shadowOf(welcome).receiveResult(termsRequest.intent, shadowOf(terms).getResultCode(),
                shadowOf(terms).getResultIntent());

        String start = gameStart(LOGIN);
        assertTrue(start, start.contains("Guest User"));
        // After the game starts, the welcome view has finished itself.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void loginWithoutViewAsGuest() throws Exception {
        call("loginWithoutView", "{\"isLine\":false}");
        String start = gameStart(LOGIN);
        // A guest mid begins with "t", and the profile also carries the app version and the guest
        // display name.
        assertTrue(start, start.contains("\"mid\":\"t"));
        assertTrue(start, start.contains("\"appVersion\":\"1.0\""));
        assertTrue(start, start.contains("Guest User"));
    }

    @Test
    public void loginWithoutViewWithLine() throws Exception {
        call("loginWithoutView", "{\"isLine\":true}");
        String start = gameStart(LOGIN);
        // An isLine login reports isLine true and authType 1 in its first onGameStart.
        assertTrue(start, start.contains("\"isLine\":true") && start.contains("\"authType\":1"));
        assertTrue("the first onGameStart names the LINE account", start.contains("\"mid\":\"" + LINE_MID + "\""));
    }

    @Test
    public void leadLineLoginTurnsTheGuestIntoTheLineAccount() throws Exception {
        call("loginWithoutView", "{\"isLine\":false}");
        // A guest login comes first; leadLineLogin then turns that guest into the isLine account.
        gameStart(LOGIN);

        call("leadLineLogin", "{}");
        Intent leadIntent = started(shadowOf(unity), LeadLineLoginViewActivity.class);
        Activity lead = Robolectric.buildActivity(LeadLineLoginViewActivity.class, leadIntent).setup().get();
        // The connect button on the lead-login view carries the login on without further screens.
        lead.getWindow().getDecorView().findViewWithTag("line.game.welcome.line.connect.button").performClick();

        String start = gameStart(LGCoreCommand.CMD_LEAD_LINE_LOGIN.getCode());
        assertTrue(start, start.contains("\"isLine\":true"));
        assertTrue("the first onGameStart names the LINE account", start.contains("\"mid\":\"" + LINE_MID + "\""));
        // Authorization state reads 1 after the lead login, against 2 for a guest and 0 once auth
        // info is deleted.
        assertEquals(1, LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAuthorizationState());
    }

    @Test
    public void deleteAuthInfoLogsOutAndAsksForRestart() throws Exception {
        call("loginWithoutView", "{\"isLine\":false}");
        gameStart(LOGIN);
        assertEquals(2, LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAuthorizationState());

        // Deleting the auth info answers onGameRestart under the delete command and puts the
        // authorization state back to 0.
        call("deleteAuthInfo", "{\"isLine\":false}");
        assertTrue(Harness.unity(), Harness.waitForUnity("\"callback\":\"onGameRestart\",\"command\":"
                + LGCoreCommand.CMD_DEL_AUTH_INFO.getCode() + ","));
        assertEquals(0, LGCore.getInstance().getLGLogin().getAuthAdapterCore().getAuthorizationState());
    }
}
