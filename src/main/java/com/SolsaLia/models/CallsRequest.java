/*
 * Carries a call request that Gson can read or write as JSON and that Android can pass between
 * components as a Parcel. writeToParcel and the Parcel constructor must visit the same nine fields
 * in the same order with the same encodings, because Parcel data carries no field names. Nullable
 * numbers get a leading presence byte, and the Boolean uses a three-state byte so that null
 * survives the round trip. CREATOR is how the framework rebuilds instances from a Parcel.
 */
package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CallsRequest implements Parcelable
{

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    @SerializedName("prank")
    @Expose
    private PranksDatum prank;

    @SerializedName("caller_id")
    @Expose
    private String callerId;

    @SerializedName("anonymous")
    @Expose
    private Boolean anonymous;

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("jwt")
    @Expose
    private String jwt;

    @SerializedName("user")
    @Expose
    private User user;

    @SerializedName("record")
    @Expose
    private Integer record;

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Writes the phoneNumber field read by getPhoneNumber; Gson fills the field directly and does
     * not use this method.
     */
    public void setPhoneNumberId(String phoneNumberId) {
        this.phoneNumber = phoneNumberId;
    }

    public PranksDatum getPrank() {
        return prank;
    }

    public void setPrank(PranksDatum prank) {
        this.prank = prank;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Integer getRecord() {
        return record;
    }

    public void setRecord(Integer record) {
        this.record = record;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later read onto the wrong bytes.
     */
    protected CallsRequest(Parcel in) {
        callerId = in.readString();
        phoneNumber = in.readString();
        // readValue returns what writeValue stored, and the class loader lets Parcel resolve the
        // PranksDatum class when it rebuilds the object.
        prank = (PranksDatum) in.readValue(PranksDatum.class.getClassLoader());
        createdAt = in.readString();
        // A 0 flag byte means id was null and no int follows; any other value means an int comes
        // next. For example, id 42 is written as byte 1 followed by int 42.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        user = (User) in.readValue(User.class.getClassLoader());
        if (in.readByte() == 0) {
            record = null;
        } else {
            record = in.readInt();
        }
        byte anonymousVal = in.readByte();
        // Decodes the three-state byte: 0x02 gives null, 0x00 gives false, and any other value
        // gives true, so a stored 0x01 reads back as true.
        anonymous = anonymousVal == 0x02 ? null : anonymousVal != 0x00;
        jwt = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callerId);
        dest.writeString(phoneNumber);
        dest.writeValue(prank);
        dest.writeString(createdAt);
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeValue(user);
        if (record == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(record);
        }
        // A plain writeByte cannot hold null, so 0x02 marks null, kept apart from 0x00 for false
        // and 0x01 for true.
        if (anonymous == null) {
            dest.writeByte((byte) 0x02);
        } else {
            dest.writeByte((byte) (anonymous ? 0x01 : 0x00));
        }
        dest.writeString(jwt);
    }

    /**
     * The Parcelable contract requires this public static field; createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<CallsRequest> CREATOR = new Parcelable.Creator<CallsRequest>() {
        @Override
        public CallsRequest createFromParcel(Parcel in) {
            return new CallsRequest(in);
        }

        @Override
        public CallsRequest[] newArray(int size) {
            return new CallsRequest[size];
        }
    };

}
