/*
 * Picks when and which advertisement to show, using rules stored as one serialized
 * AdvertisementInfoObject in PDPrefsManager plus display counters kept alongside it.
 * updateAdvertisementInfo writes that info, and each other method parses it back with Gson on
 * every call, so its toString output must be JSON that Gson can read into the same class. The
 * start, offer and video provider pickers share one algorithm: a weighted random choice or a
 * round-robin whose next index is stored in prefs. Any exception inside a method is printed and
 * the default is returned: false to show nothing, or 0 for no provider.
 */
package com.TeldeRia.Advertisements;

import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AdvertisementInfoObject;
import com.google.gson.Gson;

import java.util.Calendar;

public class AdvertisementManager {

    /**
     * Numeric provider codes; the pickers below return 0, which is none of these, when no provider
     * is chosen.
     */
    public final static int TAPJOY_TFC = 1;
    public final static int SPONSORPAY_TFC = 2;
    public final static int RADIUMONE_TFC = 3;
    public final static int ADCOLONY_TFC = 4;
    public final static int FLURRY_TFC = 5;

    public static void updateAdvertisementInfo(PDPrefsManager prefs, AdvertisementInfoObject mAdvertisementInfoObject) {
        prefs.ads.setAdvertisementInfo(mAdvertisementInfoObject.toString());
    }

