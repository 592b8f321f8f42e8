package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A customizable phrase of a prank character: prefix, then the chosen option (or the placeholder
 * while none is chosen), then suffix.
 */
public class PrankCharacterPhrasesDatum implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("prefix")
    @Expose
    private String prefix;
    @SerializedName("suffix")
    @Expose
    private String suffix;
    @SerializedName("placeholder")
    @Expose
    private String placeholder;
    @SerializedName("options")
    @Expose
    private Options options;

    public Integer getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public Options getOptions() {
        return options;
    }

    protected PrankCharacterPhrasesDatum(Parcel in) {
        id = in.readByte() == 0x00 ? null : in.readInt();
        prefix = in.readString();
        suffix = in.readString();
        placeholder = in.readString();
        options = (Options) in.readValue(Options.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        dest.writeString(prefix);
        dest.writeString(suffix);
        dest.writeString(placeholder);
        dest.writeValue(options);
    }

    public static final Parcelable.Creator<PrankCharacterPhrasesDatum> CREATOR = new Parcelable.Creator<PrankCharacterPhrasesDatum>() {
        @Override
        public PrankCharacterPhrasesDatum createFromParcel(Parcel in) {
            return new PrankCharacterPhrasesDatum(in);
        }

        @Override
        public PrankCharacterPhrasesDatum[] newArray(int size) {
            return new PrankCharacterPhrasesDatum[size];
        }
    };
}
