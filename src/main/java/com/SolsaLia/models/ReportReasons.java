/*
 * Maps a JSON object whose "reaction" and "call_history" arrays Gson turns into two lists of
 * report entries, exposed through plain getters and setters.
 */
package com.SolsaLia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReportReasons {

    /**
     * Starts as an empty list, so when the key is absent the getter returns an empty list rather
     * than null; an explicit JSON null or a null passed to the setter does replace it.
     */
    @SerializedName("reaction")
    @Expose
    private List<ReportReaction> reportReaction = new ArrayList<ReportReaction>();
    @SerializedName("call_history")
    @Expose
    private List<ReportCallHistory> reportCallHistory = new ArrayList<ReportCallHistory>();

    /**
     *
     * @return
     * The reportReaction
     */
    public List<ReportReaction> getReportReaction() {
        return reportReaction;
    }

    /**
     *
     * @param reportReaction
     * The report_reaction
     */
    public void setReportReaction(List<ReportReaction> reportReaction) {
        this.reportReaction = reportReaction;
    }

    /**
     *
     * @return
     * The reportCallHistory
     */
    public List<ReportCallHistory> getReportCallHistory() {
        return reportCallHistory;
    }

    /**
     *
     * @param reportCallHistory
     * The report_call_history
     */
    public void setReportCallHistory(List<ReportCallHistory> reportCallHistory) {
        this.reportCallHistory = reportCallHistory;
    }
}
