package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rewards implements Parcelable {

    @SerializedName("video")
    @Expose
    private Video video;

    public Video getVideo() {
        return video;
    }

    protected Rewards(Parcel in) {
        video = (Video) in.readValue(Video.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(video);
    }

    public static final Parcelable.Creator<Rewards> CREATOR = new Parcelable.Creator<Rewards>() {
        @Override
        public Rewards createFromParcel(Parcel in) {
            return new Rewards(in);
        }

        @Override
        public Rewards[] newArray(int size) {
            return new Rewards[size];
        }
    };
}
