/*
 * Loads the in-app billing inventory in the background, then reports the first verified owned
 * purchase to the server before consuming it. onHandleIntent acts only on ACTION_LOAD_INVENTORY.
 * It runs billing setup once per process, tracked by the static isInAppSetUp flag, and then asks
 * the shared helper held by the application object to query the SKUs stored in preferences.
 * mGotInventoryListener stores the SKU details on the application object, sends analytics for the
 * first purchase that passes payload verification, and hands that purchase to
 * sendPurchaseToServerAndConsume. That method posts the purchase from a new thread and, on success
 * or a DuplicateTransaction error, consumes it on the UI thread with mConsumeFinishedListener as
 * the callback.
 */
package com.TeldeRia.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.Utils.LoginHelper;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.LoginObject;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.google.android.gms.analytics.HitBuilders;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PrankIntentService extends IntentService {

    /**
     * Static, so it outlives a single service instance within the process. It is set only inside a
     * successful setup callback, so a failed setup leaves it false and the next
     * ACTION_LOAD_INVENTORY tries setup again.
     */
    private static boolean isInAppSetUp = false;

    /**
     * The only action onHandleIntent reacts to; a null intent or any other action does nothing.
     */
    public static final String ACTION_LOAD_INVENTORY = "com.TeldeRia.services.ACTION_LOAD_INVENTORY";


    public PrankIntentService() {
        // IntentService uses this name for its worker thread, which delivers intents to
        // onHandleIntent one at a time.
        super(PrankIntentService.class.getSimpleName());
    }


    /**
     * Sets up in-app billing if needed and queries the inventory.
     *
     * @see IntentService
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Setup has not yet succeeded, so the inventory query is started from inside the setup
            // callback, which can fire after onHandleIntent has already returned.
            if (ACTION_LOAD_INVENTORY.equals(action) && !isInAppSetUp) {
                PrankdialApplication.getInstance().getIabHelper().enableDebugLogging(false);                // disable debug logging

                BaseActivity.log("Starting setup.");                // Start set up
                PrankdialApplication.getInstance().getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        BaseActivity.log("Setup finished.");

                        // Stops on a failed result, or when the helper on the application object
                        // is null by the time setup finishes. isInAppSetUp stays false in both
                        // cases.
                        if (!result.isSuccess() || PrankdialApplication.getInstance().getIabHelper() == null) {
                            // Oh noes, there was a problem.
                            return;
                        }

                        // Hooray, IAB is fully set up.
                        isInAppSetUp = true;
                        BaseActivity.log("Setup successful. Querying inventory.");

                        PDPrefsManager prefs = new PDPrefsManager(getApplicationContext());
                        Vector<String> skuVector = prefs.payments.getSkuVector();
                        // The true flag asks for SKU details as well as owned purchases, and the
                        // listener needs those details to fill inAppItemsDetails.
                        PrankdialApplication.getInstance().getIabHelper().queryInventoryAsync(true, skuVector, mGotInventoryListener);
                    }
                });
            } else if (ACTION_LOAD_INVENTORY.equals(action) && isInAppSetUp) {
                BaseActivity.log("Setup already done. Querying inventory.");

                // query inventory
                PDPrefsManager prefs = new PDPrefsManager(getApplicationContext());
                Vector<String> skuVector = prefs.payments.getSkuVector();
                PrankdialApplication.getInstance().getIabHelper().queryInventoryAsync(true, skuVector, mGotInventoryListener);
            }
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs when queryInventoryAsync completes. It reads the SKU list from preferences again
        // rather than reusing the vector that was passed to the query.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            BaseActivity.log("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (PrankdialApplication.getInstance().getIabHelper() == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            BaseActivity.log("Query inventory was successful.");

            PDPrefsManager prefs = new PDPrefsManager(getApplicationContext());
            Vector<String> skuVector = prefs.payments.getSkuVector();

            // Store the SKU details
            Map<String, SkuDetails> inAppItemsDetails = new HashMap<>();
            for (String sku : skuVector) {
                // Every SKU from preferences gets a key, whatever the inventory returns for it,
                // and the finished map is handed to the application object before any purchase is
                // handled.
                inAppItemsDetails.put(sku, inventory.getSkuDetails(sku));
            }

            PrankdialApplication.getInstance().setInAppItemsDetails(inAppItemsDetails);

            // Handle the first owned purchase that passes verification
            for (final String sku : skuVector) {
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null && PrankdialApplication.getInstance().verifyDeveloperPayload(purchase)) {
                    // Each handled purchase sends three analytics hits. The first is an event; the
                    // other two are a transaction using the product price as revenue and an item
                    // line with that price and the product count, both keyed by the order id, in
                    // USD, with zero tax and shipping.
                    PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Payment")
                            .setAction("InAppPurchase")
                            .setLabel("Purchase completed In Service - " + purchase.getSku())
                            .build());

                    // Ecommerce

                    // Transaction
                    PrankdialApplication.getInstance().getTracker()
                            .send(new HitBuilders.TransactionBuilder()
                                    .setTransactionId(purchase.getOrderId())
                                    .setAffiliation("Prankdial Android IAP")
                                    .setRevenue(new PDPrefsManager(getApplicationContext()).payments.getProduct(sku).getPrice())
                                    .setTax(0)
                                    .setShipping(0)
                                    .setCurrencyCode("USD")
                                    .build());

                    // Item
                    PrankdialApplication.getInstance().getTracker()
                            .send(new HitBuilders.ItemBuilder()
                                    .setTransactionId(purchase.getOrderId())
                                    .setName(sku)
                                    .setSku(sku)
                                    .setCategory("Tokens")
                                    .setPrice(new PDPrefsManager(getApplicationContext()).payments.getProduct(sku).getPrice())
                                    .setQuantity(new PDPrefsManager(getApplicationContext()).payments.getProduct(sku).getCount())
                                    .setCurrencyCode("USD")
                                    .build());

                    // dispatch
                    sendPurchaseToServerAndConsume(purchase);
                    // Returning here skips the closing log line, so that line is reached only when
                    // no purchase qualifies.
                    return;
                }
            }

            BaseActivity.log("Initial inventory query finished; enabling main UI.");
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Receives the outcome of consumeAsync and only logs it. Tokens have already been credited
        // from the server response in sendPurchaseToServerAndConsume, before consumption started.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            BaseActivity.log("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (PrankdialApplication.getInstance().getIabHelper() == null) return;

            if (result.isSuccess()) {
                BaseActivity.log("Consumption successful. Provisioning.");
            }

            BaseActivity.log("End consumption flow.");
        }
    };

    /**
     * The server call waits for its response, so it runs on a new thread; consumption is then
     * posted back through PrankdialApplication.runOnUiThread.
     */
    private void sendPurchaseToServerAndConsume(final Purchase purchase) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String device_id = BaseActivity.getDeviceID(getApplicationContext());
                PDPrefsManager prefs = new PDPrefsManager(getApplicationContext());

                String product_id = purchase.getSku();
                String google_token = purchase.getToken();
                String order_id = purchase.getOrderId();
                String api_key = null;
                String email = null;
                // A logged-in user is identified by API key and a guest by the last email saved in
                // payment preferences. The other value stays null and is passed to sendPurchase as
                // null.
                if (prefs.user.isLoggedIn()) {
                    api_key = prefs.user.getApiKey();
                } else {
                    email = prefs.payments.getLastEmail();
                }

                PrankdialAPI prankdialAPI = new PrankdialAPI(getApplicationContext());
                final LoginObject response = prankdialAPI.sendPurchase(product_id, google_token, order_id, api_key, email, device_id);
                // Success saves the returned login data, broadcasts ACTION_TOKENS_UPDATE, then
                // consumes. A DuplicateTransaction error consumes without saving anything. Any
                // other error broadcasts ACTION_TOKENS_PURCHASE_FAILED and leaves the purchase
                // unconsumed, so a later inventory load finds it again. A null response falls
                // through all three branches and does nothing.
                if (response != null && response.getError() == null) {
                    //Analytics
                    PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Payment")
                            .setAction("InAppPurchase").setLabel("Purchase consumed In Service - " + purchase.getSku()).build());

                    // Saving before the broadcast lets receivers of ACTION_TOKENS_UPDATE read the
                    // new values from preferences.
                    LoginHelper.saveLoginObjectIntoPrefs(response, prefs);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.TeldeRia.Activities.ACTION_TOKENS_UPDATE"));

                    PrankdialApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The helper is fetched again when this runnable runs, so it must
                            // still be non-null at that moment.
                            PrankdialApplication.getInstance().getIabHelper().consumeAsync(purchase, mConsumeFinishedListener);
                        }
                    });
                } else if (response != null && response.getError() != null && response.getError().getType().equals("DuplicateTransaction")) {
                    PrankdialApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PrankdialApplication.getInstance().getIabHelper().consumeAsync(purchase, mConsumeFinishedListener);
                        }
                    });
                } else if (response != null && response.getError() != null) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.TeldeRia.Activities.ACTION_TOKENS_PURCHASE_FAILED"));
                }

            }
        }).start();

    }


}
