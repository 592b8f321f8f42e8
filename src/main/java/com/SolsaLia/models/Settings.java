/*
 * Carries server-supplied app settings that Gson fills from a JSON object: WebRTC and SIP
 * credentials and domains, version and maintenance values, support links, display switches and
 * experiment values. Each field is independent and reached only through its own getter and setter,
 * so there is no required call order. Most switches are Strings, so the text the server sends is
 * passed through unparsed and callers decide how to read it.
 */
package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The implicit no-arg constructor leaves every field null until Gson or a setter assigns it, so a
 * key missing from the JSON reads back as null.
 */
public class Settings {

    /**
     * The WebRTC username, password and domain are kept as plain Strings exactly as received;
     * their accessors sit near the end of the class, after getDisplayNews.
     */
    @SerializedName("webrtc_username")
    @Expose
    private String webrtcUsername;
    @SerializedName("webrtc_password")
    @Expose
    private String webrtcPassword;
    @SerializedName("webrtc_domain")
    @Expose
    private String webrtcDomain;
    @SerializedName("app_version")
    @Expose
    private String appVersion;
    /**
     * A String, not a boolean: the class does no conversion, so a caller comparing it must match
     * the server's exact text.
     */
    @SerializedName("app_force_update")
    @Expose
    private String appForceUpdate;
    /**
     * The SIP trio has its own JSON keys and is stored separately from the WebRTC trio; nothing
     * here copies one into the other.
     */
    @SerializedName("sip_username")
    @Expose
    private String sipUsername;
    @SerializedName("sip_password")
    @Expose
    private String sipPassword;
    @SerializedName("sip_domain")
    @Expose
    private String sipDomain;
    /**
     * Also a String flag, stored without parsing.
     */
    @SerializedName("maintenance_mode")
    @Expose
    private String maintenanceMode;
    @SerializedName("support_url")
    @Expose
    private String supportUrl;
    @SerializedName("faq_url")
    @Expose
    private String faqUrl;
    /**
     * Integer, so an absent "pranks_sent" yields null, and unboxing that into an int would throw
     * NullPointerException.
     */
    @SerializedName("pranks_sent")
    @Expose
    private Integer pranksSent;
    /**
     * The display_* fields are Strings, not booleans; Gson's String handling turns a JSON true
     * into the text "true" and a JSON number into its digits, so callers see text either way.
     */
    @SerializedName("display_comments")
    @Expose
    private String displayComments;
    @SerializedName("display_customize_prank")
    @Expose
    private String displayCustomizePrank;
    @SerializedName("display_invite_friends")
    @Expose
    private String displayInviteFriends;
    /**
     * Integer like pranksSent, and null when "max_ring_time" is missing.
     */
    @SerializedName("max_ring_time")
    @Expose
    private Integer maxRingTime;
    @SerializedName("display_ads")
    @Expose
    private String displayAds;
    @SerializedName("display_interstitials")
    @Expose
    private String displayInterstitials;
    @SerializedName("display_news")
    @Expose
    private String displayNews;
    /**
     * Experiment values are opaque Strings passed through unchanged.
     */
    @SerializedName("experiment_buytokens_1")
    @Expose
    private String experimentBuytokens1;
    @SerializedName("experiment_buytokens_2")
    @Expose
    private String experimentBuytokens2;
    /**
     *
     * @return
     * The appVersion
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     *
     * @param appVersion
     * The app_version
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     *
     * @return
     * The appForceUpdate
     */
    public String getAppForceUpdate() {
        return appForceUpdate;
    }

    /**
     *
     * @param appForceUpdate
     * The app_force_update
     */
    public void setAppForceUpdate(String appForceUpdate) {
        this.appForceUpdate = appForceUpdate;
    }

    /**
     *
     * @return
     * The sipUsername
     */
    public String getSipUsername() {
        return sipUsername;
    }

    /**
     *
     * @param sipUsername
     * The sip_username
     */
    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    /**
     *
     * @return
     * The sipPassword
     */
    public String getSipPassword() {
        return sipPassword;
    }

    /**
     *
     * @param sipPassword
     * The sip_password
     */
    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    /**
     *
     * @return
     * The sipDomain
     */
    public String getSipDomain() {
        return sipDomain;
    }

    /**
     *
     * @param sipDomain
     * The sip_domain
     */
    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    /**
     *
     * @return
     * The maintenanceMode
     */
    public String getMaintenanceMode() {
        return maintenanceMode;
    }

