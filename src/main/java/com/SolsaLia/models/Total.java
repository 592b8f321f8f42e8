package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Counters of a prank or reaction: number of comments and the votes.
 */
public class Total implements Parcelable {

    @SerializedName("comments")
    @Expose
    private Integer comments;
    @SerializedName("votes")
    @Expose
    private Votes votes;

    public Integer getComments() {
        return comments;
    }

    public Votes getVotes() {
        return votes;
    }

    protected Total(Parcel in) {
        comments = in.readByte() == 0x00 ? null : in.readInt();
        votes = (Votes) in.readValue(Votes.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (comments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(comments);
        }
        dest.writeValue(votes);
    }

    public static final Parcelable.Creator<Total> CREATOR = new Parcelable.Creator<Total>() {
        @Override
        public Total createFromParcel(Parcel in) {
            return new Total(in);
        }

        @Override
        public Total[] newArray(int size) {
            return new Total[size];
        }
    };
}
