/* Stand-in for the billing library's settings (BillingConfig): only the debug switch. */
package jp.naver.common.android.billing;

public class BillingConfig {
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
