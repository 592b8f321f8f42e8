/*
 * Wraps the JSON data array of character phrases so Gson can deserialize it into a typed list.
 */
package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrankCharacterPhrases {

    /**
     * Null, not empty, when the response has no data key.
     */
    @SerializedName("data")
    @Expose
    private List<PrankCharacterPhrasesDatum> data = null;

    public List<PrankCharacterPhrasesDatum> getData() {
        return data;
    }

    public void setData(List<PrankCharacterPhrasesDatum> data) {
        this.data = data;
    }


}
