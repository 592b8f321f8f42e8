/*
 * Bundles a TokenObject with a SessionObject, each stored and returned as is with no checks or
 * derived values.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

public class UserObject extends BaseGsonEntity {

	TokenObject tokens;
	SessionObject session;
	
	public TokenObject getTokens() {
		return tokens;
	}

	public void setTokens(TokenObject tokens) {
		this.tokens = tokens;
	}

	public SessionObject getSession() {
		return session;
	}

	public void setSession(SessionObject session) {
		this.session = session;
	}
}
