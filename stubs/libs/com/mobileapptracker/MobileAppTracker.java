// Stand-in for MobileAppTracker: keeps the user details in memory and measures nothing outside the app.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
    private static MobileAppTracker instance;

    private volatile String userId;
    private volatile boolean existingUser;
    private volatile String advertisingId;
    private volatile boolean limitAdTracking;

    private MobileAppTracker() {
    }

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        return getInstance();
    }

    public static synchronized MobileAppTracker getInstance() {
        if (instance == null) {
            instance = new MobileAppTracker();
        }
        return instance;
    }

    public void setReferralSources(Activity activity) {
    }

    public void setExistingUser(boolean existing) {
        existingUser = existing;
    }

    public void setGoogleAdvertisingId(String id, boolean isLimitAdTrackingEnabled) {
        advertisingId = id;
        limitAdTracking = isLimitAdTrackingEnabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void measureAction(String eventName) {
    }
}
