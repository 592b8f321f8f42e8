package com.SolsaLia;

import com.SolsaLia.models.NewsletterDatum;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of GET /v1/newsletters.
 */
public class Newsletters {

    @SerializedName("data")
    @Expose
    private List<NewsletterDatum> data;

    public List<NewsletterDatum> getData() {
        return data;
    }
}
