package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A marker on a product, such as "best_deal" or "most_popular".
 */
public class Tag {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
