/*
 * Combines two raw responses: a plain-text token count and a JSON body carrying reset_timestamp.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeTokensInteger {
    private String apiResult;
    private int freeTokens;
    private long resetTimestamp;

    public FreeTokensInteger(String freeTokensResult, String timestampResult) throws NumberFormatException {
        this.apiResult = freeTokensResult;
        // Trim allows padded input, so " 12\n" gives 12. Non-numeric text throws
        // NumberFormatException out of the constructor.
        this.freeTokens = Integer.parseInt(freeTokensResult.trim());
        try {
            // optLong yields 0 when the key is missing. Malformed JSON is caught and also gives 0,
            // so 0 covers both cases.
            resetTimestamp = (new JSONObject(timestampResult)).optLong("reset_timestamp", 0);
        } catch (JSONException e) {
            e.printStackTrace();
            resetTimestamp = 0;
        }
    }

    public long getResetTimestamp() {
        return resetTimestamp;
    }
        
    public int getFreeTokens() {
        return freeTokens;
    }
}
