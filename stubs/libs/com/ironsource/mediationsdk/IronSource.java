// Stand-in for the ironSource SDK: init makes the rewarded video and offerwall units available and lets interstitials load; a shown ad reports opened then closed, with no reward or credit.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, OFFERWALL
    }

    private static volatile InterstitialListener interstitialListener;
    private static volatile RewardedVideoListener rewardedVideoListener;
    private static volatile OfferwallListener offerwallListener;

    private static volatile boolean interstitialInitialized;
    private static volatile boolean interstitialReady;
    private static volatile boolean rewardedVideoAvailable;
    private static volatile boolean offerwallAvailable;

    private IronSource() {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT unit : adUnits) {
            switch (unit) {
                case INTERSTITIAL:
                    interstitialInitialized = true;
                    break;
                case REWARDED_VIDEO:
                    rewardedVideoAvailable = true;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            RewardedVideoListener listener = rewardedVideoListener;
                            if (listener != null) {
                                listener.onRewardedVideoAvailabilityChanged(true);
                            }
                        }
                    });
                    break;
                case OFFERWALL:
                    offerwallAvailable = true;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            OfferwallListener listener = offerwallListener;
                            if (listener != null) {
                                listener.onOfferwallAvailable(true);
                            }
                        }
                    });
                    break;
            }
        }
    }

    public static void setUserId(String id) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    /** Loads an interstitial; it needs init with INTERSTITIAL first. */
    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = interstitialListener;
                if (!interstitialInitialized) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFailed(new IronSourceError(508, "Interstitial was not initialized"));
                    }
                    return;
                }
                interstitialReady = true;
                if (listener != null) {
                    listener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Shows a loaded interstitial once; another needs a new load. */
    public static void showInterstitial() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = interstitialListener;
                if (listener == null) {
                    return;
                }
                if (!ready) {
                    listener.onInterstitialAdShowFailed(new IronSourceError(509, "No interstitial is loaded"));
                    return;
                }
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                listener.onInterstitialAdClosed();
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        final boolean available = rewardedVideoAvailable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = rewardedVideoListener;
                if (listener == null) {
                    return;
                }
                if (!available) {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No rewarded video is available"));
                    return;
                }
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public static boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public static void showOfferwall() {
        final boolean available = offerwallAvailable;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OfferwallListener listener = offerwallListener;
                if (listener == null) {
                    return;
                }
                if (!available) {
                    listener.onOfferwallShowFailed(new IronSourceError(509, "The offerwall is not available"));
                    return;
                }
                listener.onOfferwallOpened();
                listener.onOfferwallClosed();
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
