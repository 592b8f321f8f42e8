/*
 * Copies every phone row from the ContactsContract provider into a private SQLite table named
 * data, then serves all later queries from that copy. The constructor rebuilds the table on each
 * construction, so the copy reflects the provider only at that moment. mDatabase is opened only
 * when the provider query returned a cursor; isCursorExists reports whether that happened, and the
 * query, label and close methods use mDatabase. The local table reuses the provider's column names
 * (Phone.NUMBER is data1, Phone.TYPE is data2), so getNameColumn and getNumberColumn also index
 * these local cursors.
 */
package com.TeldeRia.TeldeRiaUtil.Activities.Contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

@SuppressLint("NewApi")
public class ContactsAccessorNativeDB implements ContactsAccessor {

	Activity context;
	SQLiteDatabase mDatabase;
	/**
	 * True only after the provider query returned a cursor and the local copy was made.
	 */
	private boolean isCursorExists = false;

	public ContactsAccessorNativeDB(Activity c) {
		this.context = c;
		
		Uri CONTENT_URI = Phone.CONTENT_URI;
		String display_name = Phone.DISPLAY_NAME;
		String number = Phone.NUMBER;
		String type = Phone.TYPE;

		String[] projection = new String[] { Phone._ID, display_name, number,
				type };

		String sort = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"; // order by display name

		if (CONTENT_URI != null) {
			Cursor contactCursor = context.getContentResolver().query(
					CONTENT_URI, projection,
					null, null, sort);

			if (contactCursor != null) {

				// copy resulting data to database
				// at first open a database
				isCursorExists = true;
				mDatabase = context.openOrCreateDatabase("contacts.db",
						Context.MODE_PRIVATE, null);

				// drop any previous 'data' table
				mDatabase.execSQL("drop table if exists data;");

				// start transaction
				mDatabase.execSQL("BEGIN TRANSACTION;");

				mDatabase
						.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT,display_name TEXT,data1 TEXT,data2 INTEGER);");
				for (int i = 0; i < contactCursor.getCount(); i++) {
					contactCursor.moveToPosition(i);

					ContentValues values = new ContentValues();

					values.put("display_name", contactCursor
							.getString(contactCursor
									.getColumnIndex(Phone.DISPLAY_NAME)));
					values.put("data1", contactCursor.getString(contactCursor
							.getColumnIndex(Phone.NUMBER)));
					values.put("data2", contactCursor.getInt(contactCursor
							.getColumnIndex(Phone.TYPE)));

					mDatabase.insert("data", null, values);
				}
				
				mDatabase.execSQL("COMMIT;");
				contactCursor.close();
				
				
			}
		}
	}

	@Override
	public void close() {
		mDatabase.close();
	}

	@Override
	public String getNameColumn() {
		return Phone.DISPLAY_NAME;
	}

	@Override
	public String getNumberColumn() {
		return Phone.NUMBER;
	}

	@Override
	public Cursor getCursor() {
		// Grouping by data1 merges rows that share a number, so two names with the same number
		// give one row.
		return mDatabase.query("data", new String[] { "_id", "display_name",
				"data1", "data2" }, // columns
				null, null, // selection
				"data1", null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

	}

	@Override
	public Cursor getCursor(String filter) {

		String selection = "";
	 	// Builds one LIKE clause per word, joined with AND, exactly as the legacy accessor does;
	 	// the same grouping by number then applies.
	 	String[] selection_args = filter.split("\\s");
	 	String[] like_args = new String[selection_args.length];
	 	
	 	// every word of the filter must appear in the name
	 	for(int i = 0; i < selection_args.length; i++){
	 		selection += Phone.DISPLAY_NAME + " LIKE ?";
	 		like_args[i] = "%" + selection_args[i] + "%";
	 		if(i < selection_args.length-1){
	 			selection += " AND ";
	 		}
	 	}
		
		return mDatabase.query("data", new String[] { "_id", "display_name",
				"data1", "data2" }, // columns
				selection, like_args, // selection
				"data1", null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

	}

	@SuppressLint("NewApi")
	@Override
	public String getPhoneLabel(Cursor cursor) {

		int t = cursor.getInt(cursor.getColumnIndex("data2"));
		// getTypeLabelResource turns the stored type code into a string resource id, which is then
		// resolved in this activity's locale.
		return context.getString(Phone.getTypeLabelResource(t));
	}

	@Override
	public String getPhoneNumber(int position, Cursor cursor) {
		

		cursor.moveToPosition(position);

		return cursor.getString(cursor.getColumnIndex("data1"));
	}

	public boolean isCursorExists() {
		return isCursorExists;
	}

	public void setCursorExists(boolean isCursorExists) {
		this.isCursorExists = isCursorExists;
	}

}
