package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A paged list of reactions (GET /v1/reactions, and a user's reactions in a profile).
 */
public class Reactions implements Parcelable {

    @SerializedName("meta")
    @Expose
    private Meta meta;
    @SerializedName("data")
    @Expose
    private List<ReactionDatum> data;

    public Meta getMeta() {
        return meta;
    }

    public List<ReactionDatum> getData() {
        return data;
    }

    protected Reactions(Parcel in) {
        meta = (Meta) in.readValue(Meta.class.getClassLoader());
        data = new Gson().fromJson(in.readString(), new TypeToken<List<ReactionDatum>>(){}.getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(meta);
        // ReactionDatum is not Parcelable, so the list travels as its JSON form.
        dest.writeString(data == null ? null : new Gson().toJson(data));
    }

    public static final Parcelable.Creator<Reactions> CREATOR = new Parcelable.Creator<Reactions>() {
        @Override
        public Reactions createFromParcel(Parcel in) {
            return new Reactions(in);
        }

        @Override
        public Reactions[] newArray(int size) {
            return new Reactions[size];
        }
    };
}
