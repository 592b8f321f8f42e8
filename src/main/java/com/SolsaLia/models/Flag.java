package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The flag images of a Language.
 */
public class Flag {

    @SerializedName("png")
    @Expose
    private String png;

    public String getPng() {
        return png;
    }
}
