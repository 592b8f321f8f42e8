package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Route record with every field kept as a String, including rate. Numeric use needs parsing by the
 * caller.
 */
public class Route {

    /**
     * digits, prefix and suffix are Strings, so leading zeros and a plus sign survive. Parsing
     * them as numbers would drop those characters.
     */
    @SerializedName("digits")
    @Expose
    private String digits;
    @SerializedName("carrier_name")
    @Expose
    private String carrierName;
    @SerializedName("rate")
    @Expose
    private String rate;
    /**
     * Named after the ISO 3166 country code standard. The value is kept as sent, with no
     * validation.
     */
    @SerializedName("iso_3166")
    @Expose
    private String iso3166;
    @SerializedName("route_name")
    @Expose
    private String routeName;
    @SerializedName("prefix")
    @Expose
    private String prefix;
    @SerializedName("suffix")
    @Expose
    private String suffix;

    /**
     *
     * @return
     * The digits
     */
    public String getDigits() {
        return digits;
    }

    /**
     *
     * @param digits
     * The digits
     */
    public void setDigits(String digits) {
        this.digits = digits;
    }

    /**
     *
     * @return
     * The carrierName
     */
    public String getCarrierName() {
        return carrierName;
    }

    /**
     *
     * @param carrierName
     * The carrier_name
     */
    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    /**
     *
     * @return
     * The rate
     */
    public String getRate() {
        return rate;
    }

    /**
     *
     * @param rate
     * The rate
     */
    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     *
     * @return
     * The iso3166
     */
    public String getIso3166() {
        return iso3166;
    }

    /**
     *
     * @param iso3166
     * The iso_3166
     */
    public void setIso3166(String iso3166) {
        this.iso3166 = iso3166;
    }

    /**
     *
     * @return
     * The routeName
     */
    public String getRouteName() {
        return routeName;
    }

    /**
     *
     * @param routeName
     * The route_name
     */
    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     *
     * @return
     * The prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     *
     * @param prefix
     * The prefix
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     *
     * @return
     * The suffix
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     *
     * @param suffix
     * The suffix
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
