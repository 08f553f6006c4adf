/* Stand-in for the billing library's purchase result (serialized by the app with Gson). */
package jp.naver.common.android.billing;

public class BillingResult {
    /** True only when the purchase was paid. */
    public boolean result;
    /** The returnParam of the PurchaseInfo that was bought. */
    public String returnParam;
    /** Why the purchase failed; null on success. */
    public String error;

    @Override
    public String toString() {
        return "BillingResult{result=" + result + ", returnParam=" + returnParam + ", error=" + error + "}";
    }
}
