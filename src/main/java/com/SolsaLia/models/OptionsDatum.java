package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One choice for a phrase. The id is a primitive int, so callers that compare it with == against
 * an Integer compare values.
 */
public class OptionsDatum implements Parcelable {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * "default" is a Java keyword, hence the underscore; the accessor is isDefault.
     */
    @SerializedName("default")
    @Expose
    private boolean _default;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDefault() {
        return _default;
    }

    protected OptionsDatum(Parcel in) {
        id = in.readInt();
        title = in.readString();
        _default = in.readByte() != 0x00;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeByte((byte) (_default ? 0x01 : 0x00));
    }

    public static final Parcelable.Creator<OptionsDatum> CREATOR = new Parcelable.Creator<OptionsDatum>() {
        @Override
        public OptionsDatum createFromParcel(Parcel in) {
            return new OptionsDatum(in);
        }

        @Override
        public OptionsDatum[] newArray(int size) {
            return new OptionsDatum[size];
        }
    };
}
