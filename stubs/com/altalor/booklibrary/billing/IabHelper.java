/*
 * Stand-in for the in-app billing helper (the store's purchase service, which is not rebuilt
 * here). There is no store: setup succeeds, a purchase flow always answers with a failure and no
 * purchase, and an inventory holds a purchase only where a test's own call to recordPurchase put
 * it. Nothing in the app calls recordPurchase.
 */
package com.altalor.booklibrary.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> recordedPurchases = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * For tests only: makes later inventories hold a purchase of sku, or none when sku is null.
     */
    public static void recordPurchase(String sku) {
        recordedPurchases.clear();
        if (sku != null) {
            recordedPurchases.add(sku);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Set<String> owned = new HashSet<>(recordedPurchases);
        owned.retainAll(moreSkus);
        return new Inventory(owned);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }
}
