package com.TeldeRia.WebAPIs.JSONWrappers;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds a parsed JSONArray together with the exact text it came from. Subclasses read their fields
 * in pullValues, which they must call themselves after super.
 */
public class JSONArrayWrapper {

	protected String jsonS;
	protected JSONArray jsonA;

	/**
	 * Throws JSONException when the text is not a JSON array.
	 */
	public JSONArrayWrapper(String jsonS) throws JSONException {
		this.jsonS = jsonS;
		this.jsonA = new JSONArray(jsonS);
	}

	public JSONArrayWrapper(JSONArray jsonA) {
		this.jsonS = jsonA.toString();
		this.jsonA = jsonA;
	}

	protected void pullValues() throws JSONException {
		// pull out the values you need from the JSONArray here
	}

	// just spit out the JSONArray as a string when calling toString
	@Override
	public String toString() {
		// Returns the stored text, not a fresh serialization of jsonA, so later edits to jsonA do
		// not show here.
		return jsonS;
	}
}
