/*
 * Lists a user's prank-call history from a list of HistoryObject items that can grow through
 * addData, which appends and then refreshes the list. Each row shows the prank's image, looked up
 * in the pranks database by shortname, a title rendered from HTML, and a date that reads as a bare
 * time for today's calls. Rows are recycled through a view holder that remembers which prank call
 * it last showed. Tapping a row opens ViewPrank with the HistoryObject passed as an extra.
 */
package com.TeldeRia.Activities.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.ViewPrank;
import com.TeldeRia.Activities.Widgets.ProgressImageView;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.TeldeRiaUtil.Utilities.DateTimeParser;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseAdapter implements ListAdapter {
	
	LayoutInflater mInflater;
	Context context;
	PranksDB mPranksDB;
	int totalCount;
	String api_key;
	Boolean loading;
	List<HistoryObject> historyObjectsArray;
	
	/**
	 * totalCount is only handed back by getMaxCount; getCount counts the items actually held in
	 * the list.
	 */
	public HistoryAdapter(Context context, int totalCount, String api_key, List<HistoryObject> historyObjects, PranksDB mPranksDB) {
		this.context = context;
		this.totalCount = totalCount;
		this.api_key = api_key;
		this.historyObjectsArray = historyObjects;
		this.mPranksDB = mPranksDB;
		
		mInflater= LayoutInflater.from(context);
		this.loading = false;
	}
	
	/**
	 * Appends to the same list object given to the constructor, so the caller's list grows too.
	 */
	public void addData(List<HistoryObject> mHistoryObjectsArray) {
		this.historyObjectsArray.addAll(mHistoryObjectsArray);
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return historyObjectsArray.size();
	}
	
	public int getMaxCount() {
		return this.totalCount;
	}
	
	@Override
	public HistoryObject getItem(int position) {
		return historyObjectsArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Items have no stable id; every position reports -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryViewHolder holder;
		
		// Inflating the layout and setting tag for first time
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.history_list_item, null);
			holder = new HistoryViewHolder();
			
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.historylistitem_mainlayout);
			holder.image = (ProgressImageView) convertView.findViewById(R.id.historylistitem_image);
			holder.title = (TextView) convertView.findViewById(R.id.historylistitem_name);
			holder.number = (TextView) convertView.findViewById(R.id.historylistitem_number);
			holder.number2 = (TextView) convertView.findViewById(R.id.historylistitem_number2);
			holder.date = (TextView) convertView.findViewById(R.id.historylistitem_date);
			
			convertView.setTag(holder);
		} else {
			holder = (HistoryViewHolder) convertView.getTag();
		}
		
		final HistoryObject item = getItem(position);
		
		// Only rebind when the view shows a different prank call
		if (!holder.prankcall_id.equals(getItem(position).getPrankcall_id())) {
			// holder.prankcall_id starts as "", so a newly created holder rebinds on its first
			// use.
			holder.prankcall_id = getItem(position).getPrankcall_id();
			
			String imageurl = mPranksDB.getImageByShortname(getItem(position).getShortname());
			holder.image.setVisibility(View.VISIBLE);
			holder.image.displayImage(imageurl, PrankdialApplication.getImageLoader());
			
			holder.title.setText(Html.fromHtml(getItem(position).getTitle()));
			
			try {
				Date prankDate = DateTimeParser.getLocalDateString(getItem(position).getDate(), 1);
				Calendar historyCaldendar = Calendar.getInstance();
				historyCaldendar.setTime(prankDate);
				
				Calendar todayCaldendar = Calendar.getInstance();
				
				// Same day means the same day-of-year and the same year. Today's calls show only a
				// time such as "03:05 pm"; older ones add month/day/year after a time like
				// "03:05pm".
				if (historyCaldendar.get(Calendar.DAY_OF_YEAR) == todayCaldendar.get(Calendar.DAY_OF_YEAR) && historyCaldendar.get(Calendar.YEAR) == todayCaldendar.get(Calendar.YEAR)) {
					java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("hh:mm a");
					String time = formatter.format(prankDate);	
					// SimpleDateFormat prints the default locale's AM/PM marker, and only the
					// exact strings AM and PM are lowercased here.
					holder.date.setText(time.replace("AM", "am").replace("PM", "pm"));
				} else {
					java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("hh:mma M/d/y");
					String time = formatter.format(prankDate);	
					holder.date.setText(time.replace("AM", "am").replace("PM", "pm"));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				holder.date.setText("");
			}
			
			convertView.setClickable(true);
			// The listener captures the item bound in this pass. It is set only when the call id
			// changes, so a recycled view keeps the listener for the call it already shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ViewPrank.class);
					intent.putExtra("history_object", item);
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Holds the row's views plus the prank call id that lets getView skip rebinding.
	 */
	class HistoryViewHolder {
		LinearLayout mainLayout;
		ProgressImageView image;
		TextView title;
		TextView number;
		TextView number2;
		TextView date;
		String prankcall_id = "";
		String imageUrl = "";
	}
}
