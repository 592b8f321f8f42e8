/*
 * Reads phone entries straight from the legacy Contacts provider, sorted case-insensitively by
 * display name. Cursors come from managedQuery, so the context passed in must be an Activity or
 * the cast throws. getPhoneNumber and getPhoneLabel read columns from cursors made by getCursor,
 * so they need the projection used there.
 */
package com.TeldeRia.TeldeRiaUtil.Activities.Contacts;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.Phones;

@SuppressWarnings("deprecation")
public class ContactsAccessorLegacy implements ContactsAccessor{

	Context context;
	
	public ContactsAccessorLegacy(Context ctx) {
		context = ctx;
	}
	@Override
	public void close() {
		
	}

	@Override
	public Cursor getCursor() {
		
		Uri contactUri = Phones.CONTENT_URI;

	 	String[] projection = { Phones._ID, Phones.DISPLAY_NAME, Phones.NUMBER, Phones.NUMBER_KEY, Phones.TYPE}; 
	 	
	 	Cursor c = ((Activity)context).managedQuery(contactUri, projection, null, null, Phones.DISPLAY_NAME +" COLLATE NOCASE");
		return c;
	}
	@Override
	public Cursor getCursor(String filter) {
		
		Uri contactUri = Phones.CONTENT_URI;

	 	String[] projection = { Phones._ID, Phones.DISPLAY_NAME, Phones.NUMBER, Phones.NUMBER_KEY, Phones.TYPE}; 
	 	
	 	String selections = "";
	 	// Splitting on single whitespace characters means "ann lee" becomes the selection
	 	// "DISPLAY_NAME LIKE ? AND DISPLAY_NAME LIKE ?" with the arguments "%ann%" and "%lee%".
	 	String[] selection_args = filter.split("\\s");
	 	String[] like_args = new String[selection_args.length];
	 	
	 	// every word of the filter must appear in the name
	 	for(int i = 0; i < selection_args.length; i++){
	 		selections += Phones.DISPLAY_NAME + " LIKE ?";
	 		like_args[i] = "%" + selection_args[i] + "%";
	 		if(i < selection_args.length-1){
	 			selections += " AND ";
	 		}
	 	}
	 	Cursor c = ((Activity)context).managedQuery(contactUri, projection, selections, like_args, Phones.DISPLAY_NAME +" COLLATE NOCASE");
		return c;
	}
	@Override
	public String getNameColumn() {
		return Phones.DISPLAY_NAME;
	}

	@Override
	public String getPhoneNumber(int position, Cursor cursor) {
		
		cursor.moveToPosition(position);
		// NUMBER_KEY holds the number reversed
		String s = cursor.getString(cursor.getColumnIndex(Phones.NUMBER_KEY));		
			
		s = reverseIt(s);
		
		// Example: a restored key "+15551234567" drops the "+" to give "15551234567", which has 11
		// characters and a leading "1", so "5551234567" is returned.
		if(s.startsWith("+"))
			s = s.substring(1);
		
		if(s.length() == 11 && s.startsWith("1"))
			s = s.substring(1);
		
		return s;
	}

	@Override
	public String getPhoneLabel(Cursor cursor) {
		
		int type = cursor.getInt(cursor.getColumnIndex(Phones.TYPE));
		
		// getDisplayLabel gives a CharSequence; appending "" turns it into a String.
		return Phones.getDisplayLabel(context, type,"") + "";
	}

	/**
	 * Builds the string back to front, so "abc" becomes "cba"; the empty string gives "".
	 */
	public static String reverseIt(String source) {
	    int i, len = source.length();
	    StringBuffer dest = new StringBuffer(len);

	    for (i=(len-1); i >= 0; i--)
	    dest.append(source.charAt(i));

	    return dest.toString();
	}
	@Override
	public String getNumberColumn() {
		return Phones.NUMBER;
	}

}
