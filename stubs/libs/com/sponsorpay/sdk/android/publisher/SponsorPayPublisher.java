// Stand-in for the SponsorPay SDK publisher: the offer wall intent opens the stand-in offer wall, which lists no offers.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

public final class SponsorPayPublisher {
    private SponsorPayPublisher() {
    }

    public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
        Intent intent = new Intent(context, OfferWallActivity.class);
        intent.putExtra("EXTRA_SHOULD_STAY_OPEN", shouldStayOpen);
        return intent;
    }
}
