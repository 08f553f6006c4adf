/* Stand-in for the billing library's shop-server hook: the app reserves a purchase with its shop. */
package jp.naver.common.android.billing;

public interface BillingShopApiHandler {
    ReservationResult reservePurchase(PurchaseInfo purchaseInfo);
}
