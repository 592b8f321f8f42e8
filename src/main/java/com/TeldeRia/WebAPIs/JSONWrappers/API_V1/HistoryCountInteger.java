/*
 * Parses a plain-text response into an int count, trimming whitespace first and throwing
 * NumberFormatException on non-numeric text.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

public class HistoryCountInteger {

	private String apiResult;
	private int historyCount;

	public HistoryCountInteger(String apiResult) throws NumberFormatException {
		this.apiResult = apiResult;
		this.historyCount = Integer.parseInt(apiResult.trim());
	}

	public int getHistoryCount() {
		return historyCount;
	}
}
