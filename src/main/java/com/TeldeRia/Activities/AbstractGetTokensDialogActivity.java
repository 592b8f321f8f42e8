package com.TeldeRia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.PrankdialApplication;
import com.google.android.gms.analytics.HitBuilders;

/**
 * This activity is suposed to be used as an base class for dialogs which
 * let user get in-app currency or prank tokens. It's general layout is:
 * 
 * |--------------------------|
 * |                  [image] |
 * | |----------------------| |  
 * | |                      | |
 * | |       Message        | |
 * | |                      | |
 * | |----------------------| |
 * | |    Button1  Button2  | |
 * | |----------------------| |
 * |--------------------------|
 * Therefore you can use this dialog in any way that suites you.
 * 
 * Available intent extras:
 * message - String - the message displayed by the dialog
 */
public class AbstractGetTokensDialogActivity extends BaseActivity {
	
	ImageView 	logo;
	TextView 	message;
	Button 		okButton;
	Button 		cancelButton;
	
	/**
	 * Requires a "message" string extra; it is the only content this base dialog fills in. The
	 * logo and both buttons come from the fixed layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.abstract_get_tokens_dialog_activity);
		
		logo = (ImageView) 	findViewById(R.id.agtda_logo);
		message = (TextView)findViewById(R.id.agtda_message);
		okButton = (Button) findViewById(R.id.agtda_ok_button);
		cancelButton = (Button)findViewById(R.id.agtda_cancel_button);
		
		Bundle extras = getIntent().getExtras();
		if(!extras.containsKey("message"))
		{
			Log.e(getLocalClassName(), "Intent must contain  a \"message\" key");
			finish();
		}
		
		String text = extras.getString("message");
		message.setText(text);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One Payment analytics event is sent per OK tap, before the payment screen opens,
				// so it counts taps rather than completed purchases.
				PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
			    .setCategory("Payment")
			    .setAction("Choose payment hit")
			    .setLabel("From AbstractGetTokensDialogActivity")
			    .build());
				
				Intent intent = new Intent(context, ChoosePayment.class);
				startActivity(intent);
				// Finishing after starting ChoosePayment means Back from the payment screen skips
				// this dialog.
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; no analytics event is sent.
				finish();
			}
		});
	}


}
