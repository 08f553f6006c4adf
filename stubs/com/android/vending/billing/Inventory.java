/* Stand-in for the Google Play in-app billing v3 sample's inventory; this store's is always empty. */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    public List<String> getAllOwnedSkus(String itemType) {
        return new ArrayList<String>();
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
