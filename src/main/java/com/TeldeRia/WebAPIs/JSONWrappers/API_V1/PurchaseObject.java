package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

/**
 * One past purchase. Field names double as the JSON keys Gson reads; time is not sent but split
 * off date by fetchTime. All values are strings, as the list shows them as they are.
 */
public class PurchaseObject extends BaseGsonEntity {

	/**
	 * "yyyy-MM-dd HH:mm:ss" as sent; after fetchTime only the date part.
	 */
	String date;
	String time;
	String tokens;
	String amount;

	/**
	 * Splits date at its first space into the date and the time of day, so "2015-03-01 14:05:00"
	 * gives date "2015-03-01" and time "14:05:00". A date without a space is left as it is.
	 */
	public void fetchTime() {
		int space = date.indexOf(' ');
		if (space >= 0) {
			time = date.substring(space + 1).trim();
			date = date.substring(0, space);
		}
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getTokens() {
		return tokens;
	}

	public String getAmount() {
		return amount;
	}
}
