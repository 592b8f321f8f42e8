/*
 * Area-code picker that switches between a compact collapsed row and a full-height expanded panel,
 * which holds a gallery of every code in AreaCodeDB and a dialpad. Tapping the collapsed area,
 * number or hint expands the panel, blocks touches on the enclosing ScrollView and pins it to this
 * view. The dialpad's done action collapses the panel again and copies a complete three-digit code
 * and its number into the collapsed row. Digits typed on the dialpad extend the code only while
 * the database contains the result. The expanded flag is the state that every touch, layout and
 * scroll listener checks, and getPhoneNumber reads only the collapsed row.
 */
package com.TeldeRia.Activities.Widgets;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Database.AreaCodeDB;

public class PrankdialAreacodeInputLayout extends LinearLayout{
	LinearLayout collapsedLayout;
	PrankdialCountryPicker collapsed_country;
	TextView collapsed_area;
	TextView collapsed_number;
	TextView collapsed_hint;
	ImageView collapsed_clear;
	
	LinearLayout expandedLayout;
	LinearLayout expanded_inputLayout;
	TextView expanded_areaText;
	TextView expanded_numberText;
	TextView expanded_cityText;
	
	Gallery expanded_gallery;
	PrankdialDialpad expanded_dialpad;
	
	ImageView arrowLeft;
	ImageView arrowRight;
	
	AreaCodeDB mAreaCodeDB;
	
	/**
	 * True from an expand tap until onDone; the listeners attached to the parent scroller stay in
	 * place and act only while this is true.
	 */
	boolean expanded;
	
	/**
	 * Assigned on the first expand tap, so it stays null until the panel has been opened once.
	 */
	ScrollView parentScroller;
	
	public PrankdialAreacodeInputLayout(Context context) {
		super(context);
		init();
	}
	
	public PrankdialAreacodeInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init(){
		mAreaCodeDB = new AreaCodeDB(getContext());
		
		LayoutInflater.from(getContext()).inflate(R.layout.areacode_input_layout, this);
		collapsedLayout = (LinearLayout) findViewById(R.id.areacodeinputlayout_collapsedLayout);
		collapsed_country = (PrankdialCountryPicker) findViewById(R.id.areacodeinputlayout_collapsed_country);
		collapsed_area = (TextView) findViewById(R.id.areacodeinputlayout_collapsed_edit);
		collapsed_number = (TextView) findViewById(R.id.areacodeinputlayout_collapsed_number);
		collapsed_hint = (TextView) findViewById(R.id.areacodeinputlayout_collapsed_hint);
		collapsed_clear = (ImageView) findViewById(R.id.areacodeinputlayout_collapsed_clear);
		
		expandedLayout = (LinearLayout) findViewById(R.id.areacodeinputlayout_expandedLayout);
		expanded_inputLayout = (LinearLayout) findViewById(R.id.areacodeinputlayout_expanded_inputLayout);
		expanded_areaText = (TextView) findViewById(R.id.areacodeinputlayout_expanded_areaText);
		expanded_numberText = (TextView) findViewById(R.id.areacodeinputlayout_expanded_numberText);
		expanded_cityText = (TextView) findViewById(R.id.areacodeinputlayout_expanded_cityText);
		expanded_gallery = (Gallery) findViewById(R.id.areacodeinputlayout_expanded_gallery);
		expanded_dialpad = (PrankdialDialpad) findViewById(R.id.areacodeinputlayout_expanded_dialpad);

		arrowLeft = (ImageView) findViewById(R.id.arrow_left);
		arrowRight = (ImageView) findViewById(R.id.arrow_right);
		
		expanded_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 hides the left arrow and the last position hides the right one; only
				// middle positions show both again, and with a single entry the first branch wins.
				if (position == 0)
					arrowLeft.setVisibility(View.GONE);
				else if (position == parent.getCount() - 1)
					arrowRight.setVisibility(View.GONE);
				else{
					arrowLeft.setVisibility(View.VISIBLE);
					arrowRight.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
			
		});
		
		expanded = false;
		collapsed_country.setAdapterType(PrankdialCountryPicker.AdapterType.usa);
		
