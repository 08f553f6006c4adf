/*
 * Stand-in for the Google Play in-app billing v3 sample helper (IabHelper). There is no store:
 * setup succeeds, the inventory is empty, and a purchase flow answers unpaid (a failure). Only a
 * test's own setNextPurchasePaid(true) makes the next purchase flow answer paid. Listeners are
 * answered at once, on the calling thread.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static boolean nextPurchasePaid = false;
    private static int orderCount = 0;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Both arguments are ignored here. The sample helper keeps the context to bind the billing
     * service and the key to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test hook: the next purchase flow (only that one) answers paid when true. Default: unpaid. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    private static synchronized Purchase takePaidPurchase(String sku, String payload) {
        if (!nextPurchasePaid) {
            return null;
        }
        nextPurchasePaid = false;
        orderCount++;
        String orderId = "TEST-ORDER-" + orderCount;
        String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}";
        return new Purchase(sku, orderId, json, "");
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    /**
     * act and requestCode are ignored. The sample helper starts the store's purchase screen from
     * act and delivers the result through handleActivityResult with that request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = takePaidPurchase(sku, extraData);
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase was not paid."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    /** Succeeds once for a paid purchase; fails for no purchase or one already consumed. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result;
        if (purchase == null || !purchase.consume()) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        listener.onConsumeFinished(purchase, result);
    }

    /** No purchase flow waits for an Activity result in this stand-in. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
