/*
 * Configures the billing library for Google Play purchases and drives one purchase at a time. A
 * constructor derives debug mode and an internal CP id, creates the Google plugin and initializes
 * billing on the UI thread. checkAndSetInputBillingModel validates a reservation model and stores
 * the built PurchaseInfo in a static field, which doPurchase then hands to
 * InAppBilling.purchaseItem, so validation has to succeed first. The host activity forwards
 * onActivityResult so the plugin can finish the flow. setupListener's callback sets
 * canUseSkuDetails, which gates getProductDetails, and dispose releases the plugin and the billing
 * context.
 */
package com.linecorp.lgcore;

import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;
import com.google.gson.Gson;
import com.linecorp.lgcore.enums.LGCoreStatus;
import com.linecorp.lgcore.model.LGInAppBillingModel;
import com.linecorp.lgcore.model.LGProductInfoModel;
import com.linecorp.lgcore.util.LGResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import jp.naver.common.android.billing.BillingConfig;
import jp.naver.common.android.billing.BillingListener;
import jp.naver.common.android.billing.BillingResult;
import jp.naver.common.android.billing.BillingShopApiHandler;
import jp.naver.common.android.billing.InAppBilling;
import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.PurchaseInfo;
import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.google.GoogleConfig;
import jp.naver.common.android.billing.google.iab3.IabHelper;
import jp.naver.common.android.billing.google.iab3.IabResult;
import jp.naver.common.android.billing.google.iab3.SkuDetailResult;
import jp.naver.common.android.billing.google.iab3.SkuDetails;

public class LGInAppBilling {
    private static final String TAG = "LGInAppBilling";

    private final Gson gson = new Gson();
    private boolean isDebugMode = false;
    /**
     * Placeholder that only logs an error; the five-argument constructor or
     * setInAppBillingListeners replaces it, and doPurchase passes whichever listener is current.
     */
    private BillingListener billingListener = new BillingListener() {
        public void onPurchaseResult(BillingResult result) {
            Log.e(TAG, "data going through default billing listener, you should setup a custom billing listener!");
        }
    };
    /**
     * Empty until a constructor runs; checkAndSetInputBillingModel rejects any model whose cpId
     * differs from it.
     */
    private String internalCpId = "";
    /**
     * Stays false until setupListener reports a successful setup; while false, getProductDetails
     * returns an empty list.
     */
    private boolean canUseSkuDetails = false;

    /**
     * Static, so every instance shares it: checkAndSetInputBillingModel writes it only on success,
     * and doPurchase reads it, so a failed check leaves an earlier purchase in place.
     */
    @Nullable
    private static PurchaseInfo purchaseInfo;

    /**
     * Assigned only by the five-argument constructor, which is also the only place that registers
     * setupListener; dispose checks it for null.
     */
    @Nullable
    private BillingManagerGooglePlugin googlePlugin;

//    <editor-fold defaultstate="collapsed" desc="- setup: setupListener">
    public IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // Called by the plugin once setupIAB finishes, after the constructor has already
            // returned.
            if (result.isSuccess()) {
                Log.i(TAG, "Can use SkuDetails. result:" + result.toString());
                setUseSkuDetails(true);
            }
            else {
                Log.i(TAG, "Can not use SkuDetails. result:" + result.getResponse() + ", " + result.getMessage());
                setUseSkuDetails(false);
            }
        }
    };
