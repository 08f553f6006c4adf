/* Stand-in for the billing library's Google IAB v3 helper: only its setup listener is used. */
package jp.naver.common.android.billing.google.iab3;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }
}
