package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Votes of a Total: up and down as shown in percent, all_up and all_down as raw counts.
 */
public class Votes implements Parcelable {

    @SerializedName("up")
    @Expose
    private Integer up;
    @SerializedName("down")
    @Expose
    private Integer down;
    @SerializedName("all_up")
    @Expose
    private Integer allUp;
    @SerializedName("all_down")
    @Expose
    private Integer allDown;

    public Integer getUp() {
        return up;
    }

    public Integer getDown() {
        return down;
    }

    public Integer getAllUp() {
        return allUp;
    }

    public Integer getAllDown() {
        return allDown;
    }

    protected Votes(Parcel in) {
        up = in.readByte() == 0x00 ? null : in.readInt();
        down = in.readByte() == 0x00 ? null : in.readInt();
        allUp = in.readByte() == 0x00 ? null : in.readInt();
        allDown = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeInteger(dest, up);
        writeInteger(dest, down);
        writeInteger(dest, allUp);
        writeInteger(dest, allDown);
    }

    /**
     * Byte 0 marks null; byte 1 is followed by the int.
     */
    private static void writeInteger(Parcel dest, Integer value) {
        if (value == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(value);
        }
    }

    public static final Parcelable.Creator<Votes> CREATOR = new Parcelable.Creator<Votes>() {
        @Override
        public Votes createFromParcel(Parcel in) {
            return new Votes(in);
        }

        @Override
        public Votes[] newArray(int size) {
            return new Votes[size];
        }
    };
}
