package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of a token purchase (Google Play or Braintree): tokens bought, what was paid (a decimal
 * string) and the server's record of it.
 */
public class Purchase {

    @SerializedName("tokens")
    @Expose
    private Integer tokens;
    @SerializedName("cost")
    @Expose
    private String cost;
    @SerializedName("product_id")
    @Expose
    private Integer productId;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("transaction_id")
    @Expose
    private String transactionId;

    public Integer getTokens() {
        return tokens;
    }

    public String getCost() {
        return cost;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
