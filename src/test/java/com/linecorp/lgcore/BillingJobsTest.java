/*
 * Tests billing as Unity drives it through the plug-in activity's callSDK, together with the
 * billing rules underneath. Unity output is captured by Harness, and lastRst parses the RstMsg of
 * its last line. billingJob runs in order after a guest login: reservation parameters, product
 * info from the products registered with BillingManagerGooglePlugin, a purchase that the store
 * reports unpaid, and forwarding of an activity result to the store plugin. The other tests call
 * LGInAppBilling.checkAndSetInputBillingModel and LGCore.getBillingReservationHttpReqParams
 * directly. The product registry is cleared before each test so registrations do not carry over.
 */
package com.linecorp.lgcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.linecorp.LGECOLTAC.LGCSDKUnityPluginActivity;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGReserveReqModel;

import java.util.ArrayList;
import java.util.List;

import jp.naver.common.android.billing.BillingListener;
import jp.naver.common.android.billing.BillingResult;
import jp.naver.common.android.billing.BillingShopApiHandler;
import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.ReservationResult;
import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.google.GoogleConfig;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Harness;

/** Billing through the plug-in Activity, and the billing rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    /**
     * The mid an isLine login yields; the server-side reservation entity must carry it as
     * userHash.
     */
    private static final String MID = "u5f1a0e0c2d3b4a59687766554433221";
    private final Gson gson = new Gson();
    private LGCSDKUnityPluginActivity unity;

    @Before
    public void setUp() throws Exception {
        BillingManagerGooglePlugin.clearProducts();
        // Harness.startUnity supplies the plug-in activity these calls go through; the core it
        // uses is reset after each test.
        unity = Harness.startUnity().get();
    }

    @After
    public void tearDown() {
        Harness.resetCore();
    }

    private void call(String api, String json) {
        // The four leading arguments are fixed; only the API name and its JSON request change
        // between calls.
        unity.callSDK("7", "Obj", "Cb", "9", api, json);
    }

    private void login(boolean line) throws Exception {
        // Waits until Unity has received onGameStart, so billing calls after it run logged in.
        call("loginWithoutView", "{\"isLine\":" + line + "}");
        assertTrue(Harness.waitForUnity("\"callback\":\"onGameStart\""));
    }

    /** The last RstMsg Unity received. */
    private Object lastRst() throws Exception {
        // Only the newest captured line is read, and parsing starts at its first '{' to skip the
        // text in front of the JSON.
        String[] lines = Harness.unity().split("\n");
        String line = lines[lines.length - 1];
        // RstMsg is returned as a plain Object because it is a JSON object for most calls but a
        // JSON array for getProductsInfo.
        return new JSONObject(line.substring(line.indexOf('{'))).get("RstMsg");
    }

    @Test
    public void billingJob() throws Exception {
        login(false);

        // reservation parameters
        call("getBillingReservationHttpReqParams",
                "{\"productId\":\"gem1\",\"currency\":\"USD\",\"price\":\"0.99\",\"shopOrderId\":\"ord1\",\"modelType\":0}");
        // The entity is form-encoded, so each field appears as name=value.
        String entity = ((JSONObject) lastRst()).getString("entity");
        assertTrue(entity, entity.contains("productId=gem1") && entity.contains("shopOrderId=ord1"));

        // product info: only registered products
        BillingManagerGooglePlugin.registerProduct(new SkuDetails("gem1", "USD", "$0.99"));
        // gem2 was never registered, so the answer lists only gem1; its price appears both without
        // the currency symbol and formatted.
        call("getProductsInfo", "{\"productIds\":[\"gem1\",\"gem2\"]}");
        assertEquals("[{\"productId\":\"gem1\",\"currencyCode\":\"USD\",\"price\":\"0.99\",\"formattedPrice\":\"$0.99\"}]",
                lastRst().toString());

        // purchase: LGCore's shop handler reserves it (status 0), then the store answers unpaid
        call("doInAppPurchase", "{\"txid\":\"tx1\",\"cpId\":\"TEST_GG\",\"productId\":\"gem1\",\"currency\":\"USD\","
                + "\"price\":\"0.99\",\"reservationOrderId\":\"R1\",\"reservationStatus\":\"0\"}");
        // The purchase result arrives asynchronously under the onInAppBillingResult callback.
        assertTrue(Harness.waitForUnity("onInAppBillingResult"));
        JSONObject rst = (JSONObject) lastRst();
        // 400 is the billing command's number, the same value CMD_BILLING shows in the Litmus
        // cases.
        assertEquals(400, rst.getInt("command"));
        assertEquals("purchase was not paid", rst.getJSONObject("errJson").getString("error"));
        assertTrue(Harness.unity().contains("\"status\":1,"));

        // billing result: the plug-in Activity's onActivityResult passes it on to the store plugin
        final List<Integer> handled = new ArrayList<Integer>();
        // The store plugin is swapped for one that records the request and result codes handed to
        // handleActivityResult and reports them handled.
        PG.GOOGLE.setPlugin(new BillingManagerGooglePlugin() {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                handled.add(requestCode);
                handled.add(resultCode);
                return true;
            }
        });
        Intent purchase = new Intent("purchase");
        unity.startActivityForResult(purchase, GoogleConfig.requestCodePurchase);
        // receiveResult delivers the result to the plug-in activity's onActivityResult; the
        // assertion requires both codes to reach the plugin unchanged and in that order.
        shadowOf(unity).receiveResult(purchase, Activity.RESULT_OK, new Intent());
        assertEquals("[" + GoogleConfig.requestCodePurchase + ", " + Activity.RESULT_OK + "]", handled.toString());
    }

    private int check(LGInAppBilling billing, String json) {
        // Parses the request JSON into an LGInAppBillingModel with Gson and checks it for MID
        // against a fixed gateway string; the returned int is the result code.
        return billing.checkAndSetInputBillingModel(MID, "http://gw", gson.fromJson(json, LGInAppBillingModel.class));
    }

    @Test
    public void checkAndSetInputBillingModelCodes() {
        // The listener and shop handler are stubs; only the code returned by
        // checkAndSetInputBillingModel is asserted.
        LGInAppBilling billing = new LGInAppBilling("LGTEST", "real", "none", new BillingListener() {
            @Override
            public void onPurchaseResult(BillingResult result) {
            }
        }, new BillingShopApiHandler() {
            @Override
            public ReservationResult reservePurchase(PurchaseInfo info) {
                return null;
            }
        });
        String ok = "\"reservationOrderId\":\"R1\",\"cpId\":\"TEST_GG\",\"productId\":\"gem1\",\"price\":\"0.99\"";
        // All fields present with reservationStatus "0" yields 0.
        assertEquals(0, check(billing, "{\"reservationStatus\":\"0\"," + ok + "}"));
        // The same fields with reservationStatus "5", or with reservationOrderId missing on the
        // next line, both yield 131153.
        assertEquals(131153, check(billing, "{\"reservationStatus\":\"5\"," + ok + "}"));
        assertEquals(131153, check(billing, "{\"reservationStatus\":\"0\",\"cpId\":\"TEST_GG\",\"productId\":\"g\",\"price\":\"1\"}"));
        // A missing cpId, a cpId of LGTEST_GG instead of TEST_GG, or an empty productId or price
        // each yields 131154.
        assertEquals(131154, check(billing, "{\"reservationStatus\":\"0\",\"reservationOrderId\":\"R1\",\"productId\":\"g\",\"price\":\"1\"}"));
        assertEquals(131154, check(billing, "{\"reservationStatus\":\"0\"," + ok.replace("TEST_GG", "LGTEST_GG") + "}"));
        assertEquals(131154, check(billing, "{\"reservationStatus\":\"0\"," + ok.replace("\"gem1\"", "\"\"") + "}"));
        assertEquals(131154, check(billing, "{\"reservationStatus\":\"0\"," + ok.replace("\"0.99\"", "\"\"") + "}"));
    }

    private HttpReqParams reserve(int modelType, String shopOrderId) {
        // Goes straight to LGCore, not through Unity; shopOrderId and modelType are the two inputs
        // the test varies.
        return LGCore.getInstance().getBillingReservationHttpReqParams(gson.fromJson("{\"productId\":\"gem1\",\"currency\":\"USD\","
                + "\"price\":\"0.99\",\"shopOrderId\":\"" + shopOrderId + "\",\"modelType\":" + modelType + "}", LGReserveReqModel.class));
    }

    @Test
    public void reservationParamsByModelTypeAndLogin() throws Exception {
        // Before any login the parameters carry neither an entity nor headers.
        HttpReqParams notLoggedIn = reserve(0, "ord1");
        assertNull(notLoggedIn.getEntity());
        assertNull(notLoggedIn.getHeaders());

        login(true);
        // Even when logged in, an empty shopOrderId yields no entity.
        assertNull(reserve(0, "").getEntity());

        // modelType 0 builds a form-encoded entity with userHash, cpId and pg, and no game-token
        // header.
        HttpReqParams server = reserve(0, "ord1");
        assertTrue(server.getEntity(), server.getEntity().contains("userHash=" + MID));
        assertTrue(server.getEntity(), server.getEntity().contains("cpId=TEST_GG") && server.getEntity().contains("pg=GOOGLE"));
        assertEquals("application/x-www-form-urlencoded", server.getHeaders().get("Content-Type"));
        assertNull(server.getHeaders().get("X-LGApp-GameToken"));

        // modelType 1 drops userHash, carries appId instead and sends the core's current game
        // token in the X-LGApp-GameToken header.
        HttpReqParams client = reserve(1, "ord1");
        assertTrue(client.getEntity(), !client.getEntity().contains("userHash") && client.getEntity().contains("appId=LGTEST"));
        assertEquals(LGCore.getInstance().getGameToken(), client.getHeaders().get("X-LGApp-GameToken"));
    }
}
