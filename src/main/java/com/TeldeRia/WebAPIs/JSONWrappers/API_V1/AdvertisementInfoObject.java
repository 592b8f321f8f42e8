/*
 * Holds the advertising setup that Gson maps from a server response: per-placement settings for
 * start, offer and video ads, plus one list of provider/frequency entries for each placement. The
 * settings are a start frequency, a video token count and three by-percent flags. The object is
 * filled by reflection through the setters-free field names, so the JSON keys must match the
 * snake_case field names exactly. toString turns the whole object, nested lists included, back
 * into JSON.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class AdvertisementInfoObject extends BaseGsonEntity {
    /**
     * A primitive, so it stays 0 when the payload has no start_frequency key.
     */
    int start_frequency;
    boolean start_display_by_percent;
    boolean offer_display_by_percent;
    int video_tokencount;

    public int getStart_frequency() {
        return start_frequency;
    }

    public void setStart_frequency(int start_frequency) {
        this.start_frequency = start_frequency;
    }

    public boolean isStart_display_by_percent() {
        return start_display_by_percent;
    }

    public void setStart_display_by_percent(boolean start_display_by_percent) {
        this.start_display_by_percent = start_display_by_percent;
    }
    public boolean isOffer_display_by_percent() {
        return offer_display_by_percent;
    }

    public void setOffer_display_by_percent(boolean offer_display_by_percent) {
        this.offer_display_by_percent = offer_display_by_percent;
    }

    public int getVideo_tokencount() {
        return video_tokencount;
    }

    public void setVideo_tokencount(int video_tokencount) {
        this.video_tokencount = video_tokencount;
    }
    public boolean isVideo_display_by_percent() {
        return video_display_by_percent;
    }

    public void setVideo_display_by_percent(boolean video_display_by_percent) {
        this.video_display_by_percent = video_display_by_percent;
    }
    boolean video_display_by_percent;
    /**
     * The three ad lists stay null, not empty, when their key is missing from the JSON, so callers
     * must null-check before iterating.
     */
    List<Add> start_ads;

    public List<Add> getStart_ads() {
        return start_ads;
    }

    public void setStart_ads(List<Add> start_ads) {
        this.start_ads = start_ads;
    }

    public List<Add> getOffer_ads() {
        return offer_ads;
    }

    public void setOffer_ads(List<Add> offer_ads) {
        this.offer_ads = offer_ads;
    }

    public List<Add> getVideo_ads() {
        return video_ads;
    }

    public void setVideo_ads(List<Add> video_ads) {
        this.video_ads = video_ads;
    }

    List<Add> offer_ads;
    List<Add> video_ads;

    /**
     * One ad entry: a provider id and a fractional frequency. It is a non-static inner class, so
     * plain Java code can only create one through an enclosing AdvertisementInfoObject instance.
     */
    public class Add implements Serializable {
        private int ad_provider;
        private double frequency;

        public int getAd_provider() {
            return ad_provider;
        }

        public void setAd_provider(int ad_provider) {
            this.ad_provider = ad_provider;
        }

        public double getFrequency() {
            return frequency;
        }

        public void setFrequency(double frequency) {
            this.frequency = frequency;
        }
    }

    @Override
    public String toString() {
        // Serializes the runtime object with a fresh Gson on each call, including start_ads,
        // offer_ads and video_ads with their entries.
        return new Gson().toJson(this);
    }
}
