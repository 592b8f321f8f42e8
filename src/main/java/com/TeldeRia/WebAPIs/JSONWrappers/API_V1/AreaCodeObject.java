/*
 * Gson-mapped record pairing an area code with its name and a number. The inherited toString
 * returns JSON.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

public class AreaCodeObject extends BaseGsonEntity{

	int area_code;
	
	public long getNumber() {
		return number;
	}

	public int getArea_code() {
		return area_code;
	}

	public String getArea_name() {
		return area_name;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setArea_code(int area_code) {
		this.area_code = area_code;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	String area_name;
	/**
	 * A long rather than an int, so ten-digit values such as 5551234567 fit; an int would overflow
	 * past 2147483647.
	 */
	long number;

}
