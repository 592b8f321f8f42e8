// Stand-in for the Tapjoy SDK: a named placement; requested content becomes ready, and showing it reports show then dismiss, with no ad and no reward.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean contentReady;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.name = placementName;
        this.listener = listener;
    }

    /** Content can be requested only once Tapjoy is connected. */
    public void requestContent() {
        final TJPlacement placement = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    if (listener != null) {
                        listener.onRequestFailure(placement, new TJError(0, "Tapjoy is not connected; placement " + name));
                    }
                    return;
                }
                contentReady = true;
                if (listener != null) {
                    listener.onRequestSuccess(placement);
                    listener.onContentReady(placement);
                }
            }
        });
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /** Shows ready content once; without ready content nothing happens. */
    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        final TJPlacement placement = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onContentShow(placement);
                    listener.onContentDismiss(placement);
                }
            }
        });
    }
}
