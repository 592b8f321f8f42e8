/*
 * Describes a prank entry with title, language, mp3 reference, counts, a rating and a list of
 * images, plus a holder for a list of entries. fetchPrankObject derives defaultImageUrl from
 * images, so it has to run after images is set and before getDefaultImageUrl is read; until then
 * the URL stays null unless set directly.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V2;

import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.BaseGsonEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrankObject extends BaseGsonEntity{
	String title;
	String shortname;
	String language;
	int prank_id;
	int premium;
	String create_timestamp;
	String mp3; 
	long overall_count; 
	List<PrankImageObject> images;
	/**
	 * Starts at 0.5 and keeps that value until setRating overwrites it.
	 */
	double rating = 0.5;
	
	//this is the default image (only one), it is fetched from images based on their size
	String defaultImageUrl; 
	
	/**
	 * Sorts images in place from largest to smallest area and takes the first src, so with images
	 * of 10x20 and 30x30 the 30x30 one wins (900 against 200); equal areas keep their list order,
	 * as Collections.sort is stable. A null or empty list leaves defaultImageUrl as it was.
	 */
	public void fetchPrankObject(){
		if(images!=null && !images.isEmpty()){
			Collections.sort(images, new Comparator<PrankImageObject>() {
			    @Override
			    public int compare(PrankImageObject a, PrankImageObject b) {
			    	Integer sizeOfA = a.getHeight()*a.getWidth();
			    	Integer sizeOfB = b.getHeight()*b.getWidth();
			        return sizeOfB.compareTo(sizeOfA);
			    }
			});
			defaultImageUrl = images.get(0).getSrc();
			// A src not starting with http: gets that prefix added; the chosen src must be
			// non-null or startsWith throws.
			if(!defaultImageUrl.startsWith("http:")){
				defaultImageUrl = "http:"+defaultImageUrl;
			}
		}
	}
	
	public int getPrank_id() {
		return prank_id;
	}
	public void setPrank_id(int prank_id) {
		this.prank_id = prank_id;
	}
	public double getRating() {
		return rating;
	}
	public void setRating(double rating) {
		this.rating = rating;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShortname() {
		return shortname;
	}
	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getCreate_timestamp() {
		return create_timestamp;
	}
	public void setCreate_timestamp(String create_timestamp) {
		this.create_timestamp = create_timestamp;
	}
	public String getMp3() {
		return mp3;
	}
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}
	public long getOverall_count() {
		return overall_count;
	}
	public void setOverall_count(long overall_count) {
		this.overall_count = overall_count;
	}
	public List<PrankImageObject> getImages() {
		return images;
	}
	public void setImages(List<PrankImageObject> images) {
		this.images = images;
	}
	public String getDefaultImageUrl() {
		return defaultImageUrl;
	}
	public void setDefaultImageUrl(String defaultImageUrl) {
		this.defaultImageUrl = defaultImageUrl;
	}

	public int getPremium() {
		return premium;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}

	/**
	 * Holds a list of prank entries with a total count stored apart from items.size().
	 */
	public class PrankObjectsHolder{
		int total_item_count;
		List<PrankObject> items;
		public int getTotal_item_count() {
			return total_item_count;
		}
		public void setTotal_item_count(int total_item_count) {
			this.total_item_count = total_item_count;
		}
		public List<PrankObject> getItems() {
			return items;
		}
		public void setItems(List<PrankObject> items) {
			this.items = items;
		}
	}
	
	/**
	 * Image entry whose width times height is the area fetchPrankObject ranks by.
	 */
	class PrankImageObject{
		String src;
		String type;
		int width;
		int height;
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getSrc() {
			return src;
		}
		public void setSrc(String src) {
			this.src = src;
		}
	}
}
