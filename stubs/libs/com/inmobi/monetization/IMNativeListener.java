// Stand-in for the InMobi 4.x SDK: native ad request callbacks.
package com.inmobi.monetization;

public interface IMNativeListener {
    void onNativeRequestSucceeded(IMNative nativeAd);

    void onNativeRequestFailed(IMErrorCode errorCode);
}
