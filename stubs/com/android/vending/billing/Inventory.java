/* Stand-in for the Google Play in-app billing v3 sample's inventory; this store's is always empty. */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public List<String> getAllOwnedSkus(String itemType) {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
