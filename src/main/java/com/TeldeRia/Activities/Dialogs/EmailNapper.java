/*
 * Full-screen dialog that asks for an email address, prefilled from Utils.getUsersEmailAddress. On
 * OK, Validator.checkEmail decides the path: a valid address dismisses the dialog, then a
 * background thread calls signUpForEmails and stores the address and the napped flag in prefs. An
 * invalid address only shows a toast and keeps the dialog open. Cancel and the Back key both store
 * the current Calendar.WEEK_OF_YEAR as the last-shown value and dismiss.
 */
package com.TeldeRia.Activities.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Utils.Utils;
import com.TeldeRia.Activities.Utils.Validator;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;

import java.util.Calendar;

public class EmailNapper extends Dialog {
	
	ImageView logo;
	EditText input;
	Button okButton, cancelButton;
	PDPrefsManager prefs;
	PrankdialAPI mPrankdialAPI;

	public EmailNapper() {
		super(null);
	}
	
	/**
	 * The Cancel and Back handlers and the OK worker thread all dereference prefs.app, so prefs
	 * must be non-null for those paths.
	 */
	public EmailNapper(Context context, PDPrefsManager prefs, PrankdialAPI pdApi) { 
		super(context, android.R.style.Theme_Black_NoTitleBar);
		this.prefs = prefs;
		this.mPrankdialAPI = pdApi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.email_napper);
		
		logo = (ImageView) findViewById(R.id.emailnapper_logo);
		input = (EditText) findViewById(R.id.emailnapper_input);
		okButton = (Button) findViewById(R.id.emailnapper_ok_button);
		cancelButton = (Button) findViewById(R.id.emailnapper_cancel_button);
		
		input.setText(Utils.getUsersEmailAddress(prefs, getContext()));
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String text = input.getText().toString();
				if (Validator.checkEmail(text)) {

					EmailNapper.this.dismiss();
					
					// The network call runs off the UI thread. The prefs writes follow it on the
					// same thread, so the address and napped flag are saved only after
					// signUpForEmails returns without throwing.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mPrankdialAPI.signUpForEmails(text);
			            	prefs.app.setLastUsedEmail(text);
			            	prefs.app.setEmailNapped(true);
						}
					}).start();
				}
				else {
					Toast.makeText(getContext(), R.string.emailnapper_invalidemail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 java.util.Calendar c = Calendar.getInstance();
				 // Only the week number is stored, not the year, so week 10 of any year stores the
				 // same value 10.
				 prefs.app.setEmailnapperLastShown(c.get(Calendar.WEEK_OF_YEAR));
				 EmailNapper.this.dismiss();
			}
		});
		
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
        // Back is consumed here so it records the week exactly like Cancel instead of the default
        // dismiss; every other key goes to the Dialog default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            java.util.Calendar c = Calendar.getInstance();
			 prefs.app.setEmailnapperLastShown(c.get(Calendar.WEEK_OF_YEAR));
			 this.dismiss();
			handled = true;
        }
        else
        	handled = super.onKeyDown(keyCode, event);
        return handled;
	}
	
	
}
