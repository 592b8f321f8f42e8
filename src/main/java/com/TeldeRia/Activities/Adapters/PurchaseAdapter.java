/*
 * Shows purchase records in a list, each row filling date, time, token amount and price text from
 * one PurchaseObject. Items come from the list given at construction, which addData extends in
 * place before asking the list to redraw. Views are recycled through a tagged holder, so
 * findViewById runs only when a row is first inflated.
 */
package com.TeldeRia.Activities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.PurchaseObject;

import java.util.List;

public class PurchaseAdapter extends BaseAdapter  {
	
	LayoutInflater mInflater;
	Context context;
	PranksDB mPranksDB;
	String api_key;
	Boolean loading;
	List<PurchaseObject> purchaseObjectsArray;
	
	public PurchaseAdapter(Context context, String api_key, List<PurchaseObject> purchaseObjects, PranksDB mPranksDB) {
		this.context = context;
		this.api_key = api_key;
		this.purchaseObjectsArray = purchaseObjects;
		this.mPranksDB = mPranksDB;
		
		mInflater= LayoutInflater.from(context);
		this.loading = false;
	}
	
	/**
	 * Appends to the caller's list object itself and notifies observers so that visible rows
	 * refresh.
	 */
	public void addData(List<PurchaseObject> mPurchaseObjectsArray) {
		this.purchaseObjectsArray.addAll(mPurchaseObjectsArray);
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return purchaseObjectsArray.size();
	}
	
	@Override
	public PurchaseObject getItem(int position) {
		return purchaseObjectsArray.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Rows have no stable id; each reports -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PurchaseViewHolder holder;
		
		// Inflating the layout and setting tag for first time
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_purchase, null);
			holder = new PurchaseViewHolder();

			holder.date = (TextView) convertView.findViewById(R.id.tv_purchase_date);
			holder.time = (TextView) convertView.findViewById(R.id.tv_purchase_time);
			holder.tokenAmount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_price);
			
			convertView.setTag(holder);
		} else {
			holder = (PurchaseViewHolder) convertView.getTag();
		}
		
		// Every field is set on each bind, so a recycled view never keeps text from the purchase
		// it showed before.
		PurchaseObject item = getItem(position);
		
		holder.date.setText(item.getDate());
		holder.time.setText(item.getTime());
		
		holder.tokenAmount.setText(item.getTokens());
		holder.amount.setText(item.getAmount());
		
		return convertView;
	}
	
	class PurchaseViewHolder {
		TextView date;
		TextView time;
		TextView tokenAmount;
		TextView amount;
	}
}
