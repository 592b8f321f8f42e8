package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An app language offered by the server; the list is stored in settings as JSON and read back.
 */
public class Language {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("flag")
    @Expose
    private Flag flag;

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public Flag getFlag() {
        return flag;
    }
}
