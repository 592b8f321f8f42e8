/*
 * Lists setting labels, each paired with an ON/OFF button that shows the stored reminder-email
 * preference. A tap flips the button and the preference, and for one row it also sends the new
 * value to the web API. The labels are the adapter's items: getView reads them through getItem,
 * and the layout resource given to the superclass is 0.
 */
package com.TeldeRia.Activities.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;

public class SettingsAdapter extends ArrayAdapter<String> {

	
	Context context;
	PDPrefsManager prefs;
	PrankdialAPI prankdialAPI;
	String deviceId;
	/**
	 * One field is shared by all rows and rewritten on every getView and every click, so it holds
	 * only the last state computed.
	 */
	boolean isChecked;

	public SettingsAdapter(Context context, PDPrefsManager prefs, PrankdialAPI prankdialAPI, String deviceId) {

		super(context, 0);
		this.context = context;
		this.prefs = prefs;
		this.prankdialAPI = prankdialAPI;
		this.deviceId = deviceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.settings_list_item, parent, false);
			
			holder = new ViewHolder();
			holder.settings = (TextView) convertView.findViewById(R.id.settings_text);
			holder.btnSetting = (Button) convertView.findViewById(R.id.settings_toggle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String setting = getItem(position);
		holder.settings.setText(setting);
		
		// The value is read from preferences on every bind, so the button shows the stored value
		// and not the state left by a tap on a recycled view.
		isChecked = prefs.app.getReminderEmail();
		if (isChecked) {
			holder.btnSetting.setBackgroundResource(R.drawable.switcher_on);
			holder.btnSetting.setText("ON");
		} else {
			holder.btnSetting.setBackgroundResource(R.drawable.switcher_off);
			holder.btnSetting.setText("OFF");
		}

		final ViewHolder finalHolder = holder;
		
		holder.btnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Flips the state this row shows, stored in the shared isChecked. The preference
				// is saved from any row, but only the row whose text equals reminder_emails calls
				// the API.
				isChecked = "ON".contentEquals(finalHolder.btnSetting.getText());
				if (!isChecked) {
					finalHolder.btnSetting.setBackgroundResource(R.drawable.switcher_on);
					finalHolder.btnSetting.setText("ON");
					isChecked = true;
				} else {
					finalHolder.btnSetting.setBackgroundResource(R.drawable.switcher_off);
					finalHolder.btnSetting.setText("OFF");
					isChecked = false;
				}
				prefs.app.setReminderEmail(isChecked);
				if (context.getString(R.string.reminder_emails).equals(setting)) {
					final boolean send = isChecked;
					// The API call runs on a new thread so it does not block the click handler,
					// which runs on the UI thread; send keeps a copy of the state for that thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							prankdialAPI.remindEmail(send, prefs.user.getApiKey(), deviceId);
						}
					}).start();
				}
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder {
		public TextView settings;
		public Button btnSetting;
	}
}
