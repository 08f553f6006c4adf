/* Stand-in for the billing library's reservation answer (filled by the app's BillingShopApiHandler). */
package jp.naver.common.android.billing;

public class ReservationResult {
    /** 0 means the reservation succeeded. */
    public int status;
    public String nhnOrderId;
    public String confirmUrl;

    @Override
    public String toString() {
        return "ReservationResult{status=" + status + ", nhnOrderId=" + nhnOrderId + ", confirmUrl=" + confirmUrl + "}";
    }
}
