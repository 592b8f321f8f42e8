/*
 * Represents one listing entry, either a recording item or a news item, and can hold an attached
 * native ad. Only @Expose fields take part in toString, so nativeAd never appears in the JSON
 * output. parseNewsItem builds an entry from a JSON string with title, landing_url, icon.url and
 * rating. fromHistoryObject copies the matching fields from a HistoryObject. Fields that neither
 * factory sets keep their initializers: counts 0, rating 50, spent 1, hour "" and owner false.
 */
package com.TeldeRia.WebAPIs.JSONWrappers.API_V1;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.inmobi.monetization.IMNative;

import java.io.Serializable;

import org.json.JSONObject;

public class ListenObject extends BaseGsonEntity implements Serializable{
    @Expose
	String link;

    @Expose
	String shortname;//thumbnail

    @Expose
    String date;

    @Expose
	String prankcall_id;

    @Expose
	String name;

    @Expose
    String title;
	@Expose
    long overall_count = 0;
    /**
     * Separate from ratings: parseNewsItem writes the JSON "rating" value into ratings, so this
     * field stays 50 for parsed items.
     */
    @Expose
    double rating = 50;
    @Expose
    int ratings = 0;

	public IMNative getNativeAd() {
		return nativeAd;
	}

	public void setNativeAd(IMNative nativeAd) {
		this.nativeAd = nativeAd;
	}

	IMNative nativeAd;

    public long getOverall_count() {
        return overall_count;
    }

    public void setOverall_count(long overall_count) {
        this.overall_count = overall_count;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getRatings() {
        return ratings;
    }

    public void setRatings(int ratings) {
        this.ratings = ratings;
    }

    public String getPrankcall_id() {
		return prankcall_id;
	}

	public void setPrankcall_id(String prankcall_id) {
		this.prankcall_id = prankcall_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Expose
	String sound_file;
	/**
	 * Initialized to an empty string, so getHour returns "" rather than null unless it is set
	 * otherwise.
	 */
	@Expose
	String hour = "";
    @Expose
    String prank_id;
    @Expose
    boolean mobile;

    public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}


    public String getSound_file() {
		return sound_file;
	}

	public void setSound_file(String sound_file) {
		this.sound_file = sound_file;
	}

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getPrank_id() {
        return prank_id;
    }

    public void setPrank_id(String prank_id) {
        this.prank_id = prank_id;
    }

	public boolean isMobile() {
		return mobile;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}


	/**
	 * Starts at 1, not 0, for entries built by either factory.
	 */
	@Expose
	int spent=1;

    public int getSpent() {
        return spent;
    }

    public void setSpent(int spent) {
        this.spent = spent;
    }

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	@Expose
	boolean owner = false;

	@Override
	public String toString() {
		// excludeFieldsWithoutExposeAnnotation limits the output to the annotated fields, dropping
		// nativeAd.
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
	}

	public static ListenObject parseNewsItem(String newsItemContent)
	{
		// Null, empty or whitespace-only input such as "   " returns null instead of an empty
		// item.
		if (newsItemContent == null || newsItemContent.trim().length() == 0) {
			return null;
		}
		
		ListenObject newsItem = new ListenObject();
		
		try {
			JSONObject jo = new JSONObject(newsItemContent);
			
			// title
			String title = jo.optString("title");
			newsItem.setTitle(title);
			
			// link
			String link = jo.optString("landing_url");
			newsItem.setLink(link);
			
			// thumbnail
			JSONObject joIcon = jo.getJSONObject("icon");
			String thumbnailurl = joIcon.optString("url");
			newsItem.setShortname(thumbnailurl);

			// optString gives "" for a missing key. parseInt on "" or on a decimal like "4.5"
			// throws, and the local catch leaves ratings at 0 while the item is still returned.
			String rating = jo.optString("rating");
			try{
				newsItem.setRatings(Integer.parseInt(rating));
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			// on a parse failure the partially filled item is still returned
			e.printStackTrace();
		}
		
		return newsItem;
	}

	/**
	 * Copies seven fields: title, date, link, prankcall_id, sound_file, shortname and prank_id.
	 * Counts, rating, owner, mobile and spent keep their defaults. A null argument throws
	 * NullPointerException.
	 */
	public static ListenObject fromHistoryObject(HistoryObject obj){
		ListenObject listenObject = new ListenObject();
		listenObject.setTitle(obj.getTitle());
		listenObject.setDate(obj.getDate());
		listenObject.setLink(obj.getLink());
		listenObject.setPrankcall_id(obj.getPrankcall_id());
		listenObject.setSound_file(obj.getSound_file());
		listenObject.setShortname(obj.getShortname());
		listenObject.setPrank_id(obj.getPrank_id());
		return listenObject;
	}
}
