package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The prank categories (GET /v1/tags, and "tags" of Pranks).
 */
public class Tags {

    @SerializedName("data")
    @Expose
    private List<TagsDatum> data;

    public List<TagsDatum> getData() {
        return data;
    }
}
