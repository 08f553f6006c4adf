/*
 * Exercises LGAPIFactoryImpl's command-number API: each request goes in through
 * sendMessageToNative as a number string with a callback key and a JSON body, and every answer the
 * listener receives is recorded as "command|callbackKey|json". Before each test the Harness server
 * is started, the core is reset and the factory singleton is cleared, so the factory is built
 * against this test's activity and listener. Answers may come later than the call that caused
 * them, so the tests poll with Harness.waitFor. LGAPICommandContainer is a process-wide singleton,
 * so tearDown ends the commands these tests leave running; a command left processing would refuse
 * the next test's request.
 */
package com.linecorp.lgapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;
import com.linecorp.lgapi.listener.LGAPIManagerListener;
import com.linecorp.lgcore.LGCoreConstants;
import com.linecorp.lgcore.login.LGWelcomeViewActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.Harness;

/** The command-number API over LGCore, and its refusal of a command still processing. */
@RunWith(RobolectricTestRunner.class)
public class LGAPIFactoryImplTest {
    /** Answers as "command|callbackKey|json". */
    private final List<String> answers = new CopyOnWriteArrayList<String>();
    /**
     * Built fresh for every test and passed both to the factory and to each sendMessageToNative
     * call.
     */
    private LGCSDKUnityPluginActivity activity;
    private LGAPIFactoryImpl api;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.resetCore();
        // The static field is set to null through reflection, so the factory this test gets is
        // built with this activity and listener rather than left over from an earlier test.
        Field instance = LGAPIFactoryImpl.class.getDeclaredField("sInstance"); // an earlier test's factory
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(LGCSDKUnityPluginActivity.class).setup().get();
        api = LGAPIFactoryImpl.createInstance(activity, "LGTEST", new LGAPIManagerListener() {
            @Override
            public void sendMessageToApp(String command, String callbackKey, String json) {
                // The listener can run off the test thread, which is why the answers list is a
                // CopyOnWriteArrayList: adds here and polling reads in waitForAnswer need no
                // locking.
                answers.add(command + "|" + callbackKey + "|" + json);
            }
        });
    }

    @After
    public void tearDown() {
        // end takes a command number and returns the callback key it held (the last test reads
        // "first" back this way); calling it for a number that is not running is harmless to these
        // tests.
        LGAPICommandContainer.getInstance().end(10);
        LGAPICommandContainer.getInstance().end(11);
        LGAPICommandContainer.getInstance().end(14);
        Harness.resetCore();
    }

    /**
     * Polls until at least one answer has arrived and fails the test if waitFor gives up first.
     */
    private void waitForAnswer() throws Exception {
        assertTrue(Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        }));
    }

    @Test
    public void loginCommandAnswersUnderItsKey() throws Exception {
        // Command 10 with isLine false is a guest login; the answer arrives asynchronously under
        // the same number and key.
        api.sendMessageToNative(activity, "10", "key-10", "{\"isLine\":false}");
        waitForAnswer();
        // The split limit of 3 keeps any '|' inside the JSON body in the third part.
        String[] answer = answers.get(0).split("\\|", 3);
        assertEquals("10", answer[0]);
        assertEquals("key-10", answer[1]);
        JSONObject res = new JSONObject(answer[2]);
        assertEquals(0, res.getInt("result"));
        // A guest profile's mid begins with "t", the same mark the login tests check on the Unity
        // path.
        assertTrue(res.getJSONObject("data").getJSONObject("profile").getString("mid").startsWith("t"));
        assertEquals(1, answers.size());
    }

    @Test
    public void welcomeViewCommandAnswersUnderItsKeyAndEnds() throws Exception {
        // Command 14 shows the welcome view, which the core starts for result; the start may come
        // later, so it is polled.
        api.sendMessageToNative(activity, "14", "key-14", "{}");
        final Intent[] welcome = new Intent[1];
        assertTrue(Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
                // getNextStartedActivityForResult removes the intent it returns, so an intent
                // already found is kept rather than overwritten with null.
                welcome[0] = next == null ? welcome[0] : next.intent;
                return welcome[0] != null;
            }
        }));
        // Backing out of the welcome view ends command 14 and sends its single answer.
        Robolectric.buildActivity(LGWelcomeViewActivity.class, welcome[0]).setup().get().onBackPressed();
        waitForAnswer();
        assertTrue(answers.toString(), answers.size() == 1 && answers.get(0).startsWith("14|key-14|"));
        // With command 14 ended, a new request adds no answer by the time this call returns.
        api.sendMessageToNative(activity, "14", "again", "{}");
        assertEquals(1, answers.size());
    }

    @Test
    public void checkCommandEndsOnceStarted() {
        // Command 100 sent twice produces no answer at all; unlike command 11 below, the second
        // request is not refused as a duplicate.
        api.sendMessageToNative(activity, "100", "first", "{}");
        api.sendMessageToNative(activity, "100", "second", "{}");
        assertTrue(answers.toString(), answers.isEmpty());
    }

    @Test
    public void commandStillProcessingIsRefused() throws Exception {
        // Command 11 is still processing after this call and has not answered.
        api.sendMessageToNative(activity, "11", "first", "{}");
        assertTrue(answers.isEmpty());
        // The duplicate is refused synchronously and answered under its own key ("second"), with
        // result 1 and the duplicated-command error code.
        api.sendMessageToNative(activity, "11", "second", "{}");
        assertEquals(1, answers.size());
        String[] answer = answers.get(0).split("\\|", 3);
        assertEquals("11", answer[0]);
        assertEquals("second", answer[1]);
        JSONObject res = new JSONObject(answer[2]);
        assertEquals(1, res.getInt("result"));
        assertEquals(LGCoreConstants.ErrorCode.LGCORE_ERROR_DUPLICATED_CMD_ID, res.getJSONObject("error").getInt("code"));
        // the refused request did not take the first one's place
        assertEquals("first", LGAPICommandContainer.getInstance().end(11));
    }
}
