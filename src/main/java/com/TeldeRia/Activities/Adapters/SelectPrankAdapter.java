/*
 * Binds a cursor of pranks from the pranks database to a selection list, for an Activity that
 * wants a prank back as its result. newView inflates a row and attaches a holder, and bindView
 * fills the row only when the cursor's prank id differs from the one the holder last showed. Each
 * row shows an image looked up by shortname, the title (starred and recolored for premium pranks)
 * and a two-bar rating split. A preview button opens a popup that plays the prank's mp3. Tapping
 * the row either shows a premium dialog or returns the prank id and finishes the Activity.
 */
package com.TeldeRia.Activities.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.Dialogs.PremiumPrankDialog;
import com.TeldeRia.Activities.Widgets.ProgressImageView;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;

public class SelectPrankAdapter extends CursorAdapter {

	LayoutInflater mInflater;
	Context context;
	PranksDB mPranksDB;

	int prankidColumn;
	int shortnameColumn;
	int titleColumn;
	int ratingColumn;
	int mp3Column;
	int premiumColumn;
	
	public SelectPrankAdapter(Context context, Cursor c, PranksDB mPranksDB) {
		// The third argument, true, asks CursorAdapter to requery automatically when the cursor's
		// content changes.
		super(context, c, true);
		mInflater= LayoutInflater.from(context);
		this.context = context;
		this.mPranksDB = mPranksDB;

		// These indexes come from the cursor passed here and are reused for whatever cursor
		// bindView later receives, so any replacement cursor must keep the same column layout.
		titleColumn = c.getColumnIndex(PranksDB.Tables.Pranks.TITLE);
		prankidColumn = c.getColumnIndex(PranksDB.Tables.Pranks.PRANK_ID);
		shortnameColumn = c.getColumnIndex(PranksDB.Tables.Pranks.SHORTNAME);
		mp3Column = c.getColumnIndex(PranksDB.Tables.Pranks.MP3);
		ratingColumn = c.getColumnIndex(PranksDB.Tables.Pranks.RATING);
		premiumColumn = c.getColumnIndex(PranksDB.Tables.Pranks.PREMIUM);
		
		BaseActivity.log("adapter creating cursor length = " + c.getCount());
	}
	
	@Override
	public void bindView(View view, Context context2, Cursor cursor) {
		
		SoundboardViewHolder holder = (SoundboardViewHolder) view.getTag();
		
		// newView sets prank_id to -1, so a fresh row always binds.
		if (cursor.getInt(prankidColumn) != holder.prank_id ) {
			
			holder.prank_id = cursor.getInt(prankidColumn);
			
			String imageurl = mPranksDB.getImageByShortname(cursor.getString(shortnameColumn));
			holder.image.setVisibility(View.VISIBLE);
			holder.image.displayImage(imageurl, PrankdialApplication.getImageLoader());
			
			final int isPremium = cursor.getInt(premiumColumn);
			
			if (isPremium == 0) {
				holder.title.setText(Html.fromHtml(cursor.getString(titleColumn)));
				holder.title.setTextColor(context.getResources().getColor(R.color.pdial_white));
			} else {
				holder.title.setText(Character.toString((char) 0x2605) + " " + Html.fromHtml(cursor.getString(titleColumn)));
				holder.title.setTextColor(context.getResources().getColor(R.color.premium_prank));
			}
			
			// The rating string is parsed as a float and truncated, so "72.9" gives 72.
			int percent = (int) Float.parseFloat(cursor.getString(ratingColumn));
			
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.rating1color.getLayoutParams();
			// Integer halving sets the weights. For 75, bar one gets 37 colored and 63 text, bar
			// two gets 13 colored and 87 text, and the labels read 75% and 25%.
			p.weight = percent / 2;
			
			p = (LinearLayout.LayoutParams) holder.rating1text.getLayoutParams();
			p.weight = 100 - percent / 2;
			holder.rating1text.setText(percent + "%");
			
			p = (LinearLayout.LayoutParams) holder.rating2color.getLayoutParams();
			p.weight = 50 - percent / 2;
			
			p = (LinearLayout.LayoutParams) holder.rating2text.getLayoutParams();
			p.weight = percent / 2 + 50;
			holder.rating2text.setText((100 - percent) + "%");
			
			final int id = cursor.getInt(prankidColumn);
			final String shortname = cursor.getString(shortnameColumn);
			final String title = cursor.getString(titleColumn);
			final String mp3 = cursor.getString(mp3Column);
			
			// context must be an Activity, because both click handlers cast it to start an
			// Activity or to set a result.
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PlayUrlPopupActivitySimple.class);
					intent.putExtra("url", mp3);
					intent.putExtra("title", title);
					((Activity)context).startActivity(intent);
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Preferences are read again on each tap, so token changes made after binding
					// are seen.
					PDPrefsManager prefs = new PDPrefsManager(context);

					// A premium prank is blocked when the user's token type is free, or is premium
					// with fewer than one token. Otherwise the prank id goes back to the caller
					// under the PRANK_ID key.
					if ((prefs.user.getTokenCount() < 1 && prefs.user.getTokenType().equals(TokenObject.TokenType.premium.name()) || prefs.user.getTokenType().equals(TokenObject.TokenType.free.name())) && isPremium == 1) {
						Dialog dialog = new PremiumPrankDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, 0, R.drawable.premium_icon, context.getString(R.string.agtda_premium_top), context.getString(R.string.agtda_premium_btm), null);
						dialog.show();
						
					} else {
						Intent mIntent = new Intent();
						mIntent.putExtra(PranksDB.Tables.Pranks.PRANK_ID, id);
						((Activity)context).setResult(Activity.RESULT_OK, mIntent);
						((Activity)context).finish();
					}
				}
			});
		}
	}

	@Override
	public View newView(Context context2, Cursor cursor, ViewGroup parent) {
		View newView = mInflater.inflate(R.layout.select_prank_item, null);
		
		SoundboardViewHolder holder = new SoundboardViewHolder();
		holder.image = (ProgressImageView) newView.findViewById(R.id.webimage);
		holder.title = (TextView) newView.findViewById(R.id.title);
		holder.rating1color = newView.findViewById(R.id.rating1_color);
		holder.rating1text = (TextView) newView.findViewById(R.id.rating1_text);
		holder.rating2color = newView.findViewById(R.id.rating2_color);
		holder.rating2text = (TextView) newView.findViewById(R.id.rating2_text);
		holder.button = (ImageView) newView.findViewById(R.id.preview_button);
		
		holder.prank_id = -1;
		newView.setTag(holder);
		
		return newView;
	}
	
	class SoundboardViewHolder {
		ProgressImageView image;
		TextView title;
		View rating1color;
		TextView rating1text;
		View rating2color;
		TextView rating2text;
		ImageView button;
		int prank_id;
	}

}
