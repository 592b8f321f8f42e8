// Stand-in for the old Flurry ads API: a fetched space reports it received an ad; displaying it reports opened then closed, with nothing shown.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FlurryAds {
    private static final Set<String> fetchedSpaces = Collections.synchronizedSet(new HashSet<String>());
    private static volatile FlurryAdListener adListener;

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener listener) {
        adListener = listener;
    }

    public static void enableTestAds(boolean enabled) {
    }

    public static void fetchAd(Context context, final String adSpace, ViewGroup container, FlurryAdSize size) {
        fetchedSpaces.add(adSpace);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FlurryAdListener listener = adListener;
                if (listener != null) {
                    listener.spaceDidReceiveAd(adSpace);
                }
            }
        });
    }

    /** Displays a fetched ad once; returns false when the space has no fetched ad. */
    public static boolean displayAd(Context context, final String adSpace, ViewGroup container) {
        if (!fetchedSpaces.remove(adSpace)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FlurryAdListener listener = adListener;
                if (listener != null && listener.shouldDisplayAd(adSpace, FlurryAdType.VIDEO_TAKEOVER)) {
                    listener.onAdOpened(adSpace);
                    listener.onAdClosed(adSpace);
                }
            }
        });
        return true;
    }
}
