package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

/**
 * One entry of the user's call history. Field names double as the JSON keys Gson reads.
 */
public class HistoryObject extends BaseGsonEntity {

	String prankcall_id;
	String shortname;
	String title;
	/**
	 * "yyyy-MM-dd HH:mm:ss", local time.
	 */
	String date;
	String link;
	String sound_file;
	String prank_id;

	public String getPrankcall_id() {
		return prankcall_id;
	}

	public String getShortname() {
		return shortname;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getLink() {
		return link;
	}

	public String getSound_file() {
		return sound_file;
	}

	public String getPrank_id() {
		return prank_id;
	}
}
