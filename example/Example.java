/*
 * A Robolectric test that runs the plug-in's start-up sequence against a local game server, then
 * checks what was printed to see whether the guest login reached onGameStart. System.out is copied
 * into a buffer so the test can search the UnitySendMessage lines. Between waits, the loop idles
 * the main looper so work posted to it can run.
 */
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;

import gameserver.GameServer;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does what Unity does at start and no more: with the game-server stand-in running, it starts
 * the plug-in Activity, calls addListener, init and a guest loginWithoutView through the
 * plug-in's entry, and waits until the login reaches onGameStart. What Unity receives is printed
 * as "UnitySendMessage <object> <method> <message>" lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(GameServer.DEFAULT_PORT);
        final PrintStream out = System.out;
        final StringBuffer printed = new StringBuffer();
        // Every byte still reaches the real console and is also added to printed as a char. The
        // cast keeps single-byte text exact, which is enough to find the ASCII marker.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                printed.append((char) b);
            }
        }, true));
        try {
            LGCSDKUnityPluginActivity unity =
                    Robolectric.buildActivity(LGCSDKUnityPluginActivity.class).setup().get();

            // addListener runs first because init and login results reach only the object it
            // registers; before that, toListener drops them.
            unity.callSDK("2", "LGCSDK", "OnCoreEvent", "2", "addListener", "{}");
            unity.callSDK("1", "LGCSDK", "OnResult", "1", "init",
                    "{\"appId\":\"LGTEST\",\"connectionTimeout\":10000,\"configKey\":\"LGTEST-CONFIG\"}");
            unity.callSDK("3", "LGCSDK", "OnResult", "3", "loginWithoutView", "{\"isLine\":false}");

            // The loop runs at most 300 rounds of 100 ms, about 30 seconds, and ends early once
            // the quoted callback name appears in the captured output.
            for (int i = 0; i < 300 && printed.indexOf("\"onGameStart\"") < 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue("the guest login reached onGameStart", printed.indexOf("\"onGameStart\"") >= 0);
        } finally {
            // Restoring System.out and stopping the server in finally means a failed assertion
            // does not leave them in place for later tests.
            System.setOut(out);
            server.stop();
        }
    }
}
