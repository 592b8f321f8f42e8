package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

/**
 * A captcha: its session id, sent back with the answer, and the URL of its image.
 */
public class GetCaptchaObject extends BaseGsonEntity {

	String sid;
	String url;

	public String getSid() {
		return sid;
	}

	public String getUrl() {
		return url;
	}
}
