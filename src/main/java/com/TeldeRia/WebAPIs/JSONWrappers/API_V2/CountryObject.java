package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

/**
 * One country of the country list. position is the top row of its flag in the flags sprite.
 */
public class CountryObject extends BaseGsonEntity {

	public int position;
	public int code;
	public int cost;
	public String name;
	public String abbreviation;
}
