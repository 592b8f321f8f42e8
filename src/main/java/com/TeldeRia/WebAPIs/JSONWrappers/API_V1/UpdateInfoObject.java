package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

/**
 * Response of android/update: the version offered outside the store, whether it is mandatory, and
 * the address of its APK.
 */
public class UpdateInfoObject extends BaseGsonEntity {

    int version;
    boolean mandatory;
    String url;

    public int getVersion() {
        return version;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getUrl() {
        return url;
    }
}
