package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Client token for the Braintree drop-in.
 */
public class BraintreeToken {

    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
