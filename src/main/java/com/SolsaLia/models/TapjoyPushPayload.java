/*
 * Maps a push payload whose only JSON key, "deeplink", Gson stores as a String; it stays null when
 * the key is absent.
 */
package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TapjoyPushPayload {

    @SerializedName("deeplink")
    @Expose
    private String deeplink;

    /**
     * 
     * @return
     *     The deeplink
     */
    public String getDeeplink() {
        return deeplink;
    }

    /**
     * 
     * @param deeplink
     *     The deeplink
     */
    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

}
