/*
 * Holds the set of image strings for a prank, read from JSON by Gson and passed between Android
 * components as a Parcel. Six string fields are written and read in one fixed order: thumb,
 * square, squareTiny, full, fullTiny, fullMedium. Parcel strings carry no names, so both sides
 * must keep that order. A null string is preserved, since writeString accepts null and readString
 * returns it.
 */
package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrankImages implements Parcelable
{

    @SerializedName("thumb")
    @Expose
    private String thumb;

    @SerializedName("square")
    @Expose
    private String square;

    /**
     * The key contains a hyphen, which a Java identifier cannot hold, so the annotation maps it to
     * a camelCase field; the same applies to full-tiny and full-medium.
     */
    @SerializedName("square-tiny")
    @Expose
    private String squareTiny;

    @SerializedName("full")
    @Expose
    private String full;

    @SerializedName("full-tiny")
    @Expose
    private String fullTiny;

    @SerializedName("full-medium")
    @Expose
    private String fullMedium;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSquare() {
        return square;
    }

    public void setSquare(String square) {
        this.square = square;
    }

    public String getSquareTiny() {
        return squareTiny;
    }

    public void setSquareTiny(String squareTiny) {
        this.squareTiny = squareTiny;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getFullTiny() {
        return fullTiny;
    }

    public void setFullTiny(String fullTiny) {
        this.fullTiny = fullTiny;
    }

    public String getFullMedium() {
        return fullMedium;
    }

    public void setFullMedium(String fullMedium) {
        this.fullMedium = fullMedium;
    }

    /**
     * Reads the six strings in the order writeToParcel wrote them; swapping any two would silently
     * exchange those values.
     */
    protected PrankImages(Parcel in) {
        thumb = in.readString();
        square = in.readString();
        squareTiny = in.readString();
        full = in.readString();
        fullTiny = in.readString();
        fullMedium = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are parceled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order the same as the constructor's reads, since the Parcel holds only the
        // values in sequence.
        dest.writeString(thumb);
        dest.writeString(square);
        dest.writeString(squareTiny);
        dest.writeString(full);
        dest.writeString(fullTiny);
        dest.writeString(fullMedium);
    }

    /**
     * Required by Parcelable; createFromParcel rebuilds an instance through the protected
     * constructor, and newArray sizes typed arrays for the framework.
     */
    public static final Creator<PrankImages> CREATOR = new Creator<PrankImages>() {
        @Override
        public PrankImages createFromParcel(Parcel in) {
            return new PrankImages(in);
        }

        @Override
        public PrankImages[] newArray(int size) {
            return new PrankImages[size];
        }
    };
}
