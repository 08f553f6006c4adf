/* Stand-in for the Google Play in-app billing v3 sample's purchase record. */
package com.android.vending.billing;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final String originalJson;
    private final String signature;
    private boolean consumed = false;

    /**
     * Fields are taken as given, whereas the sample's Purchase parses them from the JSON. Here
     * they need not match originalJson.
     */
    public Purchase(String sku, String orderId, String originalJson, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /** Marks the purchase consumed; false when it already was. */
    synchronized boolean consume() {
        if (consumed) {
            return false;
        }
        consumed = true;
        return true;
    }
}
