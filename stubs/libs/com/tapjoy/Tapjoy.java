// Stand-in for the Tapjoy SDK: connects locally; user settings and events go nowhere.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public final class Tapjoy {
    private static volatile boolean connected;

    private Tapjoy() {
    }

    /** Connects on the main thread and then reports success to the listener. */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, final TJConnectListener listener) {
        TapjoyConnectCore.setContext(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }
        });
        return true;
    }

    static void setConnected() {
        connected = true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setUserID(String id) {
    }

    public static void setUserLevel(int level) {
    }

    public static void setGcmSender(String senderId) {
    }

    public static void trackEvent(String name) {
    }

    public static void trackEvent(String name, long value) {
    }

    public static void trackEvent(String category, String name, long value) {
    }

    public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
    }
}
