// Stand-in for android-inapp-billing-v3: the details of a completed purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final String orderId;
    public final String purchaseToken;

    public TransactionDetails(String orderId, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }
}
