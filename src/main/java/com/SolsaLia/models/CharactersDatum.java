package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One character of a prank; its id selects the phrases to customize and goes with the call.
 */
public class CharactersDatum implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;

    public int getId() {
        return id;
    }

    protected CharactersDatum(Parcel in) {
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<CharactersDatum> CREATOR = new Parcelable.Creator<CharactersDatum>() {
        @Override
        public CharactersDatum createFromParcel(Parcel in) {
            return new CharactersDatum(in);
        }

        @Override
        public CharactersDatum[] newArray(int size) {
            return new CharactersDatum[size];
        }
    };
}
