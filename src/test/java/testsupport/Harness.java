/*
 * Tests get one entry, startUnity, which chains the other helpers in a fixed order: drop the
 * previous core, make sure the server is listening, reset and install the output capture, build
 * the plug-in Activity, then send addListener and then init. Every field is static and shared by
 * all tests in the class loader, so captureUnity clearing the buffer is what keeps one test's
 * messages from matching in the next. Tests then poll with waitFor or waitForUnity. These read the
 * captured text through unity() and idle the main looper between checks, so that work posted there
 * gets to run.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;
import com.linecorp.lgcore.LGCore;

import gameserver.GameServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the game-server stand-in (started once per JVM, on the port the settings
 * name), the messages Unity receives (UnityPlayer.UnitySendMessage prints them), a bounded wait
 * that runs the main looper, and a fresh LGCore for each test.
 */
public final class Harness {
    /**
     * Null until a start in this class loader succeeds. When the port was already bound it stays
     * null, so each later startServer call in this loader tries again and meets the BindException
     * again.
     */
    private static GameServer server;
    /**
     * A StringBuffer because printing can happen on any thread. It keeps growing until the next
     * captureUnity empties it.
     */
    private static final StringBuffer printed = new StringBuffer();
    /**
     * The System.out found by the first captureUnity. Once it is set, the tee is installed, so
     * later calls only empty the buffer and never wrap System.out a second time.
     */
    private static PrintStream original;

    private Harness() {
    }

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            try {
                server = GameServer.start(GameServer.DEFAULT_PORT);
            } catch (BindException alreadyRunning) {
                // another class loader of this JVM started it
            }
        }
    }

    /** Starts recording what is printed (and so what Unity receives), from now on. */
    public static synchronized void captureUnity() {
        printed.setLength(0);
        if (original == null) {
            original = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    original.write(b);
                    // Each byte becomes one char. Text outside ASCII is therefore recorded byte by
                    // byte, not decoded, while the real output still gets the bytes unchanged.
                    printed.append((char) b);
                }
            }, true));
        }
    }

    /** The UnitySendMessage lines printed since captureUnity. */
    public static String unity() {
        StringBuilder lines = new StringBuilder();
        // Lines are split on "\n" only. A message whose own text holds a newline is matched by its
        // first line alone, and any "\r" before the newline stays on the line.
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    /** Runs the main looper until the condition holds or 20 seconds pass; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of idle, check and a 100 ms sleep make the 20 seconds. The check after the
        // loop gives a condition that became true during the last sleep its chance, though the
        // looper is not idled again first.
        for (int i = 0; i < 200; i++) {
            // Runs the tasks already posted to the main looper on this thread, so callbacks the
            // code under test posted there have run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.call();
    }

    /** Waits until Unity has received a message containing the text. */
    public static boolean waitForUnity(final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This is a substring match over everything captured since captureUnity, so an
                // earlier message holding the same text also satisfies it.
                return unity().contains(text);
            }
        });
    }

    /**
     * Starts as Unity does: a fresh core, the server, the capture of Unity's messages, the
     * plug-in Activity as launcher, then addListener (serviceId 2) and init through its entry.
     */
    public static ActivityController<LGCSDKUnityPluginActivity> startUnity() throws IOException {
        // The old core is disposed first, so the init sent below builds a new core instead of
        // reaching the previous test's.
        resetCore();
        startServer();
        // Capture starts before the Activity is built, so messages sent while it is created and
        // set up are recorded too.
        captureUnity();
        ActivityController<LGCSDKUnityPluginActivity> controller =
                Robolectric.buildActivity(LGCSDKUnityPluginActivity.class).setup();
        controller.get().callSDK("2", "LGCSDK", "OnCoreEvent", "2", "addListener", "{}");
        // startUnity does not wait for init's answer. Callers use waitForUnity to see the
        // resulting message.
        controller.get().callSDK("1", "LGCSDK", "OnResult", "1", "init",
                "{\"appId\":\"LGTEST\",\"configKey\":\"LGTEST-CONFIG\",\"connectionTimeout\":10000}");
        return controller;
    }

    /** Drops the LGCore of an earlier test, so that createInstance builds a new one. */
    public static void resetCore() {
        // Null when no test has created a core yet; then there is nothing to dispose.
        LGCore core = LGCore.getInstance();
        if (core != null) {
            core.dispose();
        }
    }
}
