package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The "options" of a PrankCharacterPhrasesDatum.
 */
public class Options implements Parcelable {

    @SerializedName("data")
    @Expose
    private List<OptionsDatum> data = new ArrayList<>();

    public List<OptionsDatum> getData() {
        return data;
    }

    protected Options(Parcel in) {
        in.readList(data, OptionsDatum.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
    }

    public static final Parcelable.Creator<Options> CREATOR = new Parcelable.Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel in) {
            return new Options(in);
        }

        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };
}
