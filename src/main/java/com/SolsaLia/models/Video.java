package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Rewarded-video progress: videos watched so far (count) and the number that earns a reward
 * (reward_at).
 */
public class Video implements Parcelable {

    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("reward_at")
    @Expose
    private Integer rewardAt;

    public Integer getCount() {
        return count;
    }

    public Integer getRewardAt() {
        return rewardAt;
    }

    protected Video(Parcel in) {
        count = in.readByte() == 0x00 ? null : in.readInt();
        rewardAt = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (count == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(count);
        }
        if (rewardAt == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(rewardAt);
        }
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