    /**
     * Checks if start advert should be shown
     *
     * @param prefs
     * @return true if start advertisement should be shown
     */
    public static boolean shouldShowStartAdvertisement(PDPrefsManager prefs) {
        // A frequency of 0 disables the start ad, a positive value shows it on every Nth call, and
        // a negative value shows it once every |value| days.
        boolean shouldDisplay = false;
        try {
            AdvertisementInfoObject mAdvertisementInfoObject = new Gson().fromJson(prefs.ads.getAdvertisementInfo(), AdvertisementInfoObject.class);
            int frequency = Math.abs(mAdvertisementInfoObject.getStart_frequency());
            if (mAdvertisementInfoObject.getStart_frequency() == 0)
                shouldDisplay = false;
            else if (mAdvertisementInfoObject.getStart_frequency() > 0) {
                // Counter cycle for frequency 3: a stored count of 1 becomes 2, and 2 becomes 3,
                // both without display; 3 resets to 1 and displays, so every third call shows the
                // ad.
                int count = prefs.ads.getAdvertisementStartCountSinceDisplay();
                if (count >= frequency) {
                    count = 1;
                    prefs.ads.setAdvertisementStartCountSinceDisplay(count);
                    shouldDisplay = true;
                } else {
                    count += 1;
                    prefs.ads.setAdvertisementStartCountSinceDisplay(count);
                }
            } else {
                // The stored day of year is read through abs, so a negative stored value counts as
                // its magnitude.
                int last = Math.abs(prefs.ads.getAdvertisementStartLastdisplayday());
                int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                int difference = 0;
                // The year wraps at 365 days: last 360 and today 5 give (365 - 360) + 5 = 10 days.
                if (last > day)
                    difference = (365 - last) + day;
                else
                    difference = day - last;
                if (difference >= frequency) {
                    BaseActivity.log("display");
                    // Recording today restarts the interval, so the next display comes |frequency|
                    // days from now.
                    prefs.ads.setAdvertisementStartLastdisplayday(day);
                    shouldDisplay = true;
                } else
                    BaseActivity.log("dont display");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shouldDisplay;
    }

    public static int getStartAdvertisement(PDPrefsManager prefs) {
        int provider = 0;
        try {
            AdvertisementInfoObject mAdvertisementInfoObject = new Gson().fromJson(prefs.ads.getAdvertisementInfo(), AdvertisementInfoObject.class);
            if (mAdvertisementInfoObject.isStart_display_by_percent()) {
                BaseActivity.log("start is display by percent");
                // Cumulative weights are checked against a random value in [0, 1): with weights
                // 0.2, 0.5 and 0.3, rand 0.6 passes 0.2, reaches 0.7 at the second entry and picks
                // it. If the weights sum below rand, the loop ends with provider 0.
                double rand = Math.random();
                double total = 0;
                for (int i = 0; i < mAdvertisementInfoObject.getStart_ads().size(); i++) {
                    total += mAdvertisementInfoObject.getStart_ads().get(i).getFrequency();
                    if (rand <= total) {
                        provider = mAdvertisementInfoObject.getStart_ads().get(i).getAd_provider();
                        break;
                    }
                }
            } else {
                BaseActivity.log("start is display in order");
                // The stored value is the index to use next. With three ads, the stored values 0,
                // 1 and 2 pick indexes 0, 1 and 2 and store last + 1. A stored 3 or more wraps to
                // index 0 and stores 1.
                int last = prefs.ads.getAdvertisementStartLastshown();
                if (mAdvertisementInfoObject.getStart_ads().size() == 0)
                    provider = 0;
                else if (last >= mAdvertisementInfoObject.getStart_ads().size()) {
                    prefs.ads.setAdvertisementStartLastshown(1);
                    provider = mAdvertisementInfoObject.getStart_ads().get(0).getAd_provider();
                } else {
                    prefs.ads.setAdvertisementStartLastshown(last + 1);
                    provider = mAdvertisementInfoObject.getStart_ads().get(last).getAd_provider();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provider;
    }

    public static int getOfferAdvertisement(PDPrefsManager prefs) {
        int provider = 0;
        try {
            AdvertisementInfoObject mAdvertisementInfoObject = new Gson().fromJson(prefs.ads.getAdvertisementInfo(), AdvertisementInfoObject.class);
            if (mAdvertisementInfoObject.isOffer_display_by_percent()) {
                BaseActivity.log("offer is display by percent");
                double rand = Math.random();
                double total = 0;
                for (int i = 0; i < mAdvertisementInfoObject.getOffer_ads().size(); i++) {
                    total += mAdvertisementInfoObject.getOffer_ads().get(i).getFrequency();
                    if (rand <= total) {
                        provider = mAdvertisementInfoObject.getOffer_ads().get(i).getAd_provider();
                        break;
                    }
                }
            } else {
                BaseActivity.log("offer is display in order");
                int last = prefs.ads.getAdvertisementOfferLastshown();
                if (mAdvertisementInfoObject.getOffer_ads().size() == 0)
                    provider = 0;
                else if (last >= mAdvertisementInfoObject.getOffer_ads().size()) {
                    prefs.ads.setAdvertisementOfferLastshown(1);
                    provider = mAdvertisementInfoObject.getOffer_ads().get(0).getAd_provider();
                } else {
                    prefs.ads.setAdvertisementOfferLastshown(last + 1);
                    provider = mAdvertisementInfoObject.getOffer_ads().get(last).getAd_provider();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provider;
    }

    /**
     * Same weighted or round-robin choice as getStartAdvertisement, here over the video ad list
     * and its own stored index.
     */
    public static int getVideoAdvertisement(PDPrefsManager prefs) {
        int provider = 0;
        try {
            AdvertisementInfoObject mAdvertisementInfoObject = new Gson().fromJson(prefs.ads.getAdvertisementInfo(), AdvertisementInfoObject.class);
            if (mAdvertisementInfoObject.isVideo_display_by_percent()) {
                BaseActivity.log("video is display by percent");
                double rand = Math.random();
                double total = 0;
                for (int i = 0; i < mAdvertisementInfoObject.getVideo_ads().size(); i++) {
                    total += mAdvertisementInfoObject.getVideo_ads().get(i).getFrequency();
                    if (rand <= total) {
                        provider = mAdvertisementInfoObject.getVideo_ads().get(i).getAd_provider();
                        break;
                    }
                }
            } else {
                BaseActivity.log("video is display in order");
                int last = prefs.ads.getAdvertisementVideoLastshown();
                if (mAdvertisementInfoObject.getVideo_ads().size() == 0)
                    provider = 0;
                else if (last >= mAdvertisementInfoObject.getVideo_ads().size()) {
                    prefs.ads.setAdvertisementVideoLastshown(1);
                    provider = mAdvertisementInfoObject.getVideo_ads().get(0).getAd_provider();
                } else {
                    prefs.ads.setAdvertisementVideoLastshown(last + 1);
                    provider = mAdvertisementInfoObject.getVideo_ads().get(last).getAd_provider();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provider;
    }

    public static boolean shouldShowVideoAdvertisement(PDPrefsManager prefs) {
        boolean shouldDisplay = false;
        try {
            AdvertisementInfoObject mAdvertisementInfoObject = new Gson().fromJson(prefs.ads.getAdvertisementInfo(), AdvertisementInfoObject.class);
            // Reads the start frequency and the start counters, not any separate video values.
            int frequency = Math.abs(mAdvertisementInfoObject.getStart_frequency());
            if (mAdvertisementInfoObject.getStart_frequency() == 0)
                shouldDisplay = false;
            else if (mAdvertisementInfoObject.getStart_frequency() > 0) {
                int count = prefs.ads.getAdvertisementStartCountSinceDisplay();
                int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                int lastDay = prefs.ads.getAdvertisementStartLastDayShown();
                // On a new day of the year the counter is zeroed and today is stored. The method
                // returns true while that count is below the frequency and never changes the count
                // otherwise. A negative frequency takes neither branch and yields false.
                if (day != lastDay) {
                    count = 0;
                    prefs.ads.setAdvertisementStartCountSinceDisplay(count);
                    prefs.ads.setAdvertisementStartLastDayShown(day);
                }
                if (count < frequency)
                    shouldDisplay = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return shouldDisplay;
    }
}
