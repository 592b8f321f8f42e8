/*
 * Gson-mapped server status: an int status code, a general message and a special message with its
 * time, and three last-update markers for call cost, caller id and prank data. All values except
 * the status are kept as raw strings, and the inherited toString prints the object as JSON.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

public class ServerStatusObject extends BaseGsonEntity {

	/**
	 * A primitive, so a payload without a serverstatus key leaves it at 0.
	 */
	int serverstatus;
	String message;
	String special_message;
	/**
	 * The last-update values are stored as the server sent them, with no parsing or conversion.
	 */
	String callcost_last_update;
	String callerid_last_update;
	String prank_last_update;
	String special_message_time;
	
	public int getServerstatus() {
		return serverstatus;
	}
	public void setServerstatus(int serverstatus) {
		this.serverstatus = serverstatus;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getSpecial_message() {
		return special_message;
	}
	public void setSpecial_message(String special_message) {
		this.special_message = special_message;
	}
	public String getCallcost_last_update() {
		return callcost_last_update;
	}
	public void setCallcost_last_update(String callcost_last_update) {
		this.callcost_last_update = callcost_last_update;
	}
	public String getPrank_last_update() {
		return prank_last_update;
	}
	public void setPrank_last_update(String prank_last_update) {
		this.prank_last_update = prank_last_update;
	}
	public String getSpecial_message_time() {
		return special_message_time;
	}
	public void setSpecial_message_time(String special_message_time) {
		this.special_message_time = special_message_time;
	}
	public String getCallerid_last_update() {
		return callerid_last_update;
	}
	public void setCallerid_last_update(String callerid_last_update) {
		this.callerid_last_update = callerid_last_update;
	}
}
