/*
 * Holds a country list response: an outer object with a flags image string and an image height,
 * wrapping a CountriesHolder that carries a kind string, an item count and the CountryObject list.
 * Every member is a plain field with a getter and setter, so nothing here is computed or checked.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

import java.util.List;

public class CountriesRootObject extends BaseGsonEntity {
	private CountriesHolder countries;
	private String flags_image;
	private int image_height;

	public String getFlags_image() {
		return flags_image;
	}

	public void setFlags_image(String flags_image) {
		this.flags_image = flags_image;
	}

	public int getImage_height() {
		return image_height;
	}

	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}

	public CountriesHolder getCountries() {
		return countries;
	}

	public void setCountries(CountriesHolder countries) {
		this.countries = countries;
	}

	public class CountriesHolder {
		private String kind;
		/**
		 * totalitems is stored apart from items, so nothing keeps it equal to items.size() and
		 * either may be set without the other.
		 */
		private int totalitems;
		private List<CountryObject> items;
		public String getKind() {
			return kind;
		}
		public void setKind(String kind) {
			this.kind = kind;
		}
		public int getTotalitems() {
			return totalitems;
		}
		public void setTotalitems(int totalitems) {
			this.totalitems = totalitems;
		}
		public List<CountryObject> getItems() {
			return items;
		}
		public void setItems(List<CountryObject> items) {
			this.items = items;
		}
	}	
}
