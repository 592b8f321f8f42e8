/*
 * Carries the outcome of a login exchange as three parts: an ErrorObject with a type and message,
 * a SessionObject and a PersonObject. Each is stored and returned as is, and nothing links them,
 * so any of the three stays null when it is not set.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

public class LoginObject extends BaseGsonEntity {
	/**
	 * Named error type strings; ErrorObject.type is a free String and is not checked against them
	 * here.
	 */
	public static final String ERROR_TYPE_INVALIDTOKENID = "InvalidLogin";
	public static final String ERROR_TYPE_INVALIDCAPTCHA = "InvalidCaptcha";
	ErrorObject error;
	SessionObject session;
	PersonObject person;

	public ErrorObject getError() {
		return error;
	}

	public void setError(ErrorObject error) {
		this.error = error;
	}

	public SessionObject getSession() {
		return session;
	}

	public void setSession(SessionObject session) {
		this.session = session;
	}

	public PersonObject getPerson() {
		return person;
	}

	public void setPerson(PersonObject person) {
		this.person = person;
	}

	public class ErrorObject { 
		String type;
		String message;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
