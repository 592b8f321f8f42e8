package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "original_products" of a ProductsDatum: the package as it was before a promotion.
 */
public class OriginalProducts {

    @SerializedName("tokens")
    @Expose
    private Integer tokens;
    @SerializedName("cost_per_token")
    @Expose
    private Double costPerToken;

    public Integer getTokens() {
        return tokens;
    }

    public Double getCostPerToken() {
        return costPerToken;
    }
}
