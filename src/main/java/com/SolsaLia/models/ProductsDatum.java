package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A token package. cost is a decimal string and iso4217 its currency; original_products, when
 * present, is the package before a promotion.
 */
public class ProductsDatum {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("tokens")
    @Expose
    private Integer tokens;
    @SerializedName("cost")
    @Expose
    private String cost;
    @SerializedName("iso4217")
    @Expose
    private String iso4217;
    @SerializedName("cost_per_token")
    @Expose
    private Double costPerToken;
    @SerializedName("android_product_id")
    @Expose
    private String androidProductId;
    @SerializedName("tags")
    @Expose
    private List<Tag> tags;
    @SerializedName("original_products")
    @Expose
    private OriginalProducts originalProducts;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getTokens() {
        return tokens;
    }

    public String getCost() {
        return cost;
    }

    public String getIso4217() {
        return iso4217;
    }

    public Double getCostPerToken() {
        return costPerToken;
    }

    public String getAndroidProductId() {
        return androidProductId;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public OriginalProducts getOriginalProducts() {
        return originalProducts;
    }
}