//    </editor-fold>

    @Deprecated
    public LGInAppBilling(String appId, String phase, String logLevel) {
        // phase: "real" -> release, else debugmode.
        if (phase.equalsIgnoreCase("real")) isDebugMode = false;
        else isDebugMode = true;

        // logLevel: "NONE" -> none, else debugmode.
        if (!logLevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        }

        // internal id
        internalCpId = appId.substring(2) + "_GG";
        // internalCpId keeps appId from its third character on and appends "_GG": appId "LGDEMO"
        // gives "DEMO_GG"; an appId shorter than two characters makes substring throw.
        Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + appId);

        Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());
        // Phase "real" with log level "none" gives false; any other log level forces true,
        // whatever the phase.
        BillingConfig.setDebug(isDebugMode);

        BillingManagerGooglePlugin.create();

        // The runnable is posted, so billing is initialized after the constructor returns, not
        // during it.
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());
            }
        });
    }

    /**
     * Runs the same steps as the deprecated constructor, but also starts IAB setup and registers
     * the caller's listener and shop handler.
     */
    public LGInAppBilling(String appId, String phase, String logLevel, final BillingListener billingListener, final BillingShopApiHandler shopApiHandler) {
        // phase: "real" -> release, else debugmode.
        if (phase.equalsIgnoreCase("real")) isDebugMode = false;
        else isDebugMode = true;

        // logLevel:
        // "NONE" -> none, else debugmode.
        if (!logLevel.equalsIgnoreCase("none")) {
            Log.d(TAG, "Log level is not NONE, then we set debugmode(" + isDebugMode + ".");
            isDebugMode = true;
            Log.d(TAG, "isDebugMode:" + isDebugMode);
        }

        // internal id
        internalCpId = appId.substring(2) + "_GG";
        Log.d(TAG, "internalCpId:" + internalCpId + ", appId:" + appId);

        Log.d(TAG, "check applicationContext:" + LGResourceUtil.getContext().getApplicationContext());
        BillingConfig.setDebug(isDebugMode);

        BillingManagerGooglePlugin.create();

        // google plugin
        googlePlugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
        // Setup finishes asynchronously through setupListener, so canUseSkuDetails is still false
        // when the constructor returns.
        googlePlugin.setupIAB(LGResourceUtil.getContext().getApplicationContext(), setupListener);

        // listener
        this.billingListener =  billingListener;

        // UI Thread
        LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                InAppBilling.initBilling(LGResourceUtil.getContext().getApplicationContext());
                // Registered in the same runnable, right after initBilling, so the shop server is
                // set on an initialized billing instance.
                InAppBilling.setShopServer("SHOP_GOOGLE", shopApiHandler);
            }
        });
    }

    private void setFailLog(String billingGWUrl) {
        // The fail-log endpoint is the gateway base plus a fixed path: billingGWUrl "X" gives
        // "X/register/log".
        String url = billingGWUrl + "/register/log";
        Log.d(TAG, "failLog url:" + url);

        InAppBilling.setFailLog(LGResourceUtil.getContext().getApplicationContext(), url);
    }

    /**
     * Only logs the flag; nothing else reads or stores it.
     */
    private void setVitualPuchase(boolean isVirtualPurchase) {
        Log.d(TAG, "setVitualPuchase:" + isVirtualPurchase);
    }

    @Deprecated
    public void setInAppBillingListeners(final BillingListener billingListener, final BillingShopApiHandler shopApiHandler) {
        this.billingListener = billingListener;
        // Unlike the constructor, this registers the shop handler on the calling thread.
        InAppBilling.setShopServer("SHOP_GOOGLE", shopApiHandler);
    }

    public void dispose() {
        Log.d(TAG, "dispose.");
        // Null when the deprecated constructor was used, because that path never sets up the
        // plugin.
        if (googlePlugin != null) {
            googlePlugin.disposeIab();
        }
        InAppBilling.onDestroyContext();
    }

    /**
     * Returns the success code only when every check passes, 131153 when the reservation failed or
     * has no order id, and 131154 for a missing or foreign cpId or a missing productId or price.
     */
    public int checkAndSetInputBillingModel(String mid, String billingGWUrl, LGInAppBillingModel lgInAppBillingModel) {
        int retCode = 131154;
        Log.d(TAG, "mid:" + mid + ", billingGWUrl:" + billingGWUrl);

        // reservationStatus must be a numeric string; a non-numeric value makes parseInt throw
        // NumberFormatException instead of returning a code.
        if (Integer.parseInt(lgInAppBillingModel.reservationStatus()) == LGCoreStatus.STAT_SUCCESS.getCode()
                && !TextUtils.isEmpty(lgInAppBillingModel.reservationOrderId())) {

            if (!TextUtils.isEmpty(lgInAppBillingModel.cpId())) {
                Log.e(TAG, "checks CPID:" + lgInAppBillingModel.cpId() + ", internalCp:" + internalCpId);
                // Only models issued for this app's CP id are accepted, for example cpId "DEMO_GG"
                // for appId "LGDEMO".
                if (internalCpId.equals(lgInAppBillingModel.cpId())) {
                    if (!TextUtils.isEmpty(lgInAppBillingModel.productId()) && !TextUtils.isEmpty(lgInAppBillingModel.price())) {

                        // The fail-log URL is registered before the purchase info is built, using
                        // the same gateway base.
                        setFailLog(billingGWUrl);
                        purchaseInfo = setInputBillingModel(mid, billingGWUrl, lgInAppBillingModel);
                        Log.i(TAG, "[purchaseInfo] :" + purchaseInfo.toString());
                        if (lgInAppBillingModel.isVirtualPurchase()) setVitualPuchase(true);

                        retCode = LGCoreStatus.STAT_SUCCESS.getCode();
                    } else {
                        Log.d(TAG, "productId/price is null. getProductId:" + lgInAppBillingModel.productId() + ", getPrice:" + lgInAppBillingModel.price());
                    }
                } else {
                    Log.d(TAG, "invalid cpId:" + lgInAppBillingModel.cpId());
                }
            } else {
                Log.d(TAG, "input cpid is null." + lgInAppBillingModel.cpId());
            }
        } else {
            Log.d(TAG, "billing reservation fail:" + lgInAppBillingModel.reservationStatus());
            retCode = 131153;
        }
        return retCode;
    }

    /**
     * The locale comes from LGCoreConstants rather than the device default, which is logged only
     * for comparison; every purchase built here is consumable.
     */
    private PurchaseInfo getBasicPurchaseInfo(PG pg, String mid, String productId) {
        Log.d(TAG, "userId:" + mid + ", productId:" + productId);

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.userHash = mid;
        purchaseInfo.productId = productId;
        purchaseInfo.pg = pg;

        // SET LOCALE
        Log.i(TAG, "check languageCode:" + LGCoreConstants.languageCode + ", countryCode:" + LGCoreConstants.countryCode);
        Log.i(TAG, "check default locale:" + Locale.getDefault().toString());
        purchaseInfo.locale = new Locale(LGCoreConstants.languageCode, LGCoreConstants.countryCode);
        Log.i(TAG, "set locale:" + purchaseInfo.locale.toString());

        purchaseInfo.consumable = true;

        return purchaseInfo;
    }

    /**
     * The model's fields are copied into API parameters under fixed keys, with txid sent as
     * shopOrderId, and the whole model is also serialized to JSON as returnParam.
     */
    private PurchaseInfo setInputBillingModel(String mid, String billingGWUrl, LGInAppBillingModel lgInAppBillingModel) {
        PurchaseInfo purchaseInfo = getBasicPurchaseInfo(PG.GOOGLE, mid, lgInAppBillingModel.productId());

        // setParams
        Log.d(TAG, "set Currency(" + lgInAppBillingModel.currency() + ")!");
        Log.d(TAG, "set Price(" + lgInAppBillingModel.price() + ")!");
        purchaseInfo.addApiParam("appStoreCode", "GOOGLE");
        purchaseInfo.addApiParam("currency", lgInAppBillingModel.currency());
        purchaseInfo.addApiParam("cpId", lgInAppBillingModel.cpId());
        purchaseInfo.addApiParam("productId", lgInAppBillingModel.productId());
        purchaseInfo.addApiParam("price", lgInAppBillingModel.price());
        purchaseInfo.addApiParam("shopOrderId", lgInAppBillingModel.txid());
        purchaseInfo.addApiParam("reservationOrderId", lgInAppBillingModel.reservationOrderId());
        purchaseInfo.addApiParam("reservationStatus", lgInAppBillingModel.reservationStatus());
        purchaseInfo.addApiParam("billingGWUrl", billingGWUrl);

        purchaseInfo.returnParam = gson.toJson(lgInAppBillingModel);

        return purchaseInfo;
    }

    /**
     * Uses the static purchaseInfo as it stands, which is null if no check has succeeded yet.
     */
    public void doPurchase() {
        Log.d(TAG, "[doPurchase] start");
        Log.i(TAG, "[doPurchase][purchaseInfo]:" + (purchaseInfo != null ? purchaseInfo.toString() : " is null."));
        InAppBilling.purchaseItem(LGResourceUtil.getActivity(), billingListener, "SHOP_GOOGLE", purchaseInfo);
        Log.d(TAG, "[doPurchase] end");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] - purchase is done. requestCode:" + requestCode + ", resultCode:" + resultCode + ", data:" + data);
        // Only the purchase request code is forwarded to the plugin; other results are logged and
        // ignored.
        if (requestCode == GoogleConfig.requestCodePurchase) {
            BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
            plugin.handleActivityResult(requestCode, resultCode, data);
        }
    }


    public boolean canUseSkuDetails() {
        Log.d(TAG, "canUseSkuDetails:" + canUseSkuDetails);
        return canUseSkuDetails;
    }

    public void setUseSkuDetails(boolean useSkuDetails) {
        Log.d(TAG, "setUseSkuDetails:" + useSkuDetails);
        Log.d(TAG, "previous value - useSkuDetails:" + this.canUseSkuDetails);
        this.canUseSkuDetails = useSkuDetails;
    }

    /**
     * productIds is cast to ArrayList, so the caller must pass an ArrayList; the call is made
     * synchronously on the calling thread.
     */
    public List<LGProductInfoModel> getProductDetails(List<String> productIds) {
        ArrayList<LGProductInfoModel> retModel = new ArrayList<LGProductInfoModel>();
        if (canUseSkuDetails) {
            SkuDetailResult result = googlePlugin.getSkuDetails((ArrayList<String>)productIds);
            if (result.isSuccess()) {
                Log.d(TAG, "isSuccess!");
                ArrayList<SkuDetails> skuDetails = result.getSkuDetailList();

                for (SkuDetails detail : skuDetails) {
                    Log.d(TAG, "detail:" + detail.toString());
                    // The amount drops the first character of the formatted price, so "$0.99"
                    // becomes "0.99", while the full formatted string is kept alongside it.
                    retModel.add(LGProductInfoModel.create(detail.getSku(), detail.getPriceCurrencyCode(), detail.getPrice().substring(1), detail.getPrice()));
                }
            }
            else {
                Log.d(TAG, "getSkuDetail fail:" + result.getResponse() + ", " + result.getMessage());
            }
        }
        // Empty when SKU details are unavailable or the query failed; callers cannot tell these
        // cases from an empty catalog.
        return retModel;
    }
}
