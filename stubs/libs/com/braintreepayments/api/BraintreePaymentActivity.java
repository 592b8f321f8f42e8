// Stand-in for the Braintree drop-in 2.x screen: no payment can be made, so it returns RESULT_CANCELED at once; only a test can set a payment.
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class BraintreePaymentActivity extends Activity {
    static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";
    static final String EXTRA_AMOUNT = "com.braintreepayments.api.dropin.EXTRA_AMOUNT";
    static final String EXTRA_PRIMARY_DESCRIPTION = "com.braintreepayments.api.dropin.EXTRA_PRIMARY_DESCRIPTION";
    static final String EXTRA_PAYMENT_METHOD_NONCE = "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";

    private static volatile String testNonce;

    /** Only a test calls this: the next drop-in returns RESULT_OK with a payment method of this nonce. */
    public static void setTestPayment(String nonce) {
        testNonce = nonce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nonce = testNonce;
        testNonce = null;
        if (nonce == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PAYMENT_METHOD_NONCE, new PaymentMethodNonce(nonce)));
        }
        finish();
    }
}
