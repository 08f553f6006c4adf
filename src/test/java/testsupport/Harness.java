package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.lgcore.LGCore;

import gameserver.GameServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.util.concurrent.Callable;

/**
 * What the tests share: the game-server stand-in (started once per JVM, on the port the settings
 * name), the messages Unity receives (UnityPlayer.UnitySendMessage prints them), a bounded wait
 * that runs the main looper, and a fresh LGCore for each test.
 */
public final class Harness {
    private static GameServer server;
    private static final StringBuffer printed = new StringBuffer();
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
                    printed.append((char) b);
                }
            }, true));
        }
    }

    /** The UnitySendMessage lines printed since captureUnity. */
    public static String unity() {
        StringBuilder lines = new StringBuilder();
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith("UnitySendMessage ")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    /** Runs the main looper until the condition holds or 20 seconds pass; returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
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
                return unity().contains(text);
            }
        });
    }

    /** Drops the LGCore of an earlier test, so that createInstance builds a new one. */
    public static void resetCore() {
        LGCore core = LGCore.getInstance();
        if (core != null) {
            core.dispose();
        }
    }
}
