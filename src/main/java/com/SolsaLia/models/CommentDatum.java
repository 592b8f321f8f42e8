package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One comment: its author, text and creation time as sent.
 */
public class CommentDatum implements Parcelable {

    @SerializedName("user")
    @Expose
    private User user;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public CommentDatum() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    protected CommentDatum(Parcel in) {
        user = (User) in.readValue(User.class.getClassLoader());
        body = in.readString();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(user);
        dest.writeString(body);
        dest.writeString(createdAt);
    }

    public static final Parcelable.Creator<CommentDatum> CREATOR = new Parcelable.Creator<CommentDatum>() {
        @Override
        public CommentDatum createFromParcel(Parcel in) {
            return new CommentDatum(in);
        }

        @Override
        public CommentDatum[] newArray(int size) {
            return new CommentDatum[size];
        }
    };
}
