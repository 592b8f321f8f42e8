/*
 * Configurable upsell dialog. The constructor and setters only store texts, icons, colours and
 * listeners in fields, and onCreate inflates premium_prank_dialog and applies them, so setters
 * take effect only if called before the dialog is first created. Empty texts keep the layout's own
 * strings, except an empty text1, which hides the top text; zero colour or icon values keep the
 * layout's own. Without a custom OK listener, OK sends an analytics event, opens ChoosePayment and
 * dismisses; without a cancel listener, Cancel only dismisses. A second message row and a top bar
 * with a counter can be switched on.
 */
package com.TeldeRia.Activities.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.ChoosePayment;
import com.TeldeRia.PrankdialApplication;
import com.google.android.gms.analytics.HitBuilders;

public class PremiumPrankDialog extends Dialog {


	LinearLayout layout,topBar,loginButton;
	Button okButton, cancelButton;
	TextView tv_top, tv_btm,tokenInfo_count,tokenInfo_text;
	ImageView panelToggle;
	View iconView;
	/**
	 * Used both to inflate the layout and to start ChoosePayment from the default OK handler.
	 */
	Context context;
	/**
	 * Colour value passed to setBackgroundColor; 0 keeps the layout's background.
	 */
	int background;
	int icon,icon2;
	String text1, text2,message1,message2,okBtnText, cancelBtnText;
	/**
	 * When null at onCreate, each button falls back to its default handler.
	 */
	android.view.View.OnClickListener okListener, cancelListener;
	
	/**
	 * Called after the dialog dismisses, when the top bar toggle is tapped.
	 */
	public interface OnToggleClickListener{
		public void onToggleClick();
	}
	public PremiumPrankDialog(Context context, int theme,int background,int icon,String text1,String text2,String okBtn) {
		super(context, theme);
		this.context = context;
		this.background = background;
		this.icon = icon;
		this.text1 = text1;
		this.text2 = text2;
		okBtnText = okBtn;
	}
	
	/**
	 * Only stores values; the second row appears only if m2 is non-empty when onCreate runs, and
	 * an icon2 of 0 keeps the layout's icon.
	 */
	public void addSecondMessage(String m1,String m2,int icon2){
		this.icon2 = icon2;
		this.message1 = m1;
		this.message2 = m2;
	}
	
	/**
	 * Does nothing unless onCreate has already run, since layout and the top bar views are
	 * assigned only there, so call it after show(). The cross and the toggle both dismiss, but
	 * only the toggle also calls listener, which may be null.
	 */
	public void toTopWithMargin(String count, String text, final OnToggleClickListener listener){
		if (layout != null) {
			topBar.setVisibility(View.VISIBLE);
			layout.setGravity(Gravity.TOP);
			tokenInfo_count.setText(count);
			tokenInfo_text.setText(text);
			loginButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			panelToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(listener!=null) listener.onToggleClick();
				}
			});
		}
	}

	
	/**
	 * A listener set here replaces the default payment handler entirely and is not wrapped with
	 * dismiss, so it must close the dialog itself if that is wanted.
	 */
	public void setOkButton(String text,  android.view.View.OnClickListener listener){
		this.okBtnText = text;
		this.okListener = listener;
	}
	
	public void setCancelButton(String text,  android.view.View.OnClickListener listener){
		this.cancelBtnText = text;
		this.cancelListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout)inflater.inflate(R.layout.premium_prank_dialog, null);
		if (background!=0) {
			layout.setBackgroundColor(background);			
		}
		setContentView(layout);
		tv_top = (TextView)layout.findViewById(R.id.premium_text_top);
		tv_btm = (TextView)layout.findViewById(R.id.premium_text_btm);
		iconView = layout.findViewById(R.id.premium_icon);
		
		topBar = (LinearLayout)layout.findViewById(R.id.dialog_topbar);
		// These views are looked up on the dialog rather than on layout; they resolve because
		// setContentView(layout) has already run.
		panelToggle = (ImageView) findViewById(R.id.dialog_topbar_toggle);
		tokenInfo_count = (TextView) findViewById(R.id.dialog_topbar_count);
		tokenInfo_text = (TextView) findViewById(R.id.dialog_topbar_text);
		loginButton = (LinearLayout) findViewById(R.id.dialog_topbar_cross);
		
		
		if (!TextUtils.isEmpty(text1)) {
			tv_top.setText(text1);
		}
		else{
			tv_top.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(text2)) {
			tv_btm.setText(text2);
		}
		if (icon != 0) {			
			iconView.setBackgroundResource(icon);
		}
		okButton = (Button)findViewById(R.id.btn_get_tokens);
		cancelButton= (Button)findViewById(R.id.btn_okay);
		
		if (!TextUtils.isEmpty(okBtnText)) {
			okButton.setText(okBtnText);		
		}
		if (!TextUtils.isEmpty(cancelBtnText)) {
			cancelButton.setText(cancelBtnText);		
		}
		if (okListener!=null) {
			okButton.setOnClickListener(okListener);
		}
		else {
			okButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
			
					//Tracker
					PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Payment")
					.setAction("Choose payment hit")
					.setLabel("From PremiumPrankDialog")
					.build());
					
					Intent intent = new Intent(context, ChoosePayment.class);
					context.startActivity(intent);
					dismiss();
				}
			});
			
		}
		
		if (cancelListener!=null) {
	
			cancelButton.setOnClickListener(cancelListener);
		}
		else {
			cancelButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// The second row stays hidden unless message2 is non-empty; message1 alone never shows it.
		if (!TextUtils.isEmpty(message2)) {
			LinearLayout second_layout = (LinearLayout)layout.findViewById(R.id.second_layout);
			// This local shadows the iconView field, so setting icon2 here leaves the main icon
			// untouched.
			View iconView = layout.findViewById(R.id.premium_icon_1);
			TextView tv2 = (TextView)layout.findViewById(R.id.premium_message_btm);
			second_layout.setVisibility(View.VISIBLE);
			if (icon2 != 0) {			
				iconView.setBackgroundResource(icon2);
			}
			
			tv2.setText(message2);
			TextView tv1 = (TextView)layout.findViewById(R.id.premium_message_top);
			
			if (!TextUtils.isEmpty(message1)) {
				tv1.setText(message1);
			}
			else{
				tv1.setVisibility(View.GONE);
			}
			
		}
	}
	/**
	 * okButton is assigned in onCreate, so this must be called after the dialog has been created.
	 */
	public void disableOk(){
		okButton.setVisibility(View.GONE);
	}
	
}
