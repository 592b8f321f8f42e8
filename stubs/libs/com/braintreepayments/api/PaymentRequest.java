// Stand-in for the Braintree drop-in 2.x: the payment to ask for, and the intent that starts the drop-in screen.
package com.braintreepayments.api;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest {
    private String clientToken;
    private String amount;
    private String primaryDescription;

    public PaymentRequest() {
    }

    public PaymentRequest clientToken(String token) {
        clientToken = token;
        return this;
    }

    public PaymentRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public PaymentRequest primaryDescription(String description) {
        primaryDescription = description;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, BraintreePaymentActivity.class)
                .putExtra(BraintreePaymentActivity.EXTRA_CLIENT_TOKEN, clientToken)
                .putExtra(BraintreePaymentActivity.EXTRA_AMOUNT, amount)
                .putExtra(BraintreePaymentActivity.EXTRA_PRIMARY_DESCRIPTION, primaryDescription);
    }
}
