package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nested in pranks and reactions; nothing reads its content, so it has no fields and writes nothing.
 */
public class Relations implements Parcelable {

    protected Relations(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Relations> CREATOR = new Parcelable.Creator<Relations>() {
        @Override
        public Relations createFromParcel(Parcel in) {
            return new Relations(in);
        }

        @Override
        public Relations[] newArray(int size) {
            return new Relations[size];
        }
    };
}
