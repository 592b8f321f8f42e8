/*
 * Presents the benefits of tokens as a list of icon-and-text rows built from a fixed array, with
 * alternating row colours. Gradient overlays at the top and bottom of the list hide when the list
 * is scrolled fully to that edge. The get-tokens button and the action bar's top-right button both
 * lead to onBackPressed, so the screen simply returns to whatever opened it.
 */
package com.TeldeRia.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.R;

public class WhyTokensRockActivity extends BaseActivityWithSidePanel
										  implements View.OnClickListener {
	
	/**
	 * Array order is display order; each entry pairs a drawable with its caption string.
	 */
	private static final WhyTokensRockItem[] WHY_TOKENS_ROCK_ARRAY = {
			new WhyTokensRockItem(R.drawable.ic_pig, R.string.label_wtr_no_charge),
			new WhyTokensRockItem(R.drawable.ic_no, R.string.label_wtr_no_advertisements),
			new WhyTokensRockItem(R.drawable.ic_eye, R.string.label_wtr_view_history),
			new WhyTokensRockItem(R.drawable.ic_star, R.string.label_wtr_send_exclusive_pranks),
			new WhyTokensRockItem(R.drawable.ic_owl, R.string.label_wtr_make_calls_11pm),
			new WhyTokensRockItem(R.drawable.ic_headphones, R.string.label_wtr_live_streaming),
			new WhyTokensRockItem(R.drawable.ic_micro, R.string.label_wtr_extra_recording_time),
			new WhyTokensRockItem(R.drawable.ic_earth, R.string.label_wtr_call_internationally),
			new WhyTokensRockItem(R.drawable.ic_contact, R.string.label_wtr_contact_book),
			new WhyTokensRockItem(R.drawable.ic_plane, R.string.label_wtr_prompt)
	};
	
	ListView whyTokensRockList;
	View topGradient;
	View bottomGradient;
	Button getTokens;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_why_tokens_rock);
		
		whyTokensRockList = (ListView) findViewById(R.id.lvWhyTokensRockList);
		getTokens = (Button) findViewById(R.id.btnGetTokens);
		topGradient = findViewById(R.id.vTopGradient);
		bottomGradient = findViewById(R.id.vBottomGradient);
		
		
		WhyTokensRockAdapter adapter =
				new WhyTokensRockAdapter(this, R.layout.item_why_tokens_rock, WHY_TOKENS_ROCK_ARRAY);
		whyTokensRockList.setAdapter(adapter);
		whyTokensRockList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The top fade hides only when the first row is visible and its top sits exactly
				// at the list's top edge; any partial scroll shows it.
				topGradient.setVisibility((firstVisibleItem == 0 &&
										  view.getChildAt(0) != null &&
										  view.getChildAt(0).getTop() == 0) ? View.GONE : View.VISIBLE);
				// The bottom fade hides only when the last item is visible and the bottom of the
				// last child equals the list's bottom; otherwise it stays visible.
				bottomGradient.setVisibility((firstVisibleItem + visibleItemCount == totalItemCount &&
										     view.getChildAt(totalItemCount - 2) != null &&
										     view.getChildAt(view.getChildCount() - 1).getBottom() ==
										     whyTokensRockList.getBottom()) ? View.GONE : View.VISIBLE);
			}
		});
		
		getTokens.setOnClickListener(this);
	}
	
	@Override
	protected void initActionBar() {
		// The right-top icon becomes a cross, and the token info is hidden, since this screen acts
		// as a closable page.
		setRightTopIcon(R.drawable.cross);
		baseActivityTitle.setVisibility(View.VISIBLE);
		baseActivityTitle.setText(R.string.title_why_tokens_rock);
		tokenInfo.setVisibility(View.GONE);
	}
	
	@Override
	protected void initActionBarListeners() {
		// Clicks on loginButton are routed to this activity's onClick instead of the base
		// behaviour.
		loginButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both ids fall through to the same back navigation.
			case R.id.btnGetTokens:
			case R.id.baseactivity_login:
				onBackPressed();
				break;
		}
	}
	
	class WhyTokensRockAdapter extends ArrayAdapter<WhyTokensRockItem> {
		
		public WhyTokensRockAdapter(Context context,
									int resource,
									WhyTokensRockItem[] objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag; only new rows are inflated and
			// have their child views looked up.
			View row = convertView;
			WhyTokensRockHolder holder;
			
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.item_why_tokens_rock, null);
				holder = new WhyTokensRockHolder();
				row.setTag(holder);
				
				holder.icon = (ImageView) row.findViewById(R.id.icon);
				holder.text = (TextView) row.findViewById(R.id.text);
			} else {
				holder = (WhyTokensRockHolder) row.getTag();
			}
			
			WhyTokensRockItem item = getItem(position);
			
			// Even positions are dark grey and odd ones black, so row 0 is dark grey, row 1 black,
			// row 2 dark grey.
			row.setBackgroundColor(getResources().getColor((
					position % 2 == 0) ? R.color.color_list_item_dark_grey :
										 R.color.color_list_item_black));
			holder.icon.setImageResource(item.imageRes);
			holder.text.setText(item.stringRes);
			
			return row;
		}
	}
	
	/**
	 * Immutable pair of resource ids: one drawable for the icon and one string for the caption.
	 */
	static class WhyTokensRockItem {
		
		int imageRes;
		int stringRes;
		
		WhyTokensRockItem(int imageRes, int stringRes) {
			this.imageRes = imageRes;
			this.stringRes = stringRes;
		}
	}
	
	/**
	 * Caches a row's icon and text views in the row's tag so that getView skips findViewById on
	 * recycled rows.
	 */
	static class WhyTokensRockHolder {
		
		ImageView icon;
		TextView text;
	}
}
