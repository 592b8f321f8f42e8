/*
 * Shows the token products for sale, lets the user choose a payment route and apply a promotion
 * code, and completes each purchase against the backend. On start it loads products (with a promo
 * taken from a deep link, if one is given), sets up Google Play billing when the service is
 * present and requests a Tapjoy placement. Tapping a product goes through
 * onListFragmentInteraction to displayPurchase. From there a Play purchase ends in
 * onProductPurchased and performGooglePlayPurchase, and a card purchase goes through
 * getBraintreeToken, the drop-in screen, onActivityResult and performBrainTreePurchase. The steps
 * share the adapter's selected product, mPromotionCode (set only by a successful promo load) and
 * the progress dialogs that the network callbacks dismiss.
 */
package com.SolsaLia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.GlobalApplication;
import com.SolsaLia.ProductsRecyclerViewAdapter;
import com.SolsaLia.R;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.models.APIError;
import com.SolsaLia.models.BraintreeToken;
import com.SolsaLia.models.Products;
import com.SolsaLia.models.ProductsDatum;
import com.SolsaLia.models.Purchase;
import com.SolsaLia.models.User;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsee.Appsee;
import com.braintreepayments.api.PaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectCore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The same path is registered for app and web deep links. onCreate reads the promo extra only when
 * the intent also carries is_deep_link_flag set to true.
 */
@AppDeepLink({"/tokens/buy"})
@WebDeepLink({"/tokens/buy"})
public class BuyTokensActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler, TJPlacementListener, ProductsRecyclerViewAdapter.OnListFragmentInteractionListener {

    private final Activity activity = this;

    private ProgressBar mProgressBar;
    // Spinner that covers the backend confirmation of a purchase. Each perform*Purchase call
    // creates a new one and its callbacks dismiss it. onDestroy dismisses it if it is still
    // showing, so the dialog window does not outlive the activity.
    private ProgressDialog progress;
    private RecyclerView recyclerView;
    // Rebuilt by loadRecyclerView after every successful product load. Its selected product
    // supplies the id, name, cost and currency read by displayPurchase, getBraintreeToken and both
    // purchase callbacks. Those calls therefore always read the list that was loaded last.
    private ProductsRecyclerViewAdapter adapter;
    private CardView mCreditCardButton;
    private CardView mGooglePlayButton;
    // Created only when a product is tapped with the credit card method stored. It is dismissed
    // right after the drop-in is launched in getBraintreeToken, or when the drop-in result comes
    // back.
    private ProgressDialog mBraintreeProgressDialog;
    private Button mRedeeemButton;
    private TextInputEditText mPromoEditText;
    private TextInputLayout mPromoInputLayout;

    private ProductsRecyclerViewAdapter.OnListFragmentInteractionListener mListener;

    private AppCompatActivity mActivity;

    // Products from the last successful load, with every entry that has an empty Android product
    // id already removed.
    private List<ProductsDatum> productsList;

    // Persistent user state read and written here: login and anonymous flags, JWT, payment method,
    // token balance, purchase total and desired main tab.
    private ApplicationSettings settings;

    private TJPlacement placement;

    // BrainTree
    private Integer BRAINTREE_REQUEST_CODE = 1;

    // Google Billing
    BillingProcessor bp;

    // Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    // Tracker
    private Tracker mTracker;

