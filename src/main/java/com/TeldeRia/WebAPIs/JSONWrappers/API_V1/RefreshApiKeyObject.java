/*
 * Reads a JSON response that carries either an "error" string or an "api_key", parsing it during
 * construction.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import com.TeldeRia.WebAPIs.JSONWrappers.JSONObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshApiKeyObject extends JSONObjectWrapper {

	private String error;
	private String api_key;
	
	public RefreshApiKeyObject(String jsonS) throws JSONException {
		super(jsonS);
		pullValues();
	}

	public RefreshApiKeyObject(JSONObject jsonO) throws JSONException {
		super(jsonO);
		pullValues();
	}

	@Override
	protected void pullValues() throws JSONException {
		// Exactly one of error and api_key gets set. If the body has neither key,
		// getString("api_key") throws JSONException out of the constructor.
		if (jsonO.has("error"))	{
			error = jsonO.getString("error");
		} else {
			api_key = jsonO.getString("api_key");
		}
	}

	public String getError() {
		return error;
	}

	public String getApi_key() {
		return api_key;
	}
}
