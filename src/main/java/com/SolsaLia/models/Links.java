package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user's profile link, short (partial) and complete (full).
 */
public class Links implements Parcelable {

    @SerializedName("partial")
    @Expose
    private String partial;
    @SerializedName("full")
    @Expose
    private String full;

    public String getPartial() {
        return partial;
    }

    public String getFull() {
        return full;
    }

    protected Links(Parcel in) {
        partial = in.readString();
        full = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(partial);
        dest.writeString(full);
    }

    public static final Parcelable.Creator<Links> CREATOR = new Parcelable.Creator<Links>() {
        @Override
        public Links createFromParcel(Parcel in) {
            return new Links(in);
        }

        @Override
        public Links[] newArray(int size) {
            return new Links[size];
        }
    };
}
