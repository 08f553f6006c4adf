/* Stand-in for the billing library's purchase request. */
package jp.naver.common.android.billing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PurchaseInfo {
    public String userHash;
    public String productId;
    public String returnParam;
    public PG pg;
    public Locale locale;
    public boolean consumable;
    /** Parameters handed to the shop server's reservation. */
    public Map<String, String> apiParam = new HashMap<String, String>();

    public void addApiParam(String key, String value) {
        apiParam.put(key, value);
    }

    @Override
    public String toString() {
        return "PurchaseInfo{userHash=" + userHash + ", productId=" + productId + ", pg=" + pg
                + ", locale=" + locale + ", consumable=" + consumable + ", apiParam=" + apiParam
                + ", returnParam=" + returnParam + "}";
    }
}
