// Stand-in for android-inapp-billing-v3: initializes, but answers every purchase as cancelled by the user; only a test can set a purchase.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingProcessor {
    /** The store's response code for a purchase the user cancelled. */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Map<String, TransactionDetails> testPurchases = new ConcurrentHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;
    private volatile boolean initialized;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        main.post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (BillingProcessor.this.handler != null) {
                    BillingProcessor.this.handler.onBillingInitialized();
                }
            }
        });
    }

    /** Only a test calls this: the next purchase of productId completes with these details. */
    public static void setTestPurchase(String productId, TransactionDetails details) {
        if (details == null) {
            testPurchases.remove(productId);
        } else {
            testPurchases.put(productId, details);
        }
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Answers through the handler: the purchase a test set, else a user-cancelled error. */
    public boolean purchase(Activity activity, final String productId) {
        if (!initialized) {
            return false;
        }
        final TransactionDetails details = productId == null ? null : testPurchases.get(productId);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    return;
                }
                if (details != null) {
                    handler.onProductPurchased(productId, details);
                } else {
                    handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
                }
            }
        });
        return details != null;
    }

    public boolean consumePurchase(String productId) {
        return productId != null && testPurchases.remove(productId) != null;
    }

    /** The store lists no products. */
    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    /** No store screen is ever started, so no result belongs to the processor. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        initialized = false;
    }

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }
}
