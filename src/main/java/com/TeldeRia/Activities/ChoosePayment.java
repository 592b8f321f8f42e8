package com.TeldeRia.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Advertisements.AdvertisementManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.OfferwallRegistrationObject;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

/**
 * The ways to get tokens: buy them in the app, or earn them on an offer wall after registering
 * this device with an email or the login. Returns RESULT_OK, and closes, once a purchase has
 * added tokens.
 */
public class ChoosePayment extends BaseActivityWithSidePanel {

    private static final int REQUEST_BUY = 100;
    private static final int REQUEST_EARN = 101;

    LinearLayout inApp, earn;
    TextView whyTokens;

    /**
     * The token state when the purchase screen was opened, to tell on return whether tokens were
     * added.
     */
    int tokenCountBeforeBuy;
    boolean wasTokenUserBeforeBuy;

    TJPlacement offerwall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_payment);

        inApp = (LinearLayout) findViewById(R.id.choosepayment_in_app);
        earn = (LinearLayout) findViewById(R.id.choosepayment_earn);
        whyTokens = (TextView) findViewById(R.id.choosepayment_whyTokensRule);

        inApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenCountBeforeBuy = prefs.user.getTokenCount();
                wasTokenUserBeforeBuy = prefs.user.isTokenUser();
                startActivityForResult(new Intent(context, InAppPurchaseActivity.class), REQUEST_BUY);
            }
        });

        earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user is registered by API key; anyone else first gives an email or
                // logs in with Facebook.
                if (prefs.user.isLoggedIn()) {
                    new RegisterForOfferwallAsync(null).execute();
                } else {
                    startActivityForResult(new Intent(context, LoginEarnTokens.class), REQUEST_EARN);
                }
            }
        });

        whyTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WhyTokensRockActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_BUY:
                // The purchase screen sets no result; the stored tokens tell whether it added some.
                if (prefs.user.getTokenCount() > tokenCountBeforeBuy || prefs.user.isTokenUser() != wasTokenUserBeforeBuy) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case REQUEST_EARN:
                // The result carries the email, or none after a Facebook login.
                if (resultCode == RESULT_OK) {
                    String email = data == null ? null : data.getStringExtra("email");
                    if (email != null || prefs.user.isLoggedIn()) {
                        new RegisterForOfferwallAsync(email).execute();
                    }
                }
                break;
        }
    }

    /**
     * Registers this device for offer wall rewards, with the email when one is given, else with
     * the API key, and then opens the offer wall.
     */
    class RegisterForOfferwallAsync extends AsyncTask<Void, Void, OfferwallRegistrationObject> {
        private final String email;

        RegisterForOfferwallAsync(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected OfferwallRegistrationObject doInBackground(Void... params) {
            if (email != null) {
                return mPrankdialAPI.registerDeviceForOfferwall(device_id, email);
            }
            return mPrankdialAPI.registerDeviceForOfferwallNoEmail(device_id, prefs.user.getApiKey());
        }

        @Override
        protected void onPostExecute(OfferwallRegistrationObject result) {
            progress.dismiss();
            if (result == null) {
                genericErrorToast.show();
            } else if (result.getError() != null) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.choosepayment_earn_title)
                            .setMessage(result.getError())
                            .setPositiveButton(R.string.login_message_ok, null)
                            .create().show();
                }
            } else {
                showOfferwall();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Opens the offer wall of the provider the advertisement settings choose; SponsorPay when
     * they say so, Tapjoy otherwise. Rewards are credited to this device by the server.
     */
    private void showOfferwall() {
        if (AdvertisementManager.getOfferAdvertisement(prefs) == AdvertisementManager.SPONSORPAY_TFC) {
            startActivity(SponsorPayPublisher.getIntentForOfferWallActivity(context, false));
            return;
        }
        Tapjoy.setUserID(device_id);
        offerwall = new TJPlacement(context, "Offerwall", new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement) {
            }

            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                log("offerwall request failed: " + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        genericErrorToast.show();
                    }
                });
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                placement.showContent();
            }

            @Override
            public void onContentShow(TJPlacement placement) {
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                // Earned tokens arrive through the server, so the count is fetched again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUpdateTokens();
                    }
                });
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
            }
        });
        offerwall.requestContent();
    }
}
