// Stand-in for the Adjust SDK: keeps the config and sends no session or event anywhere.
package com.adjust.sdk;

public final class Adjust {
    private static volatile AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** Events are recorded nowhere outside the app. */
    public static void trackEvent(AdjustEvent event) {
    }
}
