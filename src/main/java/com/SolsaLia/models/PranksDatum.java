/*
 * Holds one prank record that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and lets Android pass it between components as a Parcelable. writeToParcel flattens
 * the fields into a fixed byte sequence, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order, so the two methods form one format that must change together.
 * Nullable Integers travel as a presence byte plus an int, the video flag as a three-valued byte,
 * and nested objects through writeValue/readValue.
 */
package com.SolsaLia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PranksDatum implements Parcelable {

    /**
     * Integer rather than int, so a missing or null "id" stays null; writeToParcel keeps that null
     * through its presence byte.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("uri_name")
    @Expose
    private String uriName;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("voted")
    @Expose
    private Integer voted;
    @SerializedName("language")
    @Expose
    private String language;
    @SerializedName("ratings")
    @Expose
    private Integer ratings;
    @SerializedName("images")
    @Expose
    private PrankImages images;
    @SerializedName("audio")
    @Expose
    private String audio;
    @SerializedName("sent")
    @Expose
    private Integer sent;
    @SerializedName("total")
    @Expose
    private Total total;
    @SerializedName("comments")
    @Expose
    private Comments comments;
    @SerializedName("relations")
    @Expose
    private Relations relations;
    /**
     * Primitive flag: JSON without "enabled" leaves it false, and it is parceled as a single 0/1
     * byte with no null case.
     */
    @SerializedName("enabled")
    @Expose
    private boolean enabled;
    @SerializedName("new")
    @Expose
    private boolean _new;
    @SerializedName("custom")
    @Expose
    private boolean custom;
    /**
     * Boxed Boolean, unlike the three primitive flags above, so it has three states (true, false,
     * absent), and the parcel code keeps all three as bytes 1, 0 and 2.
     */
    @SerializedName("video")
    @Expose
    private Boolean video;
    @SerializedName("characters")
    @Expose
    private Characters characters;

    @SerializedName("custom_cost")
    @Expose
    private Integer customCost;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The uriName
     */
    public String getUriName() {
        return uriName;
    }

    /**
     * @param uriName The uri_name
     */
    public void setUriName(String uriName) {
        this.uriName = uriName;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The voted
     */
    public Integer getVoted() {
        return voted;
    }

    /**
     * @param voted The voted
     */
    public void setVoted(Integer voted) {
        this.voted = voted;
    }

    /**
     * @return The language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language The language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return The ratings
     */
    public Integer getRatings() {
        return ratings;
    }

    /**
     * @param ratings The ratings
     */
    public void setRatings(Integer ratings) {
        this.ratings = ratings;
    }

    /**
     * @return The images
     */
    public PrankImages getPrankImages() {
        return images;
    }

    /**
     * @param images The images
     */
    public void setPrankImages(PrankImages images) {
        this.images = images;
    }

    /**
     * @return The audio
     */
    public String getAudio() {
        return audio;
    }

    /**
     * @param audio The audio
     */
    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * @return The sent
     */
    public Integer getSent() {
        return sent;
    }

    /**
     * @param sent The sent
     */
    public void setSent(Integer sent) {
        this.sent = sent;
    }

    /**
     * @return The total
     */
    public Total getTotal() {
        return total;
    }

    /**
     * @param total The total
     */
    public void setTotal(Total total) {
        this.total = total;
    }

    /**
     * @return The comments
     */
    public Comments getComments() {
        return comments;
    }

    /**
     * @param comments The comments
     */
    public void setComments(Comments comments) {
        this.comments = comments;
    }

    /**
     * @return The relations
     */
    public Relations getRelations() {
        return relations;
    }

    /**
     * @param relations The relations
     */
    public void setRelations(Relations relations) {
        this.relations = relations;
    }

    /**
     * @return The enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled The enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return The _new
     */
    public boolean isNew() {
        return _new;
    }

    /**
     * @param _new The new
     */
    public void setNew(boolean _new) {
        this._new = _new;
    }

    /**
     * @return The custom
     */
    public boolean isCustomizable() {
        // Reads the field bound to the JSON key "custom"; the accessor names differ from the key.
        return custom;
    }

    /**
     * @param custom The custom
     */
    public void setCustomizable(boolean custom) {
        this.custom = custom;
    }

    /**
     * @return The video
     */
    public Boolean getVideo() {
        return video;
    }

    /**
     * @param video The video
     */
    public void setVideo(Boolean video) {
        this.video = video;
    }

    /**
     * @return The characters
     */
    public Characters getCharacters() {
        return characters;
    }

    /**
     * @param characters The characters
     */
    public void setCharacters(Characters characters) {
        this.characters = characters;
    }

    /**
     * @return The customCost
     */
    public Integer getCustomCost() {
        return customCost;
    }

    /**
     * @param customCost The custom_cost
     */
    public void setCustomCost(Integer customCost) {
        this.customCost = customCost;
    }


    /**
     * Rebuilds an instance from a Parcel written by writeToParcel, field by field in the same
     * order; reading one field out of turn would shift every later read onto the wrong bytes. For
     * id = 7 the stream holds 0x01 then 7, while for id = null it holds only 0x00 and no int is
     * read.
     */
    protected PranksDatum(Parcel in) {
        id = in.readByte() == 0x00 ? null : in.readInt();
        uriName = in.readString();
        name = in.readString();
        description = in.readString();
        voted = in.readByte() == 0x00 ? null : in.readInt();
        language = in.readString();
        ratings = in.readByte() == 0x00 ? null : in.readInt();
        // readValue uses the supplied class loader to recreate the nested object written by
        // writeValue, and the cast restores the field type.
        images = (PrankImages) in.readValue(Total.class.getClassLoader());
        audio = in.readString();
        sent = in.readByte() == 0x00 ? null : in.readInt();
        total = (Total) in.readValue(Total.class.getClassLoader());
        comments = (Comments) in.readValue(Comments.class.getClassLoader());
        relations = (Relations) in.readValue(Relations.class.getClassLoader());
        // Any non-zero byte counts as true, matching the 0x01/0x00 written for these three
        // primitives.
        enabled = in.readByte() != 0x00;
        _new = in.readByte() != 0x00;
        custom = in.readByte() != 0x00;
        byte videoVal = in.readByte();
        // Decodes the three-state byte: 0x02 gives null, 0x01 gives true, 0x00 gives false.
        video = videoVal == 0x02 ? null : videoVal != 0x00;
        characters = (Characters) in.readValue(Characters.class.getClassLoader());
        customCost = in.readByte() == 0x00 ? null : in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0, reporting no special contents such as file descriptors.
        return 0;
    }

    /**
     * Writes the format read by the Parcel constructor; a new field must go at the same position
     * in both. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt cannot take a null Integer, so null is sent as 0x00 alone and a value as 0x01
        // followed by the int.
        if (id == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(id);
        }
        // writeString accepts null and readString returns it, so the String fields need no
        // presence byte.
        dest.writeString(uriName);
        dest.writeString(name);
        dest.writeString(description);
        if (voted == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(voted);
        }
        dest.writeString(language);
        if (ratings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(ratings);
        }
        // writeValue writes a type tag or a null marker before each nested object, which readValue
        // in the constructor uses to rebuild it.
        dest.writeValue(images);
        dest.writeString(audio);
        if (sent == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(sent);
        }
        dest.writeValue(total);
        dest.writeValue(comments);
        dest.writeValue(relations);
        dest.writeByte((byte) (enabled ? 0x01 : 0x00));
        dest.writeByte((byte) (_new ? 0x01 : 0x00));
        dest.writeByte((byte) (custom ? 0x01 : 0x00));
        // A null video becomes 0x02 so the reader can tell it apart from false (0x00) and true
        // (0x01).
        if (video == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (video ? 0x01 : 0x00));
        }
        dest.writeValue(characters);
        if (customCost == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(customCost);
        }
    }

    /**
     * Android reads instances back through this static field named CREATOR; createFromParcel
     * delegates to the Parcel constructor and newArray supplies typed arrays when a Parcel holds
     * several.
     */
    public static final Parcelable.Creator<PranksDatum> CREATOR = new Parcelable.Creator<PranksDatum>() {
        @Override
        public PranksDatum createFromParcel(Parcel in) {
            return new PranksDatum(in);
        }

        @Override
        public PranksDatum[] newArray(int size) {
            return new PranksDatum[size];
        }
    };
}
