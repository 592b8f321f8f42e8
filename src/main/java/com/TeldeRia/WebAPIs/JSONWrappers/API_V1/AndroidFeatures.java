/*
 * Carries feature switches and settings for the Android client, filled by Gson from the server
 * payload and printed as JSON by the inherited toString. Gson builds it through the implicit
 * no-arg constructor, so the field initializers run first and any key the server omits keeps its
 * default. Record, spoof and listen each have separate logged-in and logged-out flags next to the
 * plain record, spoof and show_site switches.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

public class AndroidFeatures extends BaseGsonEntity{

    /**
     * Plain string from the payload; null when absent, since it has no initializer.
     */
    String site;
    /**
     * The boolean flags without an initializer default to false when their key is missing.
     */
    boolean record;
    boolean spoof;
    boolean show_site;
    boolean record_loggedin;
    boolean record_loggedout;
    boolean spoof_loggedin;
    boolean spoof_loggedout;
    boolean listen_loggedin;
    boolean listen_loggedout;
    /**
     * Explicit defaults: iap starts off while video_ads and offers start on, so a payload that
     * leaves these keys out still enables video ads and offers.
     */
    boolean iap = false;
    boolean video_ads = true;
    boolean offers = true;
    /**
     * Kept at 1000 unless the payload sends status_interval.
     */
    int status_interval = 1000;
    /**
     * Defaults to "premium" when the payload has no sip_users value.
     */
    String sip_users = "premium";

    public String getSip_users() {
        return sip_users;
    }

    public void setSip_users(String sip_users) {
        this.sip_users = sip_users;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isSpoof() {
        return spoof;
    }

    public void setSpoof(boolean spoof) {
        this.spoof = spoof;
    }

    public boolean isShow_site() {
        return show_site;
    }

    public void setShow_site(boolean show_site) {
        this.show_site = show_site;
    }

    public boolean isRecord_loggedin() {
        return record_loggedin;
    }

    public void setRecord_loggedin(boolean record_loggedin) {
        this.record_loggedin = record_loggedin;
    }

    public boolean isRecord_loggedout() {
        return record_loggedout;
    }

    public void setRecord_loggedout(boolean record_loggedout) {
        this.record_loggedout = record_loggedout;
    }

    public boolean isSpoof_loggedin() {
        return spoof_loggedin;
    }

    public void setSpoof_loggedin(boolean spoof_loggedin) {
        this.spoof_loggedin = spoof_loggedin;
    }

    public boolean isSpoof_loggedout() {
        return spoof_loggedout;
    }

    public void setSpoof_loggedout(boolean spoof_loggedout) {
        this.spoof_loggedout = spoof_loggedout;
    }

    public boolean isListen_loggedin() {
        return listen_loggedin;
    }

    public void setListen_loggedin(boolean listen_loggedin) {
        this.listen_loggedin = listen_loggedin;
    }

    public boolean isListen_loggedout() {
        return listen_loggedout;
    }

    public void setListen_loggedout(boolean listen_loggedout) {
        this.listen_loggedout = listen_loggedout;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public boolean isIap() {
        return iap;
    }

    public void setIap(boolean iap) {
        this.iap = iap;
    }

    public boolean isVideo_ads() {
        return video_ads;
    }

    public void setVideo_ads(boolean video_ads) {
        this.video_ads = video_ads;
    }

    public boolean isOffers() {
        return offers;
    }

    public void setOffers(boolean offers) {
        this.offers = offers;
    }

    public int getStatus_interval() {
        return status_interval;
    }

    public void setStatus_interval(int status_interval) {
        this.status_interval = status_interval;
    }

}
