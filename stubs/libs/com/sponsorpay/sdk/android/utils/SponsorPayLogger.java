// Stand-in for the SponsorPay SDK logger: writes debug lines to the device log only.
package com.sponsorpay.sdk.android.utils;

import android.util.Log;

public final class SponsorPayLogger {
    private SponsorPayLogger() {
    }

    /** Returns whether a line was written; a null message writes nothing. */
    public static boolean d(String tag, String message) {
        if (message == null) {
            return false;
        }
        Log.d(tag, message);
        return true;
    }
}
