/*
 * Parses "yyyy-MM-dd HH:mm:ss" text into a Date instant, reading the wall-clock text as GMT, as
 * the device's default zone, or as New York time, depending on the method. Each method returns
 * null for any format code other than FORMAT_1 and throws ParseException when the text does not
 * match.
 */
package com.TeldeRia.TeldeRiaUtil.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeParser {
	/* YYYY-MM-DD HH:mm:ss 	TODO: this is easy to view but horrable to parse, I will have to make some converters to switch between
	 * 						 	formats when I actually start using this 
	 */
	public static final int FORMAT_1 = 1;
	
	
	public static final String FORMAT_1_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date getLocalDateForGMTString(String date, int dateFormat) throws ParseException {
		Date ret;
		switch(dateFormat){
		case FORMAT_1:
			SimpleDateFormat simpleFormat = new SimpleDateFormat(FORMAT_1_FORMAT);
			// The text is read as GMT; the resulting Date is a plain instant and shows local time
			// only when it is formatted.
			simpleFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			ret = (simpleFormat.parse(date));
			break;
		default:
			ret = null;
			break;
		}	
		return ret;
	}
	public static Date getLocalDateString(String date, int dateFormat) throws ParseException {
		Date ret;
		switch(dateFormat){
		case FORMAT_1:
			SimpleDateFormat simpleFormat = new SimpleDateFormat(FORMAT_1_FORMAT);
			// Without setTimeZone the formatter uses the device's default zone.
			ret = (simpleFormat.parse(date));
			break;
		default:
			ret = null;
			break;
		}	
		return ret;
	}
	
	
	public static Date getLocalDateForESTString(String date, int dateFormat) throws ParseException {
		Date ret;
		switch(dateFormat){
		case FORMAT_1:
			SimpleDateFormat simpleFormat = new SimpleDateFormat(FORMAT_1_FORMAT);
			// A region ID, so the same text maps to an instant that follows that zone's
			// daylight-saving rules.
			simpleFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
			ret = (simpleFormat.parse(date));
			break;
		default:
			ret = null;
			break;
		}	
		return ret;
	}
}
