/* Stand-in for the Google Play in-app billing v3 sample's product details. */
package com.android.vending.billing;

public class SkuDetails {
    private final String type;
    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    /**
     * Values are taken as given, whereas the sample's SkuDetails parses them from the store's
     * JSON.
     */
    public SkuDetails(String type, String sku, String price, String title, String description) {
        this.type = type;
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
