// Stand-in for the Tapjoy SDK core: holds the application context given at connect.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnectCore {
    private static volatile Context context;

    private TapjoyConnectCore() {
    }

    static void setContext(Context given) {
        context = given == null ? null : given.getApplicationContext();
    }

    /** The application context of the last connect, or null before any connect. */
    public static Context getContext() {
        return context;
    }
}