    // Promotion code sent with both purchase requests. It is set only after a product load with
    // that code succeeds, and reset to null when a load returns an error response. A code the
    // server rejected is therefore not sent with a later purchase.
    private String mPromotionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_tokens);

        mActivity = this;

        // Hide Keyboard
        View view = this.getCurrentFocus();
        // Hides the soft keyboard only if some view already has focus at this point. With no
        // focused view nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        // This listener goes straight to displayPurchase. The adapter is given the activity
        // instead, whose onListFragmentInteraction below adds the Appsee events and the Braintree
        // loading dialog.
        mListener = new ProductsRecyclerViewAdapter.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(ProductsDatum item) {
                displayPurchase(settings.getPaymentMethod());
            }
        };

        // Init Tracker
        GlobalApplication application = (GlobalApplication) getApplication();
        // Shared tracker from the application. The purchase callbacks fetch the same tracker again
        // from the application before sending ecommerce hits.
        mTracker = application.getDefaultTracker();

        //Init Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Application Settings
        settings = new ApplicationSettings(this);

        // Recycler View
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        Intent intent = getIntent();

        // The empty default means a launch without a usable promo takes the no-promotion load
        // below.
        String promo = "";

        // The promo extra is read only for deep-link launches. A normal launch that carries a
        // promo extra ignores it.
        boolean mDeepLinked = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (mDeepLinked) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.getString("promo") != null) {
                    promo = extras.getString("promo");
                }
            }
        }

        // A non-empty deep-link promo takes the same path as the redeem button. On success it is
        // stored in mPromotionCode, and the sheet is collapsed if it is open. Otherwise products
        // load with no promotion.
        if (promo != null && !promo.isEmpty()) {
            loadProducts(promo);
        } else {
            loadProducts();
        }

        // bp stays null on devices without the billing service. Later uses check for null first,
        // and choosing Google Play then only shows the missing-service toast.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            bp = new BillingProcessor(this, getResources().getString(R.string.google_playstore_key), this);
        }

        // Payment Button

        mCreditCardButton = (CardView) findViewById(R.id.creditCardButton);
        mGooglePlayButton = (CardView) findViewById(R.id.googlePlayButton);

        // Highlights the stored method at start. Any value other than creditcard or gplay leaves
        // both cards in their layout color.
        switch (settings.getPaymentMethod()) {
            case "creditcard":
                mCreditCardButton.setCardBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorPrimary));
                break;
            case "gplay":
                mGooglePlayButton.setCardBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorPrimary));
                break;
            default:
                break;
        }

        mCreditCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored method and the card highlight change here; no purchase starts.
                // displayPurchase and onListFragmentInteraction read this stored value later, so
                // the choice also holds on the next visit.
                settings.setPaymentMethod("creditcard");
                mCreditCardButton.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mGooglePlayButton.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            }
        });

        mGooglePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setPaymentMethod("gplay");
                mGooglePlayButton.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mCreditCardButton.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
            }
        });

        // Promo
        mRedeeemButton = (Button) findViewById(R.id.redeemButton);
        mPromoEditText = (TextInputEditText) findViewById(R.id.promoEditText);
        mPromoInputLayout = (TextInputLayout) findViewById(R.id.promoInputLayout);

        mRedeeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows the missing-promo error. Otherwise the promo spinner
                // is shown and the list reloads with the code. loadProducts then hides the spinner
                // and either stores the code or shows the server's message on this input.
                if (mPromoEditText.getText().toString().isEmpty()) {
                    mPromoInputLayout.setError(getResources().getString(R.string.error_promo_missing));
                } else {
                    ProgressBar promoProgressbar = (ProgressBar) findViewById(R.id.promoProgressBar);
                    promoProgressbar.setVisibility(View.VISIBLE);
                    loadProducts(mPromoEditText.getText().toString().isEmpty() ? null : mPromoEditText.getText().toString());
                }
            }
        });

        RelativeLayout promoHeader = (RelativeLayout) findViewById(R.id.promoHeader);
        promoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LinearLayout bottomsheet = (LinearLayout) findViewById(R.id.promoBottomsheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomsheet);
                ImageView arrowImageView = (ImageView) findViewById(R.id.arrowImageView);

                // A sheet that is dragging, settling or hidden is left alone. Expanded and
                // collapsed toggle into each other. The arrow turns to 0 degrees when closing and
                // 180 when opening, and the keyboard is hidden or shown to match.
                switch (behavior.getState()) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        arrowImageView.animate().rotation(0.0f).start();

                        delayCloseKeyboard();

                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        arrowImageView.animate().rotation(180.0f).start();

                        delayOpenKeyboard();

                        break;
                }
            }
        });

        // TapJoy Placements
        placement = new TJPlacement(this, "ShowBuyTokenScreen", this);

        // Request Tapjoy content
        if (Tapjoy.isConnected()) {
            // Content is requested only when Tapjoy is already connected. When the content is
            // ready, onContentReady shows it at once.
            placement.requestContent();
        }
    }

    // Google Play

    @Override
    public void onBillingInitialized() {

    }

    // Called by the billing library after a successful Play purchase. An empty order id is
    // replaced with TEST- plus the current time in milliseconds, for example TEST-123456, so the
    // backend always gets a transaction id. The purchase is consumed before the backend call, so
    // the same product can be bought again. The backend response then supplies the tokens that are
    // credited.
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Get OrderId
        String orderId = details.orderId;
        if (orderId.isEmpty()) {
            orderId = "TEST-" + String.valueOf(System.currentTimeMillis());
        }

        Log.v("GoogleIAB", "Order id: " + orderId);

        // Consumption happens whether or not the later backend call succeeds.
        bp.consumePurchase(productId);

        performGooglePlayPurchase(productId, details.purchaseToken, orderId);

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    // Two independent checks run on every result. The billing library gets the first chance to
    // handle it, and then the request code is compared with BRAINTREE_REQUEST_CODE, so one result
    // passes through both checks. When billing handles a successful result, the purchase data and
    // signature from the returned intent go to Tapjoy together with the SKU listing details.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Google Play billing
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == RESULT_OK) {
                String INAPP_PURCHASE_DATA = data.getStringExtra("INAPP_PURCHASE_DATA");
                String INAPP_DATA_SIGNATURE = data.getStringExtra("INAPP_DATA_SIGNATURE");
                try {
                    // The purchase data string is parsed only to read productId, which is used to
                    // look up the listing details.
                    JSONObject jo = new JSONObject(INAPP_PURCHASE_DATA);
                    String productId = jo.getString("productId");

                    // The listing details give the price text, currency, title and description.
                    // priceLong is reported under price_amount_micros.
                    SkuDetails skuD = bp.getPurchaseListingDetails(productId);
                    try {
                        Map<String, String> iapInfo = new HashMap<>();
                        iapInfo.put("productId", skuD.productId);
                        iapInfo.put("price", skuD.priceText);
                        iapInfo.put("price_amount_micros", String.valueOf(skuD.priceLong));
                        iapInfo.put("price_currency_code", skuD.currency);
                        iapInfo.put("title", skuD.title);
                        iapInfo.put("description", skuD.description);
                        Gson gson = new Gson();
                        String purchaseJsonData = gson.toJson(iapInfo);

                        // Purchases without an order id are sent without purchase data
                        if (jo.optString("orderId", "").isEmpty()) {
                            INAPP_PURCHASE_DATA = null;
                        }

                        Tapjoy.trackPurchase(purchaseJsonData, INAPP_PURCHASE_DATA, INAPP_DATA_SIGNATURE, null);
                    } catch (Exception e) {
                        Log.e("Tapjoy Purchase", "Error making json and sending to Tapjoy: " + e.getMessage());
                    }

                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

            }
        }

        // BRAINTREE
        if (requestCode == BRAINTREE_REQUEST_CODE) {

            // Dismiss DialogBox
            if (mBraintreeProgressDialog != null) {
                // Dismissed again in case it is still showing. getBraintreeToken normally
                // dismisses it right after launching the drop-in.
                mBraintreeProgressDialog.dismiss();
            }

            // RESULT_OK reads the nonce from the drop-in's extra and sends it to the backend.
            // Codes 2, 3 and 4 read the drop-in's error message extra and only log it. Any other
            // code, including RESULT_CANCELED, only logs the code itself.
            switch (resultCode) {
                case RESULT_OK:
                    // Send the payment method nonce to the server
                    String nonce = ((PaymentMethodNonce) data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE")).getNonce();

                    performBrainTreePurchase(nonce);

                    break;
                case 2:
                    String error = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE").toString();
                    Log.v("BRAINTREE_Error", error);
                    break;
                case 3:
                    String errord = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE").toString();
                    Log.v("BRAINTREE_Error", errord);
                    break;
                case 4:
                    String errorf = data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR_MESSAGE").toString();
                    Log.v("BRAINTREE_Error", errorf);
                    break;
                default:
                    Log.v("BRAINTREE_CODE", String.valueOf(resultCode));
                    break;
            }
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the billing service connection and dismisses a purchase spinner that is still
        // visible before the activity is torn down.
        if (bp != null) {
            bp.release();
        }
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        super.onDestroy();
    }

    // Gate for every purchase. Logged-out or anonymous users get the login dialog. A missing or
    // zero selected product id shows the select-package toast. Only after both checks does the
    // method string choose the route: gplay starts the Play flow once billing is initialized,
    // creditcard starts the token fetch, and any other value does nothing.
    private void displayPurchase(String paymentMethod) {
        // Make sure the user is logged in and not Anonymous
        if (!settings.isUserLoggedIn() || settings.isUserAnonymous()) {
            // User isn't fully logged in so ask them to log in first.
            SharedDialogs.loginToBuyDialog(this);
        } else {
            // Don't allow to purchase if the user hasn't selected a package yet.
            if (adapter != null && adapter.getSelectedProductId() != null && adapter.getSelectedProductId() != 0) {
                // Get the payment method and then start the purchase process.
                if (paymentMethod.equals("gplay")) {
                    // Google Play
                    if (bp != null && bp.isInitialized()) {
                        // The outcome comes back through onActivityResult and onProductPurchased.
                        bp.purchase(this, adapter.getSelectedAndroidProductId());
                    } else {
                        Toast.makeText(this, getResources().getText(R.string.error_google_play_missing), Toast.LENGTH_SHORT).show();
                    }
                } else if (paymentMethod.equals("creditcard")) {
                    // Credit Card
                    getBraintreeToken();
                }
            } else {
                Toast.makeText(this, getResources().getText(R.string.error_select_package), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Fetches a Braintree client token with the user's JWT. It then launches the drop-in with the
    // selected product's name and cost under BRAINTREE_REQUEST_CODE. An unsuccessful response goes
    // to ErrorUtils with the raw error body. A network failure is only logged.
    private void getBraintreeToken() {
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<BraintreeToken> call = requestInterface.getBraintreeToken();
        call.enqueue(new Callback<BraintreeToken>() {
            @Override
            public void onResponse(Call<BraintreeToken> call, Response<BraintreeToken> response) {
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    BraintreeToken jsonResponse = response.body();

                    PaymentRequest paymentRequest = new PaymentRequest()
                            .primaryDescription(adapter.getSelectedProductName())
                            .amount(adapter.getSelectedProductCost())
                            .clientToken(jsonResponse.getToken());

                    // The loading dialog is dismissed only after the drop-in has been started, so
                    // it covers the whole token wait.
                    startActivityForResult(paymentRequest.getIntent(getApplicationContext()), BRAINTREE_REQUEST_CODE);

                    if (mBraintreeProgressDialog != null) {
                        mBraintreeProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<BraintreeToken> call, Throwable t) {

                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    // Sends the drop-in nonce, the selected product id and any saved promotion code to the
    // backend, which charges and credits the purchase. A spinner covers the call. On success the
    // granted tokens and the rounded cost are added to the settings, and the purchase goes to each
    // analytics service and to Tapjoy. The user is then refreshed and the success dialog shown.
    private void performBrainTreePurchase(String nonce) {
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.progress_complete_purchase));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        // mPromotionCode may be null, in which case the purchase is sent with no promotion.
        Call<Purchase> call = requestInterface.performBrainTreePurchase(adapter.getSelectedProductId(), nonce, mPromotionCode);
        call.enqueue(new Callback<Purchase>() {
            @Override
            public void onResponse(Call<Purchase> call, Response<Purchase> response) {
                progress.dismiss();

                if (!response.isSuccessful()) {
                    try {
                        String errorBody = response.errorBody().string();
                        Gson gson = new Gson();
                        APIError message = gson.fromJson(errorBody, APIError.class);

                        String tag = "";
                        // Only the first error's tag is checked. An empty error list or a body
                        // that cannot be parsed throws here, and the exception is only logged, so
                        // no dialog appears.
                        tag = message.getErrors().get(0).getTag();

                        // Look if we have a custom error tag
                        switch (tag) {
                            // Both decline tags show the same alert. Every other tag goes to the
                            // shared error handler with the original body.
                            case "processor_declined":
                                new AlertDialog.Builder(mActivity)
                                        .setTitle("")
                                        .setMessage("Payment was declined")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                                break;
                            case "gateway_rejected":
                                new AlertDialog.Builder(mActivity)
                                        .setTitle("")
                                        .setMessage("Payment was declined")
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                                break;
                            default:
                                ErrorUtils.handleError(mActivity, response.code(), errorBody);
                                break;
                        }
                    } catch (Exception exception) {
                        Log.e("ERRORAPI", "Could not parse call error: " + exception.getMessage());
                    }
                } else {
                    Purchase jsonResponse = response.body();

                    // Tokens are added to the stored balance. The cost string is parsed and
                    // rounded to whole units before it goes into the purchase total, so a cost of
                    // 4.99 adds 5 and 4.49 adds 4.
                    settings.setCallTokens(settings.getCallTokens() + jsonResponse.getTokens());
                    settings.setTotalUserPurchases(settings.getTotalUserPurchases() + Math.round(Float.valueOf(jsonResponse.getCost())));

                    // Firebase Analytics
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(jsonResponse.getProductId()));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, adapter.getSelectedProductName());
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, adapter.getSelectedProductCurrency());
                    // The parsed float cost is widened to double for the Firebase value parameter.
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, Float.valueOf(jsonResponse.getCost()));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);

                    // AdWords conversion
                    AdWordsConversionReporter.reportWithConversionId(mActivity, "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", jsonResponse.getCost(), true);

                    //GA
                    Product product = new Product()
                            .setId(String.valueOf(jsonResponse.getProductId()))
                            .setName(adapter.getSelectedProductName())
                            .setCategory((jsonResponse.getType()))
                            .setPrice(Float.valueOf(jsonResponse.getCost()))
                            .setQuantity(1);

                    // The transaction id and revenue come from the server response. Only the name
                    // and currency come from the adapter.
                    ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                            .setTransactionId(jsonResponse.getTransactionId())
                            .setTransactionRevenue(Float.valueOf(jsonResponse.getCost()));

                    HitBuilders.ScreenViewBuilder builder =
                            new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product)
                                    .setProductAction(productAction);

                    // The screen name is set to transaction on the shared tracker before the
                    // ecommerce hit is sent. It stays set on that tracker for any later hits.
                    Tracker t = ((GlobalApplication) getApplication()).getDefaultTracker();
                    t.setScreenName("transaction");
                    t.send(builder.build());

                    // FB
                    AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);

                    Bundle parameters = new Bundle();
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, adapter.getSelectedProductCurrency());
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, adapter.getSelectedProductName());
                    logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Float.valueOf(jsonResponse.getCost()), parameters);

                    // Adjust
                    AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
                    // Revenue pairs the server's cost with the currency of the adapter's selected
                    // product.
                    adjustEvent.setRevenue(Float.valueOf(jsonResponse.getCost()), adapter.getSelectedProductCurrency());
                    Adjust.trackEvent(adjustEvent);

                    Appsee.addEvent("PurchaseComplete_" + settings.getPaymentMethod());
                    Appsee.addEvent("PurchaseComplete");

                    try {
                        // Tapjoy gets the server price and the adapter's currency and name, with
                        // null purchase data and signature. The Play path in onActivityResult
                        // sends the store data instead. A failure here is only logged and does not
                        // stop the steps that follow.
                        Map<String, String> puchaseInfo = new HashMap<String, String>();
                        puchaseInfo.put("productId", String.valueOf(jsonResponse.getProductId()));
                        puchaseInfo.put("price", jsonResponse.getCost());
                        puchaseInfo.put("price_currency_code", adapter.getSelectedProductCurrency());
                        puchaseInfo.put("title", adapter.getSelectedProductName());
                        Gson gson = new Gson();
                        String purchaseJsonData = gson.toJson(puchaseInfo);

                        Tapjoy.trackPurchase(purchaseJsonData, null, null, null);
                    } catch (Exception e) {
                        Log.e("Tapjoy Purchase", "Error making json and sending to Tapjoy: " + e.getMessage());
                    }

                    // Refreshes the user from the server, then stores 0 as the desired main tab
                    // before the success dialog shows the granted token count.
                    User.getUpdatedUser(mActivity);

                    settings.setDesiredMainTab(0);

                    SharedDialogs.successfulPurchase(mActivity, jsonResponse.getTokens());
                }

            }

            @Override
            public void onFailure(Call<Purchase> call, Throwable t) {
                // A network failure only logs and removes the spinner. The nonce is not sent
                // again.
                Log.d("Error", String.valueOf(t.getMessage()));

                progress.dismiss();
            }
        });
    }

    // Sends the consumed Play purchase's product id, purchase token and order id, plus any saved
    // promotion code, to the backend. On success it follows the same crediting and analytics steps
    // as performBrainTreePurchase, except Tapjoy, which gets its report from onActivityResult
    // instead. Every unsuccessful response goes straight to ErrorUtils, without the decline-tag
    // checks.
    private void performGooglePlayPurchase(String productId, String purcahseToken, String transactionId) {
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.progress_complete_purchase));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        // The product id here is the store id passed in from the billing callback, not the
        // adapter's numeric id.
        Call<Purchase> call = requestInterface.performGooglePlayPurchase(productId, purcahseToken, transactionId, mPromotionCode);
        call.enqueue(new Callback<Purchase>() {
            @Override
            public void onResponse(Call<Purchase> call, Response<Purchase> response) {
                if (progress != null) {
                    progress.dismiss();
                }

                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {

                    Purchase jsonResponse = response.body();

                    // Same crediting as the card path: the tokens are added to the balance and the
                    // rounded cost is added to the purchase total.
                    settings.setCallTokens(settings.getCallTokens() + jsonResponse.getTokens());
                    settings.setTotalUserPurchases(settings.getTotalUserPurchases() + Math.round(Float.valueOf(jsonResponse.getCost())));

                    // Firebase Analytics
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(jsonResponse.getProductId()));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, adapter.getSelectedProductName());
                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, adapter.getSelectedProductCurrency());
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, Float.valueOf(jsonResponse.getCost()));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);

                    // AdWords conversion
                    AdWordsConversionReporter.reportWithConversionId(mActivity, "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", jsonResponse.getCost(), true);

                    //GA
                    Product product = new Product()
                            .setId(String.valueOf(jsonResponse.getProductId()))
                            .setName(adapter.getSelectedProductName())
                            .setCategory((jsonResponse.getType()))
                            .setPrice(Float.valueOf(jsonResponse.getCost()))
                            .setQuantity(1);

                    ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                            .setTransactionId(jsonResponse.getTransactionId())
                            .setTransactionRevenue(Float.valueOf(jsonResponse.getCost()));

                    HitBuilders.ScreenViewBuilder builder =
                            new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product)
                                    .setProductAction(productAction);

                    Tracker t = ((GlobalApplication) getApplication()).getDefaultTracker();
                    t.setScreenName("transaction");
                    t.send(builder.build());

                    // FB
                    AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);

                    Bundle parameters = new Bundle();
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, adapter.getSelectedProductCurrency());
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, adapter.getSelectedProductName());
                    logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Float.valueOf(jsonResponse.getCost()), parameters);

                    // Adjust
                    AdjustEvent adjustEvent = new AdjustEvent("YOUR_ADJUST_EVENT_TOKEN");
                    adjustEvent.setRevenue(Float.valueOf(jsonResponse.getCost()), adapter.getSelectedProductCurrency());
                    Adjust.trackEvent(adjustEvent);

                    Appsee.addEvent("PurchaseComplete");
                    Appsee.addEvent("PurchaseComplete_" + settings.getPaymentMethod());

                    User.getUpdatedUser(mActivity);

                    settings.setDesiredMainTab(0);

                    SharedDialogs.successfulPurchase(mActivity, jsonResponse.getTokens());
                }
            }

            @Override
            public void onFailure(Call<Purchase> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));

                progress.dismiss();
            }
        });
    }

    // Loads the product list with no promotion code.
    private void loadProducts() {
        loadProducts(null);
    }

    // Fetches the tokens product list, priced for a promotion code when one is given, and rebuilds
    // the list on success. Both progress bars are hidden on any response. This is also how a promo
    // is checked: success with a code saves it and closes the sheet. An error response clears
    // mPromotionCode, and a 4xx with a known promo tag shows the server's message on the input
    // instead of the shared error handling. After an error the previous adapter and list stay in
    // place.
    private void loadProducts(final String promotion) {
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken(),TapjoyConnectCore.getContext());
        Call<Products> call = requestInterface.getProducts("tokens", promotion);
        call.enqueue(new Callback<Products>() {
            @Override
            public void onResponse(Call<Products> call, Response<Products> response) {
                mProgressBar.setVisibility(View.GONE);

                // The promo spinner is visible only when the redeem button started this load, so
                // it is hidden only if it is showing.
                ProgressBar promoProgressbar = (ProgressBar) findViewById(R.id.promoProgressBar);
                if (promoProgressbar.getVisibility() == View.VISIBLE) {
                    promoProgressbar.setVisibility(View.GONE);
                }

                // The reset happens for any error response, even when no code was sent with this
                // load.
                if (!response.isSuccessful()) {
                    // We had a problem with the promo code requested so revert back to having no promo code.
                    mPromotionCode = null;
                    try {
                        String errorBody = response.errorBody().string();
                        // Tags are checked only when a code was sent and the status is between 400
                        // and 499. For example, a 404 tagged promotion_code_invalid shows its
                        // message on the input, while a 500, or a load without a code, goes to
                        // ErrorUtils.
                        if (promotion != null && response.code() >= 400 && response.code() <= 499) {

                            APIError message = null;
                            try {
                                Gson gson = new Gson();
                                message = gson.fromJson(errorBody, APIError.class);
                            } catch (Exception exception) {
                                Log.e("ERRORAPI", "Could not parse: " + exception.getMessage());
                            }

                            if (message != null && message.getErrors() != null) {
                                String tag = "";

                                List<com.SolsaLia.models.Error> errors = message.getErrors();

                                // The first error whose tag is one of the two promo tags wins, and
                                // the method returns early without calling ErrorUtils. If no tag
                                // matches, the loop ends and the shared handler runs.
                                for (com.SolsaLia.models.Error error : errors) {
                                    tag = error.getTag();
                                    // Look if we have a custom error tag
                                    switch (tag) {
                                        case "promotion_code_invalid":
                                            mPromoInputLayout.setError(error.getMessage());
                                            return;
                                        case "promotion_already_used":
                                            mPromoInputLayout.setError(error.getMessage());
                                            return;
                                    }
                                }
                            }
                        }
                        // Reached for non-promo errors, for bodies that could not be parsed, and
                        // for promo errors with unrecognised tags.
                        ErrorUtils.handleError(mActivity, response.code(), errorBody);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {

                    // We have a successful promotion code so close the promo section.
                    if (promotion != null) {
                        // Removes any earlier promo error from the input once a code has been
                        // accepted.
                        mPromoInputLayout.setError(null);
                        mPromoInputLayout.setErrorEnabled(false);

                        // Save the used promotion code
                        mPromotionCode = promotion;

                        LinearLayout bottomsheet = (LinearLayout) findViewById(R.id.promoBottomsheet);
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomsheet);
                        // Only an expanded sheet is collapsed. A deep-link promo loaded at start,
                        // while the sheet is closed, leaves the sheet and keyboard as they are.
                        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            ImageView arrowImageView = (ImageView) findViewById(R.id.arrowImageView);
                            arrowImageView.animate().rotation(0.0f).start();

                            delayCloseKeyboard();
                        }
                    }

                    // Get the products json data.
                    Products jsonResponse = response.body();

                    // If the product doesn't have an android id then we want to remove from the list and recyclerview.
                    for (int i = 0; i < jsonResponse.getData().size(); i++) {
                        // The list is filtered in place. A removal shifts the next item into index
                        // i, so i is stepped back to check that index again. For example, with ids
                        // "", "" and "a", both empty entries are removed and "a" ends at index 0.
                        if (jsonResponse.getData().get(i).getAndroidProductId().isEmpty()) {
                            jsonResponse.getData().remove(i);
                            i--;
                        }
                    }

                    productsList = jsonResponse.getData();

                    // A new adapter replaces the old one on every successful load.
                    // notifyDataSetChanged and setLoaded are then called on that new adapter.
                    loadRecyclerView();

                    adapter.notifyDataSetChanged();
                    adapter.setLoaded();
                }

            }

            @Override
            public void onFailure(Call<Products> call, Throwable t) {
                // A network failure hides the main bar and logs the message. mPromotionCode keeps
                // its previous value in this case.
                mProgressBar.setVisibility(View.GONE);

                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    // Builds the adapter from productsList, passing this activity both as the context and as the
    // listener, and attaches it to the RecyclerView.
    private void loadRecyclerView() {
        Log.v("loadRecyclerView", "LOADING INITIAL RECYCLERVIEW");

        // The activity is the adapter's interaction listener.
        adapter = new ProductsRecyclerViewAdapter(productsList, this, recyclerView, this);
        recyclerView.setAdapter(adapter);
    }

    // The toolbar's home button acts as back. Every other item goes to the default handling.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    // Tapjoy Placements

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {

    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        // Shows the Tapjoy content as soon as it is ready, with no further user action.
        placement.showContent();
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {

    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {

    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

    }

    // Recyclerview Handlers
    @Override
    public void onListFragmentInteraction(ProductsDatum item) {
        // Called by the adapter when a product is tapped. Logs the start of a purchase to Appsee
        // with and without the payment method suffix, plus an experiment event, and then routes
        // through displayPurchase.
        Appsee.addEvent("PurchaseStart");
        Appsee.addEvent("PurchaseStart_" + settings.getPaymentMethod());

        Map<String, Object> props = new HashMap<String, Object>();
        props.put("1", true);
        Appsee.addEvent("Experiments_BuyTokens", props);

        // Only the credit card route shows this loading dialog while the client token is fetched.
        // getBraintreeToken or onActivityResult dismisses it.
        if (settings.getPaymentMethod().equals("creditcard")) {
            mBraintreeProgressDialog = ProgressDialog.show(mActivity, "Loading", "Wait while loading...");
        }

        displayPurchase(settings.getPaymentMethod());

    }

    // Hides the keyboard from the promo field's window 500 ms later, on the looper of the calling
    // thread. Nothing is posted if the field was never bound.
    private void delayCloseKeyboard() {
        if (mPromoEditText != null) {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(mPromoEditText.getApplicationWindowToken(), 0);
                            }
                        }
                    },
                    500);
        }
    }

    // Asks the input method to show the keyboard for the promo field 400 ms after the sheet was
    // told to expand.
    private void delayOpenKeyboard() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(mPromoEditText, 0);
                        }
                    }
                },
                400);
    }
}
