package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nested in pranks; nothing reads its content, so it has no fields and writes nothing.
 */
public class Characters implements Parcelable {

    protected Characters(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
