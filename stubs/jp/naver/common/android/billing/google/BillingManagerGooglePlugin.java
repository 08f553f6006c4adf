/*
 * Stand-in for the billing library's Google Play plugin. Setup always succeeds; product
 * details come only from products a test registers with registerProduct.
 */
package jp.naver.common.android.billing.google;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.google.iab3.IabHelper;
import jp.naver.common.android.billing.google.iab3.IabResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

public class BillingManagerGooglePlugin {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();

    private boolean setUp = false;

    /** Makes the plugin and registers it as PG.GOOGLE's plugin. */
    public static BillingManagerGooglePlugin create() {
        BillingManagerGooglePlugin plugin = new BillingManagerGooglePlugin();
        PG.GOOGLE.setPlugin(plugin);
        return plugin;
    }

    /** Test hook: makes a product's details known to the store. */
    public static synchronized void registerProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** Test hook: forgets every registered product. */
    public static synchronized void clearProducts() {
        products.clear();
    }

    public void setupIAB(Context context, IabHelper.OnIabSetupFinishedListener listener) {
        setUp = true;
        listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
    }

    public void disposeIab() {
        setUp = false;
    }

    /** Details of the registered products among skus, in the order asked. */
    public SkuDetailResult getSkuDetails(ArrayList<String> skus) {
        if (!setUp) {
            return new SkuDetailResult(new IabResult(IabResult.ERROR, "IAB helper is not set up."), new ArrayList<SkuDetails>());
        }
        ArrayList<SkuDetails> found = new ArrayList<SkuDetails>();
        synchronized (BillingManagerGooglePlugin.class) {
            for (String sku : skus) {
                SkuDetails details = products.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        return new SkuDetailResult(new IabResult(IabResult.OK, "OK"), found);
    }

    /** No purchase flow is ever pending in this stand-in, so nothing is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
