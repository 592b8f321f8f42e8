/*
 * Reads a JSON response that carries either an "error" string or a "success" string, parsing it
 * during construction.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import com.TeldeRia.WebAPIs.JSONWrappers.JSONObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRecordingObject extends JSONObjectWrapper{

	private String error;
	private String success;
	
	public SubmitRecordingObject(String jsonS) throws JSONException {
		super(jsonS);
		pullValues();
	}

	public SubmitRecordingObject(JSONObject jsonO) throws JSONException {
		super(jsonO);
		pullValues();
	}

	@Override
	protected void pullValues() throws JSONException {
		// Only one of error and success is set. A body with neither key makes getString("success")
		// throw JSONException from the constructor.
		if (jsonO.has("error")) {
			error = jsonO.getString("error");
		} else {
			success = jsonO.getString("success");
		}
	}
	
	public String getError() {
		return error;
	}

	public String getSuccess() {
		return success;
	}
}