		OnClickListener expandOnCLick = new OnClickListener(){
			public void onClick(View v) {
				expandedLayout.setVisibility(VISIBLE);
				collapsedLayout.setVisibility(GONE);
				expanded = true;
				// Requires the grandparent of this view to be a ScrollView; any other grandparent
				// makes this cast throw ClassCastException.
				parentScroller = (ScrollView) getParent().getParent();
				
				//Block touches on the parent scroller while expanded
				parentScroller.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Consuming every event while expanded stops the user scrolling the panel
						// out of view; once collapsed, events pass through normally.
						if (expanded)
							return true;
						else
							return false;
					}
				});				
				
				//Match the height of the parent scroller
				getLayoutParams().height = parentScroller.getHeight();
				// Setting this view to the scroller's current height makes the expanded panel fill
				// the visible area.
				setLayoutParams(getLayoutParams());
				
				parentScroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						if (expanded) {
							// The height is checked again on each layout pass because the scroller
							// can change size after expansion; comparing first avoids a layout
							// request when nothing changed.
							if (getLayoutParams().height != parentScroller.getHeight()){
								getLayoutParams().height = parentScroller.getHeight();
								setLayoutParams(getLayoutParams());
							}
							// Scrolling to this view's top keeps the panel aligned with the top of
							// the scroller after every layout.
							parentScroller.scrollTo(0, getTop());
						}
					}
				});
				
				parentScroller.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (expanded) {
							// Any scroll that happens while expanded is immediately undone by
							// snapping back to this view's top.
							parentScroller.scrollTo(0, getTop());
						}
					}
				});
			}
		};
		
		collapsed_area.setOnClickListener(expandOnCLick);
		collapsed_number.setOnClickListener(expandOnCLick);
		collapsed_hint.setOnClickListener(expandOnCLick);
		
		collapsed_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("PrankDial", "collapsed clear");
				// Resets both the collapsed and the expanded text, but leaves the expanded flag
				// and the gallery selection as they are.
				collapsed_area.setText("");
				collapsed_number.setText("");
				collapsed_hint.setVisibility(VISIBLE);	
				collapsed_hint.setText(getContext().getString(R.string.createprank_caller_prompthint_anonymous));				
				
				expanded_areaText.setText("");
				expanded_numberText.setText("");
				expanded_cityText.setText("");

				Toast.makeText(getContext(), R.string.createprank_caller_areacide_message_clear, Toast.LENGTH_SHORT).show();
			}
		});
		
		expanded_gallery.setSpacing(0);
		expanded_gallery.setAdapter(new AreacodeAdapter());
		
		expanded_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The texts come straight from the tapped item's views, which getView filled from
				// the same cursor row.
				expanded_areaText.setText(((TextView)view.findViewById(R.id.ailgi_areaText)).getText());
				expanded_numberText.setText(((TextView)view.findViewById(R.id.ailgi_numberText)).getText());
				expanded_cityText.setText(((TextView)view.findViewById(R.id.ailgi_cityText)).getText());
				close();
			}
		});
		
		expanded_dialpad.setOnDialPadPressedListener(new PrankdialDialpad.OnDialPadPressedListener() {
			@Override
			public void onDone() {
				expandedLayout.setVisibility(GONE);
				collapsedLayout.setVisibility(VISIBLE);
				// Restoring WRAP_CONTENT undoes the scroller-height sizing applied when the panel
				// expanded.
				getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				setLayoutParams(getLayoutParams());
				expanded = false;
				
				// Only a complete three-digit code is accepted: "555" shows as "(555)" with its
				// number, while "55" clears both collapsed fields, shows the hint and toasts.
				if (expanded_areaText.getText().length() == 3){
					collapsed_area.setText("(" + expanded_areaText.getText() + ")");
					collapsed_number.setText(expanded_numberText.getText());
					collapsed_hint.setVisibility(GONE);
				}else{
					collapsed_area.setText("");
					collapsed_number.setText("");
					collapsed_hint.setVisibility(VISIBLE);
					
					Toast.makeText(getContext(), R.string.createprank_caller_areacide_message_clear, Toast.LENGTH_SHORT).show();
				}
			}
		
			@Override
			public void onDelete() {
				String oldArea = expanded_areaText.getText().toString();
				// A one-digit or empty code becomes empty; the number and city are cleared because
				// they are only filled for a full code.
				if (oldArea.length()<=1){
					expanded_areaText.setText("");
				}else{
					expanded_areaText.setText(oldArea.substring(0, oldArea.length() - 1));
				}
				expanded_numberText.setText("");
				expanded_cityText.setText("");
			}
			
			@Override
			public void onClear() {
				Log.d("PrankDial", "onClear");
				expanded_areaText.setText("");
				expanded_numberText.setText("");
				expanded_cityText.setText("");
				// Restores the anonymous hint text so the collapsed row prompts for an optional
				// caller again.
				collapsed_hint.setHint(R.string.createprank_caller_prompthint_anonymous);
				
				close();
				
				Toast.makeText(getContext(), R.string.createprank_caller_areacide_message_clear, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onAppend(int number) {
				collapsed_hint.setHint(R.string.createprank_caller_prompthint_areacide);
				String oldArea = expanded_areaText.getText().toString();
				// With three digits already present, the new digit starts a fresh one-digit code
				// and the old number and city are wiped.
				if (oldArea.length() == 3){ //We have full area code, start a new one with this digit
					String newArea = "" + number;
					// A digit whose resulting code is not in the database is ignored, leaving the
					// current code unchanged.
					if (mAreaCodeDB.containsAreaCode(newArea)){
						expanded_areaText.setText(newArea);
						expanded_numberText.setText("");
						expanded_cityText.setText("");
						expanded_gallery.setSelection(((AreacodeAdapter)expanded_gallery.getAdapter()).getPositionForCode(newArea));
					}
				}else if (oldArea.length() < 2){ //We don't have full area code
					// With zero or one digit present, the result has at most two digits, so only
					// the gallery moves, to the first code starting with them.
					String newArea = "" + oldArea + number;
					if (mAreaCodeDB.containsAreaCode(newArea)){
						expanded_areaText.setText(newArea);
						expanded_gallery.setSelection(((AreacodeAdapter)expanded_gallery.getAdapter()).getPositionForCode(newArea));
					}
				}else{ //We don't have full area code
					// With exactly two digits present, this digit completes the code, so the
					// number and city are looked up as well.
					String newArea = "" + oldArea + number;
					if (mAreaCodeDB.containsAreaCode(newArea)){
						expanded_areaText.setText(newArea);
						
						Long areaNumber = mAreaCodeDB.getNumberForAreaCode(newArea);
						String sNumber = areaNumber==null?null:String.valueOf(areaNumber);
						if (sNumber != null){
							// Numbers of ten or more digits are shown from index 4 on: a stored
							// 15551234567 gives "123-4567"; shorter numbers leave the number and
							// city empty and the gallery unmoved.
							if (sNumber.length() > 9){
								expanded_numberText.setText(sNumber.substring(4, 7) + "-" + sNumber.substring(7));
								expanded_cityText.setText(mAreaCodeDB.getNameForAreaCode(newArea));
								expanded_gallery.setSelection(((AreacodeAdapter)expanded_gallery.getAdapter()).getPositionForCode(newArea));
							}
						}
					}
				}
			}
		});
	}
	
	public boolean isExpanded(){
		return expanded;
	}
	
	public void close(){
		// Simulates a tap on the dialpad's done view, so closing runs whatever that view's click
		// handler does instead of repeating the collapse steps here.
		expanded_dialpad.done.performClick();
	}
	
	/**
	 * Needs an exact match; on success it fills the expanded and collapsed rows without expanding
	 * and returns true, otherwise it changes nothing and returns false.
	 */
	public boolean setAreaCodeIfExisits(String area_code){
		boolean ret = false;
		int exactposition = ((AreacodeAdapter)expanded_gallery.getAdapter()).getExactPositionForCode(area_code);
		if (exactposition!=-1){
			expanded_gallery.setSelection(exactposition); 
			expanded_areaText.setText(((AreacodeAdapter)expanded_gallery.getAdapter()).getAreaCodeForPosition(exactposition));
			expanded_numberText.setText(((AreacodeAdapter)expanded_gallery.getAdapter()).getNumberForPosition(exactposition));
			expanded_cityText.setText(((AreacodeAdapter)expanded_gallery.getAdapter()).getNameForPosition(exactposition));
			collapsed_area.setText("(" + expanded_areaText.getText() + ")");
			collapsed_number.setText(expanded_numberText.getText());
			collapsed_hint.setVisibility(GONE);			
			ret = true;
		}
		return ret;
	}
	
	/**
	 * The collapsed texts are joined and stripped of formatting: "(555)" plus "123-4567" gives
	 * "5551234567"; an empty row gives "".
	 */
	public String getPhoneNumber(){
		return (collapsed_area.getText().toString() + collapsed_number.getText().toString())
				.replace("(", "")
				.replace(")", "")
				.replace("-", "")
				.trim();
	}
	
	public String getCountry(){
		return collapsed_country.getCountryCode();
	}
	
	/**
	 * Gallery adapter backed by one cursor over all area codes from its own AreaCodeDB; every
	 * helper repositions that shared cursor, so no caller can rely on its position between calls.
	 */
	class AreacodeAdapter extends BaseAdapter {
		Cursor cursor;
		LayoutInflater inflater;
		
		public AreacodeAdapter() {
			AreaCodeDB mAreaCodeDB = new AreaCodeDB(getContext());
			cursor = mAreaCodeDB.getAllCodes();
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read through the position helpers below rather than through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Linear scan for the first row whose code starts with the prefix; a miss returns 0, which
		 * selects the first gallery item.
		 */
		public int getPositionForCode(String code){
			int ret = 0;
			int areacodeColumnIndex = cursor.getColumnIndex(AreaCodeDB.DB.Tables.AreaCodes.AREA_CODE);
			for (int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				if (cursor.getString(areacodeColumnIndex).startsWith(code)){
					ret = i;
					break;
				}
			}
			return ret;
		}
		
		/**
		 * Unlike the prefix search, a miss returns -1, which setAreaCodeIfExisits checks before
		 * touching any view.
		 */
		public int getExactPositionForCode(String code){
			int ret = -1;
			int areacodeColumnIndex = cursor.getColumnIndex(AreaCodeDB.DB.Tables.AreaCodes.AREA_CODE);
			for (int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				if (cursor.getString(areacodeColumnIndex).equals(code)){
					ret = i;
					break;
				}
			}
			return ret;
		}
		
		public String getAreaCodeForPosition(int position){
			cursor.moveToPosition(position);
			return cursor.getString(cursor.getColumnIndex(AreaCodeDB.DB.Tables.AreaCodes.AREA_CODE));
		}
		
		public String getNumberForPosition(int position){
			cursor.moveToPosition(position);
			// Drops the first four characters and formats the next seven as three plus four:
			// "15551234567" gives "123-4567"; fewer than eleven characters throws
			// StringIndexOutOfBoundsException.
			String number = cursor.getString(cursor.getColumnIndex(AreaCodeDB.DB.Tables.AreaCodes.NUMBER)).substring(4);
			return number.substring(0, 3) + "-" + number.substring(3, 7);
		}
		
		public String getNameForPosition(int position){
			cursor.moveToPosition(position);
			return cursor.getString(cursor.getColumnIndex(AreaCodeDB.DB.Tables.AreaCodes.AREA_NAME));
		}

		class AreacodeAdapterItemHolder{
			TextView code;
			TextView name;
			TextView number;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			AreacodeAdapterItemHolder holder;
			// A new row inflates the item layout and caches its three TextViews in a holder tag; a
			// recycled row reuses that holder and only resets the texts.
			if (view == null) {
				holder = new AreacodeAdapterItemHolder();
				view = inflater.inflate(R.layout.areacode_input_layout_gallery_item, null);				
				holder.code = (TextView) view.findViewById(R.id.ailgi_areaText);
				holder.number = (TextView) view.findViewById(R.id.ailgi_numberText);
				holder.name = (TextView) view.findViewById(R.id.ailgi_cityText);
				view.setTag(holder);
			} else {
				holder = (AreacodeAdapterItemHolder) view.getTag();
			}
			holder.code.setText(getAreaCodeForPosition(position));
			holder.number.setText(getNumberForPosition(position));
			holder.name.setText(getNameForPosition(position));
			return view;
		}
	}
}
