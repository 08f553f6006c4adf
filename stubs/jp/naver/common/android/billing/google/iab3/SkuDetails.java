/* Stand-in for the billing library's Google product details (made by tests). */
package jp.naver.common.android.billing.google.iab3;

public class SkuDetails {
    private final String sku;
    private final String priceCurrencyCode;
    private final String price;

    /** price is the formatted price with a one-character currency symbol first, e.g. "$0.99". */
    public SkuDetails(String sku, String priceCurrencyCode, String price) {
        this.sku = sku;
        this.priceCurrencyCode = priceCurrencyCode;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", priceCurrencyCode=" + priceCurrencyCode + ", price=" + price + "}";
    }
}
