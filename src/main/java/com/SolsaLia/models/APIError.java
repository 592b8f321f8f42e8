package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error body of a failed API call: a list of tagged messages under "errors".
 */
public class APIError {

    @SerializedName("errors")
    @Expose
    private List<Error> errors;

    public List<Error> getErrors() {
        return errors;
    }
}
