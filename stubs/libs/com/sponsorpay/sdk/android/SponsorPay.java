// Stand-in for the SponsorPay SDK: start records the credentials locally and returns their token; nothing is contacted.
package com.sponsorpay.sdk.android;

import android.app.Activity;

public final class SponsorPay {
    private SponsorPay() {
    }

    /** Returns the credentials token, the app id and user id joined. */
    public static String start(String appId, String userId, String securityToken, Activity activity) {
        return appId + "-" + userId;
    }
}
