/* Stand-in for the billing library's settings (BillingConfig): only the debug switch, unused here. */
package jp.naver.common.android.billing;

public class BillingConfig {
    public static void setDebug(boolean isDebug) {
    }
}
