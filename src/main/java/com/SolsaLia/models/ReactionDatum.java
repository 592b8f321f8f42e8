package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reaction record read from JSON by Gson. It does not implement Parcelable, so it cannot be
 * written with writeParcelable as PranksDatum can.
 */
public class ReactionDatum {

    /**
     * Unlike PranksDatum's Integer id, this id is a String; Gson stores a numeric JSON id as its
     * text form.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    /**
     * Holds only the numeric id. The nested prank field holds the full PranksDatum when the JSON
     * includes it.
     */
    @SerializedName("prank_id")
    @Expose
    private Integer prankId;
    @SerializedName("caller_id")
    @Expose
    private String callerId;
    /**
     * Boxed Integers stay null when the key is missing or null in JSON. Unboxing such a value into
     * an int throws NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("record")
    @Expose
    private Integer record;
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("client_ip_id")
    @Expose
    private Integer clientIpId;
    @SerializedName("asterisk_ip_address")
    @Expose
    private String asteriskIpAddress;
    /**
     * A Double here, while Route keeps its rate as a String.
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
     * "public" is a Java keyword, hence the underscore; the accessors are getPublic and setPublic.
     * The value is an Integer, not a boolean.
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
    @SerializedName("voted")
    @Expose
    private Integer voted;
    /**
     * Timestamps stay as the raw strings from JSON; nothing here parses them into dates.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives: null, a String, a Double
     * for a number, or a map for an object. Check the type before casting.
     */
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;
    @SerializedName("plays")
    @Expose
    private Integer plays;
    /**
     * The nested prank is parsed with PranksDatum's own key mapping.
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
    @SerializedName("comments")
    @Expose
    private Comments comments;
    @SerializedName("relations")
    @Expose
    private Relations relations;
    @SerializedName("url")
    @Expose
    private String url;

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     *
     * @param phoneNumberId
     * The phone_number
     */
    public void setPhoneNumberId(String phoneNumberId) {
        // Writes phoneNumber. There is no setPhoneNumber, so this setter does not pair by name
        // with getPhoneNumber.
        this.phoneNumber = phoneNumberId;
    }

    /**
     *
     * @return
     * The prankId
     */
    public Integer getPrankId() {
        return prankId;
    }

    /**
     *
     * @param prankId
     * The prank_id
     */
    public void setPrankId(Integer prankId) {
        this.prankId = prankId;
    }

    /**
     *
     * @return
     * The callerId
     */
    public String getCallerId() {
        return callerId;
    }

    /**
     *
     * @param callerId
     * The caller_id
     */
    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /**
     *
     * @return
     * The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     *
     * @param status
     * The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     *
     * @return
     * The record
     */
    public Integer getRecord() {
        return record;
    }

    /**
     *
     * @param record
     * The record
     */
    public void setRecord(Integer record) {
        this.record = record;
    }

    /**
     *
     * @return
     * The duration
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     *
     * @param duration
     * The duration
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     *
     * @return
     * The channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     *
     * @param channel
     * The channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     *
     * @return
     * The description
     */
    public String getDescription() {
        return description;
    }

    /**
     *
     * @param description
     * The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *
     * @return
     * The clientIpId
     */
    public Integer getClientIpId() {
        return clientIpId;
    }

    /**
     *
     * @param clientIpId
     * The client_ip_id
     */
    public void setClientIpId(Integer clientIpId) {
        this.clientIpId = clientIpId;
    }

    /**
     *
     * @return
     * The asteriskIpAddress
     */
    public String getAsteriskIpAddress() {
        return asteriskIpAddress;
    }

    /**
     *
     * @param asteriskIpAddress
     * The asterisk_ip_address
     */
    public void setAsteriskIpAddress(String asteriskIpAddress) {
        this.asteriskIpAddress = asteriskIpAddress;
    }

    /**
     *
     * @return
     * The callRate
     */
    public Double getCallRate() {
        return callRate;
    }

