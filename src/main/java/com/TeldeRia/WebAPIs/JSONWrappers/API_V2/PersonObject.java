/*
 * Pairs a TokenObject with a token id string, both plain fields with accessors and no checks.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

public class PersonObject extends BaseGsonEntity {

	TokenObject tokens;
	String token_id;
	
	public TokenObject getTokens() {
		return tokens;
	}

	public void setTokens(TokenObject tokens) {
		this.tokens = tokens;
	}

	public String getToken_id() {
		return token_id;
	}

	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
}
