// Stand-in for Google Analytics v4: a tracker that keeps the screen name and sends no hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    /** Hits go nowhere: the stand-in records nothing outside the app. */
    public void send(Map<String, String> hit) {
    }
}
