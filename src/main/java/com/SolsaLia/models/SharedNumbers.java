package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of GET /v1/sharednumbers.
 */
public class SharedNumbers {

    @SerializedName("data")
    @Expose
    private List<SharedNumbersDatum> data;

    public List<SharedNumbersDatum> getData() {
        return data;
    }
}
