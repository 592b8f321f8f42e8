package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

/**
 * A login session. token is the API key; type is a SessionType name.
 */
public class SessionObject extends BaseGsonEntity {

	String type;
	String token;
	String person_id;

	public String getType() {
		return type;
	}

	public String getToken() {
		return token;
	}

	public String getPerson_id() {
		return person_id;
	}

	public enum SessionType {
		facebook
	}
}
