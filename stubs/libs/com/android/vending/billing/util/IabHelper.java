// Stand-in for the in-app billing sample helper: setup succeeds, but the store lists and sells nothing and owns nothing; only a test can set a purchase.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_SETUP_REQUIRED = -1008;

    private static final Map<String, Purchase> testPurchases = new ConcurrentHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean setupDone;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Only a test calls this: the purchase is owned, and a purchase flow for its SKU completes with it. */
    public static void setTestPurchase(Purchase purchase) {
        testPurchases.put(purchase.getSku(), purchase);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (Purchase purchase : testPurchases.values()) {
            inventory.addPurchase(purchase);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!setupDone) {
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_SETUP_REQUIRED, "Billing is not set up."), null);
                } else {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /** Answers the listener with the purchase a test set for the SKU, else with a user-cancelled failure. */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        final Purchase purchase = sku == null ? null : testPurchases.get(sku);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (purchase != null && setupDone) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                }
            }
        });
    }

    /** No store screen is ever started, so no result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final boolean owned = purchase != null && testPurchases.remove(purchase.getSku()) != null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (owned) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(8, "The item is not owned."));
                }
            }
        });
    }

    /** Every operation of the stand-in ends by itself, so none is left open to end here. */
    public void flagEndAsync() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
