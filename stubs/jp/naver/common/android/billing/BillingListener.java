/* Stand-in for the billing library's purchase-result listener. */
package jp.naver.common.android.billing;

public interface BillingListener {
    void onPurchaseResult(BillingResult result);
}
