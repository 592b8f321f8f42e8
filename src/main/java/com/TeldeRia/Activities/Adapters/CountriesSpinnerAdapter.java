/*
 * Adapts a database cursor of countries for a spinner. The closed spinner shows only the dialing
 * code with a down-arrow character, and each drop-down row shows the flag image, the name and the
 * code. Every method shares the one cursor and moves it with moveToPosition before reading, so
 * after any call the cursor sits wherever that call last moved it. Column indexes are looked up
 * once in the constructor and reused, helper lookups return the code, cost or abbreviation at a
 * position, and close releases the cursor.
 */
package com.TeldeRia.Activities.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Database.CountriesDB;

public class CountriesSpinnerAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	Context context;
	Cursor cursor;
	/**
	 * Column positions are resolved once from the cursor; getColumnIndex gives -1 for a column the
	 * query did not select.
	 */
	int imageIndex;
	int nameIndex;
	int codeIndex;
	int costIndex;
	int idIndex;
	int abbreviationIndex;
	
	/**
	 * Decode options shared by every drop-down row: 16-bit RGB_565 pixels, no dithering and no
	 * density scaling, so each flag blob is decoded at its stored pixel size.
	 */
	BitmapFactory.Options opts;
	
	public CountriesSpinnerAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
		mInflater = LayoutInflater.from(context);
		
		idIndex = cursor.getColumnIndex(CountriesDB.DB.Tables.Countries._ID);
		costIndex = cursor.getColumnIndex(CountriesDB.DB.Tables.Countries.COST);
		codeIndex = cursor.getColumnIndex(CountriesDB.DB.Tables.Countries.CODE);
		nameIndex = cursor.getColumnIndex(CountriesDB.DB.Tables.Countries.NAME);
		abbreviationIndex = cursor.getColumnIndex(CountriesDB.DB.Tables.Countries.ABBREVIATION);
		imageIndex = cursor.getColumnIndex(CountriesDB.DB.Tables.Countries.IMAGE);
		
		opts = new BitmapFactory.Options();
		opts.inDensity = 0;
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inScaled = false;
		opts.inTargetDensity = 0;
	}
	
	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Cursor getItem(int position) {
		// Returns the shared cursor itself, positioned at the row, not a copy of the row; any
		// later call on this adapter moves it again.
		cursor.moveToPosition(position);
		return cursor;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountrySpinnerHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.create_prank_countries_spinner, null);
			
			holder = new CountrySpinnerHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.cpcs_image);
			holder.code = (TextView) convertView.findViewById(R.id.cpcs_code);
		
			convertView.setTag(holder);
			
		} else {
			holder = (CountrySpinnerHolder) convertView.getTag();
		}
		
		cursor.moveToPosition(position);
		
		// The closed spinner hides the flag, so code 44 shows as "+44" followed by a down-pointing
		// triangle.
		holder.image.setVisibility(View.GONE);
		holder.code.setText("+" + cursor.getInt(codeIndex) + "\u25BC");
		
		return convertView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		CountrySpinnerDropdownHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.create_prank_countries_spinner_dropdown_item, null);
			
			holder = new CountrySpinnerDropdownHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.cpcsd_image);
			holder.name = (TextView) convertView.findViewById(R.id.cpcsd_name);
			holder.code = (TextView) convertView.findViewById(R.id.cpcsd_code);
			
			convertView.setTag(holder);
			
		} else {
			holder = (CountrySpinnerDropdownHolder) convertView.getTag();
		}
		
		cursor.moveToPosition(position);
		
		// The image blob is fetched twice, once for the bytes and once for their length, and is
		// decoded again on every bind.
		holder.image.setImageBitmap(BitmapFactory.decodeByteArray(cursor.getBlob(imageIndex), 0, cursor.getBlob(imageIndex).length, opts));
		holder.name.setText(cursor.getString(nameIndex));
		holder.code.setText("+" + cursor.getInt(codeIndex));
		
		return convertView;
	}

	public int getCodeForPosition(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(codeIndex);
	}
	
	public int getCostForPosition(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(costIndex);
	}
	
	public String getAbbreviationForPosition(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(abbreviationIndex);
	}
	
	public int getIndexForUSA() {
		
		// Linear scan: a row matches only when its trimmed abbreviation is "US" and its code is 1;
		// if no row matches, the result is -1.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			if (cursor.getString(abbreviationIndex).trim().equals("US") && cursor.getInt(codeIndex) == 1) {
				return i;
			}
		}
		
		return -1;
	}
	
	public int getIndexForCountry(String countryCode) {
		
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			// The stored abbreviation is trimmed, but countryCode is compared as given and
			// case-sensitively, so "us" or " US" finds nothing.
			if (cursor.getString(abbreviationIndex).trim().equals(countryCode)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Every other method reads the cursor, so call this only once the spinner no longer uses the
	 * adapter.
	 */
	public void close() {
		cursor.close();
	}
	
	class CountrySpinnerHolder {
		ImageView image;
		TextView code;
	}

	class CountrySpinnerDropdownHolder {
		ImageView image;
		TextView name;
		TextView code;
	}
}
