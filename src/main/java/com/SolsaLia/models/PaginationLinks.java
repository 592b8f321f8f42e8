package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "links" of a Pagination; next is null when there is no further page.
 */
public class PaginationLinks implements Parcelable {

    @SerializedName("next")
    @Expose
    private String next;

    public String getNext() {
        return next;
    }

    protected PaginationLinks(Parcel in) {
        next = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(next);
    }

    public static final Parcelable.Creator<PaginationLinks> CREATOR = new Parcelable.Creator<PaginationLinks>() {
        @Override
        public PaginationLinks createFromParcel(Parcel in) {
            return new PaginationLinks(in);
        }

        @Override
        public PaginationLinks[] newArray(int size) {
            return new PaginationLinks[size];
        }
    };
}
