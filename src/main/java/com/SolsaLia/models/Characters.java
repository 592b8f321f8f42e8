package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "characters" of a prank: the voices whose phrases can be customized.
 */
public class Characters implements Parcelable {

    @SerializedName("data")
    @Expose
    private List<CharactersDatum> data = new ArrayList<>();

    public List<CharactersDatum> getData() {
        return data;
    }

    protected Characters(Parcel in) {
        in.readList(data, CharactersDatum.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
    }

    public static final Parcelable.Creator<Characters> CREATOR = new Parcelable.Creator<Characters>() {
        @Override
        public Characters createFromParcel(Parcel in) {
            return new Characters(in);
        }

        @Override
        public Characters[] newArray(int size) {
            return new Characters[size];
        }
    };
}
