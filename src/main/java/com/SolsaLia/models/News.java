package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A paged list of news items (GET /v1/news).
 */
public class News {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private List<NewsDatum> data;

    public Meta getMeta() {
        return meta;
    }

    public List<NewsDatum> getData() {
        return data;
    }
}
