/*
 * Caller-number input built on BaseInputLayout that supplies only its own layout and the hints
 * shown when the number is cleared or typed.
 */
package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolsaLia.R;

public class PrankdialCallerInputLayout extends BaseInputLayout {

	public PrankdialCallerInputLayout(Context context) {
		super(context);
		init();
	}
	
	public PrankdialCallerInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflates caller_input_layout into this view and binds the inherited country picker, text,
	 * clear, contacts and dialpad fields to its children.
	 */
	@Override
	protected void initControls(){
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.caller_input_layout, this);
		countryPicker = (PrankdialCountryPicker) findViewById(R.id.callerinputlayout_countryPicker);
		phoneText = (TextView) findViewById(R.id.callerinputlayout_callerText);
		clear = (ImageView) findViewById(R.id.callerinputlayout_clear);

		contacts = (ImageView) findViewById(R.id.callerinputlayout_contacts);
		dialpad = (PrankdialDialpad) findViewById(R.id.callerinputlayout_dialpad);
	}
	
	/**
	 * Clearing shows the anonymous hint, while appending a digit switches to the regular prompt.
	 */
	@Override
	protected void onTextCleared(){
		phoneText.setHint(R.string.createprank_caller_prompthint_anonymous);
	}
	
	@Override
	protected void onTextAppended(){
		phoneText.setHint(R.string.createprank_caller_prompthint);
	}
}
