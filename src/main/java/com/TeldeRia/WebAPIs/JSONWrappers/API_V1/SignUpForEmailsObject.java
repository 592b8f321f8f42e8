/*
 * Parses a JSON response into an object without extracting any fields, so the only check is that
 * the text is a JSON object.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import com.TeldeRia.WebAPIs.JSONWrappers.JSONObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpForEmailsObject extends JSONObjectWrapper {
	
	public SignUpForEmailsObject(JSONObject jsonO) throws JSONException {
		super(jsonO);
		pullValues();
	}

	public SignUpForEmailsObject(String jsonS) throws JSONException {
		super(jsonS);
		pullValues();
	}

	@Override
	protected void pullValues() throws JSONException {
		// The base pullValues body is empty, so this call does nothing.
		super.pullValues();
	}
}