    /**
     *
     * @param callRate
     * The call_rate
     */
    public void setCallRate(Double callRate) {
        this.callRate = callRate;
    }

    /**
     *
     * @return
     * The quality
     */
    public Integer getQuality() {
        return quality;
    }

    /**
     *
     * @param quality
     * The quality
     */
    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    /**
     *
     * @return
     * The tokenCost
     */
    public Integer getTokenCost() {
        return tokenCost;
    }

    /**
     *
     * @param tokenCost
     * The token_cost
     */
    public void setTokenCost(Integer tokenCost) {
        this.tokenCost = tokenCost;
    }

    /**
     *
     * @return
     * The failure
     */
    public String getFailure() {
        return failure;
    }

    /**
     *
     * @param failure
     * The failure
     */
    public void setFailure(String failure) {
        this.failure = failure;
    }

    /**
     *
     * @return
     * The _public
     */
    public Integer getPublic() {
        return _public;
    }

    /**
     *
     * @param _public
     * The public
     */
    public void setPublic(Integer _public) {
        this._public = _public;
    }

    /**
     *
     * @return
     * The voteUp
     */
    public Integer getVoteUp() {
        return voteUp;
    }

    /**
     *
     * @param voteUp
     * The vote_up
     */
    public void setVoteUp(Integer voteUp) {
        this.voteUp = voteUp;
    }

    /**
     *
     * @return
     * The voteDown
     */
    public Integer getVoteDown() {
        return voteDown;
    }

    /**
     *
     * @param voteDown
     * The vote_down
     */
    public void setVoteDown(Integer voteDown) {
        this.voteDown = voteDown;
    }

    /**
     *
     * @return
     * The voted
     */
    public Integer getVoted() {
        return voted;
    }

    /**
     *
     * @param voted
     * The voted
     */
    public void setVoted(Integer voted) {
        this.voted = voted;
    }

    /**
     *
     * @return
     * The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     *
     * @param createdAt
     * The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     *
     * @return
     * The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     *
     * @param updatedAt
     * The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     *
     * @return
     * The deletedAt
     */
    public Object getDeletedAt() {
        return deletedAt;
    }

    /**
     *
     * @param deletedAt
     * The deleted_at
     */
    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     *
     * @return
     * The plays
     */
    public Integer getPlays() {
        return plays;
    }

    /**
     *
     * @param plays
     * The plays
     */
    public void setPlays(Integer plays) {
        this.plays = plays;
    }

    /**
     *
     * @return
     * The prank
     */
    public PranksDatum getPrank() {
        return prank;
    }

    /**
     *
     * @param prank
     * The prank
     */
    public void setPrank(PranksDatum prank) {
        this.prank = prank;
    }

    /**
     *
     * @return
     * The total
     */
    public Total getTotal() {
        return total;
    }

    /**
     *
     * @param total
     * The total
     */
    public void setTotal(Total total) {
        this.total = total;
    }

    /**
     *
     * @return
     * The recording
     */
    public String getRecording() {
        return recording;
    }

    /**
     *
     * @param recording
     * The recording
     */
    public void setRecording(String recording) {
        this.recording = recording;
    }

    /**
     *
     * @return
     * The user
     */
    public User getUser() {
        return user;
    }

    /**
     *
     * @param user
     * The user
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     *
     * @return
     * The comments
     */
    public Comments getComments() {
        return comments;
    }

    /**
     *
     * @param comments
     * The comments
     */
    public void setComments(Comments comments) {
        this.comments = comments;
    }

    /**
     *
     * @return
     * The relations
     */
    public Relations getRelations() {
        return relations;
    }

    /**
     *
     * @param relations
     * The relations
     */
    public void setRelations(Relations relations) {
        this.relations = relations;
    }

    /**
     *
     * @return
     * The url
     */
    public String getUrl() {
        return url;
    }

    /**
     *
     * @param recording
     * The url
     */
    public void setUrl(String recording) {
        // The parameter value goes to url, not to recording.
        this.url = recording;
    }
}
