/*
 * Stand-in for the billing library's entry point (InAppBilling). There is no store: a
 * purchase asks the shop server registered for the shop to reserve it, and then answers the
 * listener with an unpaid, failed BillingResult.
 */
package jp.naver.common.android.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InAppBilling {
    private static final Map<String, BillingShopApiHandler> shopServers = new HashMap<String, BillingShopApiHandler>();

    public static void initBilling(Context ctx) {
    }

    public static synchronized void setShopServer(String shopName, BillingShopApiHandler handler) {
        shopServers.put(shopName, handler);
    }

    /** There is no fail-log server; the URL is not used. */
    public static void setFailLog(Context ctx, String url) {
    }

    public static void onDestroyContext() {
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
                        result.error = "purchase was not paid";
                    } else if (result.error == null) {
                        result.error = "reservation failed: " + reservation;
                    }
                }
                listener.onPurchaseResult(result);
            }
        }, "InAppBilling-purchase").start();
    }
}
