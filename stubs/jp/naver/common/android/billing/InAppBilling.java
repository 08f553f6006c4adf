/*
 * Stand-in for the billing library's entry point (InAppBilling). There is no store: a
 * purchase asks the shop server registered for the shop to reserve it, and then answers the
 * listener with an unpaid, failed BillingResult. Only a test's own setNextPurchasePaid(true)
 * makes the next purchase answer paid.
 */
package jp.naver.common.android.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InAppBilling {
    private static final Map<String, BillingShopApiHandler> shopServers = new HashMap<String, BillingShopApiHandler>();
    private static Context context;
    private static String failLogUrl;
    private static boolean nextPurchasePaid = false;

    public static synchronized void initBilling(Context ctx) {
        context = ctx;
    }

    public static synchronized void setShopServer(String shopName, BillingShopApiHandler handler) {
        shopServers.put(shopName, handler);
    }

    public static synchronized void setFailLog(Context ctx, String url) {
        failLogUrl = url;
    }

    public static synchronized void onDestroyContext() {
        context = null;
    }

    /** Test hook: the next purchase (only that one) answers paid when true. Default: unpaid. */
    public static synchronized void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    /**
     * Reserves the purchase with the shop server on a background thread, then answers the
     * listener from that thread.
     */
    public static void purchaseItem(Activity activity, final BillingListener listener, final String shopName, final PurchaseInfo info) {
        final BillingShopApiHandler handler;
        synchronized (InAppBilling.class) {
            handler = shopServers.get(shopName);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult();
                result.result = false;
                result.returnParam = info != null ? info.returnParam : null;
                if (info == null) {
                    result.error = "no purchase info";
                } else if (handler == null) {
                    result.error = "no shop server for " + shopName;
                } else {
                    ReservationResult reservation = null;
                    try {
                        reservation = handler.reservePurchase(info);
                    } catch (RuntimeException e) {
                        result.error = "reservation failed: " + e;
                    }
                    if (reservation != null && reservation.status == 0) {
                        if (takeNextPurchasePaid()) {
                            result.result = true;
                        } else {
                            result.error = "purchase was not paid";
                        }
                    } else if (result.error == null) {
                        result.error = "reservation failed: " + reservation;
                    }
                }
                listener.onPurchaseResult(result);
            }
        }, "InAppBilling-purchase").start();
    }

    private static synchronized boolean takeNextPurchasePaid() {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        return paid;
    }
}
