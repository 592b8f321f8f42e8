package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The caller's country as the server sees it: calling code, ISO 3166 code, free-call allowance
 * and the allowed calling time.
 */
public class Country implements Parcelable {

    @SerializedName("country_calling_code")
    @Expose
    private Integer countryCallingCode;
    @SerializedName("iso3166")
    @Expose
    private String iso3166;
    @SerializedName("free_calls")
    @Expose
    private Integer freeCalls;
    @SerializedName("start")
    @Expose
    private String start;

    public Integer getCountryCallingCode() {
        return countryCallingCode;
    }

    public String getIso3166() {
        return iso3166;
    }

    public Integer getFreeCalls() {
        return freeCalls;
    }

    public String getStart() {
        return start;
    }

    protected Country(Parcel in) {
        countryCallingCode = in.readByte() == 0x00 ? null : in.readInt();
        iso3166 = in.readString();
        freeCalls = in.readByte() == 0x00 ? null : in.readInt();
        start = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (countryCallingCode == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(countryCallingCode);
        }
        dest.writeString(iso3166);
        if (freeCalls == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(freeCalls);
        }
        dest.writeString(start);
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
