// Stand-in for the InMobi 4.x SDK: a native ad; with no ad server there is no inventory, so every load reports NO_FILL.
package com.inmobi.monetization;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;

public class IMNative {
    private final IMNativeListener listener;

    public IMNative(IMNativeListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeRequestFailed(IMErrorCode.NO_FILL);
                }
            }
        });
    }

    /** The ad's JSON content; a stand-in ad never has any. */
    public String getContent() {
        return null;
    }

    public void attachToView(ViewGroup view) {
    }

    public void handleClick(HashMap<String, String> params) {
    }
}
