// Stand-in for the AdColony 2.x SDK: a video ad of the configured zone, ready once AdColony is configured; show plays nothing and returns.
package com.jirbo.adcolony;

public class AdColonyVideoAd {

    public AdColonyVideoAd() {
    }

    public int getAvailableViews() {
        return AdColony.isConfigured() ? 1 : 0;
    }

    public boolean isReady() {
        return AdColony.isConfigured();
    }

    public void show() {
    }
}
