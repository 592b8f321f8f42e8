/*
 * Wraps a JSON response and extracts only its optional "error" string as soon as it is
 * constructed. When the key is absent, getError returns null.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import com.TeldeRia.WebAPIs.JSONWrappers.JSONObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferwallRegistrationObject extends JSONObjectWrapper {

	private String error;
	
	public OfferwallRegistrationObject(JSONObject jsonO) throws JSONException {
		super(jsonO);
		// pullValues runs after super so that jsonO is already assigned. A String that is not a
		// JSON object makes the super call throw JSONException.
		pullValues();
	}

	public OfferwallRegistrationObject(String jsonS) throws JSONException {
		super(jsonS);
		pullValues();
	}

	@Override
	protected void pullValues() throws JSONException {
		if (jsonO.has("error")) {
			error = jsonO.getString("error");
		}
	}
	
	public String getError() {
		return error;
	}
}
