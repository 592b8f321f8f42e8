/*
 * Wraps a calls response from Gson: meta data, an optional single call, and a list of calls. The
 * same CallsDatum type serves both the single and the list form.
 */
package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Calls {

    @SerializedName("meta")
    @Expose
    private Meta meta;

    @SerializedName("call")
    @Expose
    private CallsDatum call;

    /**
     * Starts empty, so a response without a data key yields an empty list when Gson runs the
     * no-arg constructor, but an explicit JSON null replaces it with null.
     */
    @SerializedName("data")
    @Expose
    private List<CallsDatum> data = new ArrayList<>();

    public CallsDatum getCall() {
        return call;
    }

    public void setCall(CallsDatum call) {
        this.call = call;
    }

    public List<CallsDatum> getData() {
        return data;
    }

    /**
     * Replaces the list reference itself, so later changes to the caller's list show through
     * getData.
     */
    public void setData(List<CallsDatum> call) {
        this.data = call;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }


}
