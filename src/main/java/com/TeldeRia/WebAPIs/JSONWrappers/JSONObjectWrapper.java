package com.TeldeRia.WebAPIs.JSONWrappers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a parsed JSONObject with its source text. The constructors never call pullValues, so each
 * subclass calls it after super.
 */
public class JSONObjectWrapper {

	protected String jsonS;
	protected JSONObject jsonO;

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public JSONObjectWrapper(String jsonS) throws JSONException {
		this.jsonS = jsonS;
		this.jsonO = new JSONObject(jsonS);
	}

	public JSONObjectWrapper(JSONObject jsonO) {
		this.jsonS = jsonO.toString();
		this.jsonO = jsonO;
	}

	protected void pullValues() throws JSONException {
		// pull out the values you need from the JSONObject here
	}

	// just spit out the JSONObject as a string when calling toString
	@Override
	public String toString() {
		// Returns the stored text, not a fresh serialization of jsonO.
		return jsonS;
	}
}
