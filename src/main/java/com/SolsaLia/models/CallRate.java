/*
 * Holds one call-rate lookup result that Gson fills from JSON, mapping each snake_case key to a
 * camelCase field through @SerializedName. @Expose only changes anything when the Gson instance is
 * built to skip fields without it. The class is plain data with getters and setters and no logic.
 */
package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallRate {

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    /**
     * Stays null, not an empty list, when the JSON has no routes key, so callers must null-check
     * before iterating.
     */
    @SerializedName("routes")
    @Expose
    private List<Route> routes = null;

    /**
     * A primitive, so a missing key reads as false and cannot be told apart from an explicit
     * false.
     */
    @SerializedName("available")
    @Expose
    private boolean available;

    @SerializedName("timezone")
    @Expose
    private String timezone;

    /**
     * A missing key leaves 0.0, and a missing token_cost below likewise leaves 0.
     */
    @SerializedName("rate")
    @Expose
    private double rate;

    @SerializedName("iso_3166")
    @Expose
    private String iso3166;

    @SerializedName("token_cost")
    @Expose
    private int tokenCost;

    /**
     * Also a primitive boolean, so it defaults to false when the key is absent.
     */
    @SerializedName("two_party_state")
    @Expose
    private boolean twoPartyState;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getIso3166() {
        return iso3166;
    }

    public void setIso3166(String iso3166) {
        this.iso3166 = iso3166;
    }

    public List<Route> getRoutes() {
        return routes;
    }

    public void setRoutes(List<Route> routes) {
        this.routes = routes;
    }

    public int getTokenCost() {
        return tokenCost;
    }

    public void setTokenCost(int tokenCost) {
        this.tokenCost = tokenCost;
    }

    public boolean isTwoPartyState() {
        return twoPartyState;
    }

    public void setTwoPartyState(boolean twoPartyState) {
        this.twoPartyState = twoPartyState;
    }

}
