package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A shared caller-id number. The area code is derived on the device and kept with the number when
 * the list is stored as JSON.
 */
public class SharedNumbersDatum {

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;
    @SerializedName("area_code")
    @Expose
    private String areaCode;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
