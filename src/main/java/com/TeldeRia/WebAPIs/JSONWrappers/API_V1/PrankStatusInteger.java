/*
 * Parses a plain-text response into an int status, trimming whitespace and throwing
 * NumberFormatException on non-numeric text.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

public class PrankStatusInteger {

	private String apiResult;
	private int prankStatus;

	public PrankStatusInteger(String apiResult) throws NumberFormatException {
		this.apiResult = apiResult;
		this.prankStatus = Integer.parseInt(apiResult.trim());
	}

	public int getPrankStatus() {
		return prankStatus;
	}
}
