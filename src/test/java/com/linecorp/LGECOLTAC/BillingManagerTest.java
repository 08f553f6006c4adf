/*
 * Runs BillingManager under Robolectric and checks the lines it sends to Unity, which Harness
 * captures as text. Each billing call posts work to the main looper, so every step idles the
 * looper before the next call or assertion. setUp starts the plug-in activity, begins capture and
 * sends Init, whose handling answers with both InitCallback and SyncCallback.
 * IabHelper.setNextPurchasePaid decides whether the following Buy is paid.
 */
package com.linecorp.LGECOLTAC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/** The game's Google billing bridge, driven by handler messages, answering Unity. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private BillingManager billing;

    @Before
    public void setUp() {
        Robolectric.buildActivity(LGCSDKUnityPluginActivity.class).setup();
        billing = new BillingManager(); // (an earlier one is closed)
        Harness.captureUnity();
        billing.Init("Shop", "[\"gem1\"]");
        // Idling runs the queued Init work, so the init and sync answers are already captured when
        // each test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initSyncBuyConsumeAnswerUnpaid() {
        billing.Buy("gem1");
        shadowOf(Looper.getMainLooper()).idle();
        billing.Consume("gem1");
        shadowOf(Looper.getMainLooper()).idle();
        // The unpaid Buy fails with -30, so the later Consume finds no purchase and answers -50.
        assertEquals("UnitySendMessage Shop InitCallback {\"Result\":0}\n"
                + "UnitySendMessage Shop SyncCallback {\"Result\":0,\"Purchase\":[]}\n"
                + "UnitySendMessage Shop BuyCallback {\"Result\":-30,\"message\":\"Purchase was not paid.\"}\n"
                + "UnitySendMessage Shop ConsumeCallback {\"Result\":-50}\n", Harness.unity());
    }

    @Test
    public void paidPurchaseIsConsumedOnce() {
        IabHelper.setNextPurchasePaid(true);
        billing.Buy("gem1");
        shadowOf(Looper.getMainLooper()).idle();
        billing.Consume("gem1");
        shadowOf(Looper.getMainLooper()).idle();
        String[] lines = Harness.unity().split("\n");
        // A single Consume call still yields five lines: init, sync, buy, a consume answer of 0,
        // then one of -50. So the paid purchase is consumed once, and the second attempt finds
        // nothing.
        assertEquals(5, lines.length);
        // Only the order id's prefix is fixed by this assertion.
        assertTrue(lines[2], lines[2].startsWith("UnitySendMessage Shop BuyCallback {\"Result\":0,\"ProductID\":\"gem1\",\"OrderID\":\"TEST-ORDER-"));
        assertEquals("UnitySendMessage Shop ConsumeCallback {\"Result\":0}", lines[3]);
        assertEquals("UnitySendMessage Shop ConsumeCallback {\"Result\":-50}", lines[4]);
    }
}
