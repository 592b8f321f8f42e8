// Stand-in for the old Flurry ads API: ad space callbacks.
package com.flurry.android;

public interface FlurryAdListener {
    void spaceDidReceiveAd(String adSpace);

    void spaceDidFailToReceiveAd(String adSpace);

    boolean shouldDisplayAd(String adSpace, FlurryAdType type);

    void onVideoCompleted(String adSpace);

    void onRendered(String adSpace);

    void onRenderFailed(String adSpace);

    void onApplicationExit(String adSpace);

    void onAdOpened(String adSpace);

    void onAdClosed(String adSpace);

    void onAdClicked(String adSpace);
}