    /**
     *
     * @param maintenanceMode
     * The maintenance_mode
     */
    public void setMaintenanceMode(String maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    /**
     *
     * @return
     * The supportUrl
     */
    public String getSupportUrl() {
        return supportUrl;
    }

    /**
     *
     * @param supportUrl
     * The support_url
     */
    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    /**
     *
     * @return
     * The faqUrl
     */
    public String getFaqUrl() {
        return faqUrl;
    }

    /**
     *
     * @param faqUrl
     * The faq_url
     */
    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    /**
     *
     * @return
     * The pranksSent
     */
    public Integer getPranksSent() {
        return pranksSent;
    }

    /**
     *
     * @param pranksSent
     * The pranks_sent
     */
    public void setPranksSent(Integer pranksSent) {
        this.pranksSent = pranksSent;
    }

    /**
     *
     * @return
     * The displayComments
     */
    public String getDisplayComments() {
        return displayComments;
    }

    /**
     *
     * @param displayComments
     * The display_comments
     */
    public void setDisplayComments(String displayComments) {
        this.displayComments = displayComments;
    }

    /**
     *
     * @return
     * The displayInviteFriends
     */
    public String getDisplayInviteFriends() {
        return displayInviteFriends;
    }

    /**
     *
     * @param displayInviteFriends
     * The display_invite_friends
     */
    public void setDisplayInviteFriends(String displayInviteFriends) {
        this.displayInviteFriends = displayInviteFriends;
    }


    /**
     *
     * @return
     * The maxRingTime
     */
    public Integer getMaxRingTime() {
        // May return null, so callers that need an int must check first.
        return maxRingTime;
    }

    /**
     *
     * @param maxRingTime
     * The max_ring_time
     */
    public void setMaxRingTime(Integer maxRingTime) {
        this.maxRingTime = maxRingTime;
    }

    /**
     *
     * @return
     * The displayAds
     */
    public String getDisplayAds() {
        return displayAds;
    }

    /**
     *
     * @param displayAds
     * The display_ads
     */
    public void setDisplayAds(String displayAds) {
        this.displayAds = displayAds;
    }


    /**
     *
     * @return
     * The displayInterstitials
     */
    public String getDisplayInterstitials() {
        return displayInterstitials;
    }

    /**
     *
     * @param displayInterstitials
     * The display_interstitials
     */
    public void setDisplayInterstitials(String displayInterstitials) {
        this.displayInterstitials = displayInterstitials;
    }

    /**
     *
     * @return
     * The displayNews
     */
    public String getDisplayNews() {
        return displayNews;
    }

    /**
     *
     * @param displayNews
     * The display_news
     */
    public void setDisplayNews(String displayNews) {
        this.displayNews = displayNews;
    }


    /**
     *
     * @return
     * The webrtc username
     */
    public String getWebrtcUsername() {
        return webrtcUsername;
    }

    /**
     *
     * @param webrtcUsername
     * The webrtc_username
     */
    public void setWebrtcUsername(String webrtcUsername) {
        this.webrtcUsername = webrtcUsername;
    }

    /**
     *
     * @return
     * The webrtc password
     */
    public String getWebrtcPassword() {
        return webrtcPassword;
    }

    /**
     *
     * @param webrtcPassword
     * The webrtc_password
     */
    public void setWebrtcPassword(String webrtcPassword) {
        this.webrtcPassword = webrtcPassword;
    }

    /**
     *
     * @return
     * The webrtc domain
     */
    public String getWebrtcDomain() {
        return webrtcDomain;
    }

    /**
     *
     * @param webrtcdomain
     * The webrtc_domain
     */
    public void setWebrtcDomain(String webrtcdomain) {
        // The parameter is spelled webrtcdomain but still assigns webrtcDomain.
        this.webrtcDomain = webrtcdomain;
    }
    /**
     *
     * @return
     * The experimentBuytokens1
     */
    public String getExperimentBuytokens1() {
        return experimentBuytokens1;
    }

    /**
     *
     * @param experimentBuytokens1
     * The experiment_buytokens_1
     */
    public void setExperimentBuytokens1(String experimentBuytokens1) {
        this.experimentBuytokens1 = experimentBuytokens1;
    }

    /**
     *
     * @return
     * The experimentBuytokens2
     */
    public String getExperimentBuytokens2() {
        return experimentBuytokens2;
    }

    /**
     *
     * @param experimentBuytokens2
     * The experiment_buytokens_2
     */
    public void setExperimentBuytokens2(String experimentBuytokens2) {
        this.experimentBuytokens2 = experimentBuytokens2;
    }

    /**
     * Unlike the other accessors this pair has no Javadoc; it reads and writes the field bound to
     * "display_customize_prank".
     */
    public String getDisplayCustomizePrank() {
        return displayCustomizePrank;
    }

    public void setDisplayCustomizePrank(String displayCustomizePrank) {
        this.displayCustomizePrank = displayCustomizePrank;
    }
}
