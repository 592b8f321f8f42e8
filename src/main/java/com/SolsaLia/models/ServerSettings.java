package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of GET /v1/system.
 */
public class ServerSettings {

    @SerializedName("settings")
    @Expose
    private Settings settings;
    @SerializedName("report_reasons")
    @Expose
    private ReportReasons reportReasons;
    @SerializedName("country")
    @Expose
    private Country country;
    @SerializedName("detected_country")
    @Expose
    private String detectedCountry;
    @SerializedName("languages")
    @Expose
    private List<Language> languages;

    public Settings getSettings() {
        return settings;
    }

    public ReportReasons getReportReasons() {
        return reportReasons;
    }

    public Country getCountry() {
        return country;
    }

    public String getDetectedCountry() {
        return detectedCountry;
    }

    public List<Language> getLanguages() {
        return languages;
    }
}
