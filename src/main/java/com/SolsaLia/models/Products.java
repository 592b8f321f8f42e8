package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of GET /v1/products.
 */
public class Products {

    @SerializedName("data")
    @Expose
    private List<ProductsDatum> data;

    public List<ProductsDatum> getData() {
        return data;
    }
}
