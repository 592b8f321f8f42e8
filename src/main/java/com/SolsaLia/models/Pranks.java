package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A paged list of pranks (GET /v1/pranks) with the category tags to offer beside it.
 */
public class Pranks {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private List<PranksDatum> data;
    @SerializedName("tags")
    @Expose
    private Tags tags;

    public Meta getMeta() {
        return meta;
    }

    public List<PranksDatum> getData() {
        return data;
    }

    public Tags getTags() {
        return tags;
    }
}
