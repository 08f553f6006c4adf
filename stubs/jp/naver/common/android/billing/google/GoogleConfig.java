/* Stand-in for the billing library's Google Play settings: the purchase request code. */
package jp.naver.common.android.billing.google;

public class GoogleConfig {
    public static int requestCodePurchase = 10101;
}
