package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of APIError: a machine tag such as "not_enough_tokens" and a message for the user.
 */
public class Error {

    @SerializedName("tag")
    @Expose
    private String tag;
    @SerializedName("message")
    @Expose
    private String message;

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
