// Stand-in for the AdColony 2.x SDK: configure readies a video for the zones; pause and resume change nothing.
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {
    private static volatile boolean configured;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        configured = zoneIds.length > 0;
    }

    static boolean isConfigured() {
        return configured;
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
