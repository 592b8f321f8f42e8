/*
 * Holds a free-call allowance from JSON and lets it travel through an Android Parcel. Its three
 * counters are nullable Integers, each written after a presence byte, and the first-call time is
 * an untyped value passed through writeValue. The Parcel constructor must read in the same order
 * writeToParcel writes: firstCallAt, total, allowed, available.
 */
package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FreeCalls implements Parcelable
{

    /**
     * Typed Object, so its runtime type follows the JSON value, and it must be a type
     * Parcel.writeValue can store for parceling to work.
     */
    @SerializedName("first_call_at")
    @Expose
    private Object firstCallAt;

    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("allowed")
    @Expose
    private Integer allowed;

    @SerializedName("available")
    @Expose
    private Integer available;

    public Object getFirstCallAt() {
        return firstCallAt;
    }

    public void setFirstCallAt(Object firstCallAt) {
        this.firstCallAt = firstCallAt;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getAllowed() {
        return allowed;
    }

    public void setAllowed(Integer allowed) {
        this.allowed = allowed;
    }

    public Integer getAvailable() {
        return available;
    }

    /**
     * Sets available, even though the parameter is named allowed.
     */
    public void setAvailable(Integer allowed) {
        this.available = allowed;
    }

    protected FreeCalls(Parcel in) {
        // Reads back whatever writeValue stored for firstCallAt, null included.
        firstCallAt = in.readValue(Object.class.getClassLoader());
        // Each counter is preceded by a flag byte: 0 means null with no int following, and 1 means
        // an int follows. For example, total 3 is stored as 1 then 3, and a null total as 0 alone.
        if (in.readByte() == 0) {
            total = null;
        } else {
            total = in.readInt();
        }
        if (in.readByte() == 0) {
            allowed = null;
        } else {
            allowed = in.readInt();
        }
        if (in.readByte() == 0) {
            available = null;
        } else {
            available = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(firstCallAt);
        // Each null check must match a flag read in the constructor, in the same order, or the
        // later counters are misread.
        if (total == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(total);
        }
        if (allowed == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(allowed);
        }
        if (available == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(available);
        }
    }

    public static final Creator<FreeCalls> CREATOR = new Creator<FreeCalls>() {
        @Override
        public FreeCalls createFromParcel(Parcel in) {
            return new FreeCalls(in);
        }

        @Override
        public FreeCalls[] newArray(int size) {
            return new FreeCalls[size];
        }
    };
}
