package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of comments (GET /v1/{type}/{id}/comments; also nested in pranks and reactions).
 */
public class Comments implements Parcelable {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private List<CommentDatum> data = new ArrayList<>();

    public Meta getMeta() {
        return meta;
    }

    public List<CommentDatum> getData() {
        return data;
    }

    protected Comments(Parcel in) {
        meta = (Meta) in.readValue(Meta.class.getClassLoader());
        in.readList(data, CommentDatum.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(meta);
        dest.writeList(data);
    }

    public static final Parcelable.Creator<Comments> CREATOR = new Parcelable.Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel in) {
            return new Comments(in);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };
}
