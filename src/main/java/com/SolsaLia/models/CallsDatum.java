/*
 * Maps one call record from JSON through Gson, including nested prank, user and total objects.
 * Counters and flags are Integer wrappers, so any key missing from the JSON stays null rather than
 * 0. Dates are kept as the raw strings the server sends, and fields typed Object take whatever
 * JSON shape arrives. There is no logic beyond getters and setters.
 */
package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallsDatum {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    @SerializedName("prank_id")
    @Expose
    private Integer prankId;

    @SerializedName("caller_id")
    @Expose
    private String callerId;

    /**
     * Kept as a raw Integer code; no mapping of its values to meanings exists in this class.
     */
    @SerializedName("status")
    @Expose
    private Integer status;

    @SerializedName("recorded")
    @Expose
    private Integer recorded;

    @SerializedName("duration")
    @Expose
    private Integer duration;

    @SerializedName("channel")
    @Expose
    private String channel;

    /**
     * Typed Object, so Gson stores whatever JSON value arrives: a String for text, a Double for a
     * number, a map or list for nested JSON, or null.
     */
    @SerializedName("description")
    @Expose
    private Object description;

    @SerializedName("client_ip_id")
    @Expose
    private Integer clientIpId;

    @SerializedName("asterisk_ip_address")
    @Expose
    private String asteriskIpAddress;

    /**
     * A plain Double per call, distinct from the CallRate model; null when the key is absent.
     */
    @SerializedName("call_rate")
    @Expose
    private Double callRate;

    @SerializedName("quality")
    @Expose
    private Integer quality;

    @SerializedName("token_cost")
    @Expose
    private Integer tokenCost;

    @SerializedName("failure")
    @Expose
    private String failure;

    /**
     * The JSON key is public, a Java keyword, so the field needs a different name and the
     * annotation maps it back.
     */
    @SerializedName("public")
    @Expose
    private Integer _public;

    @SerializedName("vote_up")
    @Expose
    private Integer voteUp;

    @SerializedName("vote_down")
    @Expose
    private Integer voteDown;

    /**
     * Kept as the server's string; nothing here parses or validates the format.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Typed Object like description, so its runtime type depends on the JSON value, and it is null
     * when the key is absent or null.
     */
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;

    @SerializedName("plays")
    @Expose
    private Integer plays;

    /**
     * Nested objects are deserialized recursively by Gson and are null when their key is missing.
     */
    @SerializedName("prank")
    @Expose
    private PranksDatum prank;

    @SerializedName("total")
    @Expose
    private Total total;

    @SerializedName("recording")
    @Expose
    private String recording;

    @SerializedName("user")
    @Expose
    private User user;

    @SerializedName("shared")
    @Expose
    private Integer shared;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("reaction_id")
    @Expose
    private String reactionId;

    @SerializedName("free_call")
    @Expose
    private Integer freeCall;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Writes the phoneNumber field that getPhoneNumber reads; Gson sets the field directly and
     * never calls this method.
     */
    public void setPhoneNumberId(String phoneNumberId) {
        this.phoneNumber = phoneNumberId;
    }

    public Integer getPrankId() {
        return prankId;
    }

    public void setPrankId(Integer prankId) {
        this.prankId = prankId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRecorded() {
        return recorded;
    }

    public void setRecorded(Integer recorded) {
        this.recorded = recorded;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Object getDescription() {
        return description;
    }

    public void setDescription(Object description) {
        this.description = description;
    }

    public Integer getClientIpId() {
        return clientIpId;
    }

    public void setClientIpId(Integer clientIpId) {
        this.clientIpId = clientIpId;
    }

    public String getAsteriskIpAddress() {
        return asteriskIpAddress;
    }

    public void setAsteriskIpAddress(String asteriskIpAddress) {
        this.asteriskIpAddress = asteriskIpAddress;
    }

    public Double getCallRate() {
        return callRate;
    }

    public void setCallRate(Double callRate) {
        this.callRate = callRate;
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public Integer getTokenCost() {
        return tokenCost;
    }

    public void setTokenCost(Integer tokenCost) {
        this.tokenCost = tokenCost;
    }

    public String getFailure() {
        return failure;
    }

    public void setFailure(String failure) {
        this.failure = failure;
    }

    /**
     * Returns the value stored under the JSON key public.
     */
    public Integer getPublic() {
        return _public;
    }

    public void setPublic(Integer _public) {
        this._public = _public;
    }

    public Integer getVoteUp() {
        return voteUp;
    }

    public void setVoteUp(Integer voteUp) {
        this.voteUp = voteUp;
    }

    public Integer getVoteDown() {
        return voteDown;
    }

    public void setVoteDown(Integer voteDown) {
        this.voteDown = voteDown;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Integer getPlays() {
        return plays;
    }

    public void setPlays(Integer plays) {
        this.plays = plays;
    }

    public PranksDatum getPrank() {
        return prank;
    }

    public void setPrank(PranksDatum prank) {
        this.prank = prank;
    }

    public Total getTotal() {
        return total;
    }

    public void setTotal(Total total) {
        this.total = total;
    }

    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Integer getShared() {
        return shared;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReactionId() {
        return reactionId;
    }

    public void setReactionId(String reactionId) {
        this.reactionId = reactionId;
    }

    public Integer getFreeCall() {
        return freeCall;
    }

    public void setFreeCall(Integer freeCall) {
        this.freeCall = freeCall;
    }

}
