package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

/**
 * A Play in-app token package: its SKU, the number of tokens and the price.
 */
public class InAppProduct extends BaseGsonEntity {

	String sku;
	int count;
	float price;

	public String getSku() {
		return sku;
	}

	public int getCount() {
		return count;
	}

	public float getPrice() {
		return price;
	}
}
