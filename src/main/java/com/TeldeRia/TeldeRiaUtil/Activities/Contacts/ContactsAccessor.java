/*
 * Defines how callers read phone contacts: get a cursor (all rows, or filtered by name words),
 * then read each row's number and label, then close.
 */
package com.TeldeRia.TeldeRiaUtil.Activities.Contacts;

import android.database.Cursor;

public interface ContactsAccessor {

	public void close();
	public String getNameColumn();
	public String getNumberColumn();
	public Cursor getCursor();
	public Cursor getCursor(String filter);
	public String getPhoneNumber(int position, Cursor c);
	public String getPhoneLabel(Cursor c);
}
