package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

/**
 * A user's tokens. type is a TokenType name; reset_timestamp starts the free-token countdown,
 * and callers ignore a negative one.
 */
public class TokenObject extends BaseGsonEntity {

	String type;
	int count;
	long reset_timestamp;

	public String getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public long getReset_timestamp() {
		return reset_timestamp;
	}

	public enum TokenType {
		free, premium
	}
}
