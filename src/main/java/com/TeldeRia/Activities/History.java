/*
 * Shows the signed-in user's history in a list that loads more pages as the user scrolls. In
 * onCreate, a background task fetches the total count and the first page, builds the adapter, and
 * then either keeps the load-more footer or removes it. The scroll listener moves
 * SimpleFooterManager between pull, release and loading. LoadMoreHistoryAsyncTask fetches the next
 * page and then sets the footer back to pull, or disables it once everything is loaded. The API
 * key in use at creation is kept; on resume or a login change the screen closes if the user is
 * logged out, or restarts itself if the key has changed.
 */
package com.TeldeRia.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Adapters.HistoryAdapter;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryCountInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryObject;

import java.util.List;

public class History extends BaseActivityWithSidePanel {
	ListView list;
	View endDetectorFooter;
	HistoryAdapter adapter;
	/**
	 * Set at the end of onCreate and compared with the current key in onResume and
	 * loginStateChanged to detect an account switch.
	 */
	String createdApiKey;
	/**
	 * Last state from onScrollStateChanged; onScrollChanged compares it with 0 (idle) and 1 (touch
	 * scrolling).
	 */
	int savedScrollState;
	int savedLastVisiblePosition;
	PranksDB mPranksDB;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPranksDB = PranksDB.getInstance();
		setContentView(R.layout.history);
		list = (ListView)findViewById(R.id.history_list);
		// Empty view placed after the load-more footer, so it always sits at the last list
		// position (count-1) and the load-more footer at count-2.
		endDetectorFooter = new View(context);
		mSimpleFooterManager = new SimpleFooterManager(context);
		// Order matters: the load-more footer must come before the end detector for the count-1
		// and count-2 position checks to hold; both are added before the adapter is set later in
		// onPostExecute.
		list.addFooterView(mSimpleFooterManager.getFooter());
		list.addFooterView(endDetectorFooter);		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				savedScrollState = scrollState;
				onScrollChanged((ListView)view);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// A NullPointerException during the footer update is swallowed so scrolling goes
				// on.
				try {
					onScrollChanged((ListView)view);
					savedLastVisiblePosition = view.getLastVisiblePosition();
				} catch (NullPointerException e) {
				}
			}


			// Drives the pull / release / loading states of the "load more" footer
			public void onScrollChanged(ListView view) {
				// No transitions while disabled or while a page request runs, so only one
				// load-more request is in flight at a time.
				if (mSimpleFooterManager.state == SimpleFooterManager.FooterState.disabled || mSimpleFooterManager.state == SimpleFooterManager.FooterState.loading) {
					log("doing nothing");
				} else {
					// Starts loading only when the finger is not on the list, the footer is armed
					// (release) and the end detector is visible; count > 2 requires at least one
					// row besides the two footers. Example: 20 rows plus 2 footers give count 22,
					// so last visible 21 triggers the request.
					if (savedScrollState != 1 && mSimpleFooterManager.state == SimpleFooterManager.FooterState.release && view.getLastVisiblePosition() == view.getCount()-1 && view.getCount() > 2){ 						
						mSimpleFooterManager.setLoading();
						view.setSelectionFromTop(view.getCount(), view.getHeight());
						new LoadMoreHistoryAsyncTask().execute();
						log("switch to loading");
					} else {
						// When idle with the load-more footer as the last visible row, the list
						// snaps so only a third of it shows. Example: list height 800 and footer
						// height 150 put the footer top at 750, leaving 50 pixels visible.
						if (savedScrollState == 0 && view.getLastVisiblePosition() == view.getCount()-2){
							view.setSelectionFromTop((view.getCount()-2), (view.getHeight() - mSimpleFooterManager.getFooter().getHeight()/3));
						}
						// Seeing the end detector arms the footer; scrolling back until it is
						// hidden disarms it, and setPull plays the reverse arrow animation.
						if (mSimpleFooterManager.state != SimpleFooterManager.FooterState.release && view.getLastVisiblePosition() == view.getCount()-1) {
							mSimpleFooterManager.setRelease();
							log("switch to relese");
						} else if (mSimpleFooterManager.state == SimpleFooterManager.FooterState.release && view.getLastVisiblePosition() != view.getCount()-1) {
							mSimpleFooterManager.setPull();
							log("switch from release to pull");
						}
					}
				}
			}
		});

		// Initial load: the count and the first page are fetched in one background pass. A null
		// from either call shows an error dialog, and a zero count shows the empty-history dialog;
		// both dialogs close the screen.
		new AsyncTask<Void, Void, GetHistoiryAsyncReturn>(){

			@Override
			protected void onPreExecute() {
				progress.show();
				super.onPreExecute();
			}

			@Override
			protected GetHistoiryAsyncReturn doInBackground(Void... params) {
				HistoryCountInteger mHistoryCountInteger = mPrankdialAPI.getHistoryCount(prefs.user.getApiKey());
				List<HistoryObject> mHistoryObjectsArray = mPrankdialAPI.getHistory(prefs.user.getApiKey());
				return new GetHistoiryAsyncReturn(mHistoryCountInteger, mHistoryObjectsArray);
			}

			@Override
			protected void onPostExecute(GetHistoiryAsyncReturn result) {
				
				if (result.mHistoryCountInteger == null || result.mHistoryObjectsArray == null) {
					showMessageAndClose(R.string.history_error);
				} else {					
					int totalCount = result.mHistoryCountInteger.getHistoryCount();
					if (totalCount == 0) {
						showMessageAndClose(R.string.history_nopranks);
					} else {
						List<HistoryObject> dataHolder = result.mHistoryObjectsArray;						
						adapter = new HistoryAdapter(context, totalCount, prefs.user.getApiKey(), dataHolder, mPranksDB);
						list.setAdapter(adapter);	
						// If the adapter already reports its maximum count, there is nothing more
						// to page, so the footer is removed and disabled.
						if (adapter.getMaxCount() == adapter.getCount()) {
							list.removeFooterView(mSimpleFooterManager.getFooter());
							mSimpleFooterManager.setDisabled();
						} else {
							mSimpleFooterManager.setPull();
						}
					}
					progress.hide();
					super.onPostExecute(result);
				}
			}

		}.execute();
		// Runs right after execute() returns, before the initial load finishes.
		createdApiKey = prefs.user.getApiKey();
	}
	
	/**
	 * Fetches the next page, using the adapter's current row count as the offset (for example, 20
	 * loaded rows request from 20).
	 */
	public class LoadMoreHistoryAsyncTask extends AsyncTask<Void, Void, List<HistoryObject>> {
		@Override
		protected void onPreExecute() {
			mSimpleFooterManager.setLoading();
			super.onPreExecute();
		}

		@Override
		protected List<HistoryObject> doInBackground(Void... params) {
			return ((BaseActivity) context).mPrankdialAPI.getHistory(prefs.user.getApiKey(), adapter.getCount());
		}

		@Override
		protected void onPostExecute(List<HistoryObject> result) {
			// A null page leaves the data unchanged, but the footer is still re-evaluated below,
			// so it returns to pull and the user can pull again to retry.
			if (result!=null){
				adapter.addData(result);
			}
			if (adapter.getMaxCount() == adapter.getCount()) {
				list.removeFooterView(mSimpleFooterManager.getFooter());
				mSimpleFooterManager.setDisabled();
			} else {
				mSimpleFooterManager.setPull();
			}
			
			super.onPostExecute(result);
		}

	}	
	
	/**
	 * Pairs the two results of the initial background fetch so onPostExecute can check both for
	 * null.
	 */
	class GetHistoiryAsyncReturn {
		public GetHistoiryAsyncReturn(HistoryCountInteger object1,
				List<HistoryObject> array1) {
			mHistoryCountInteger = object1;
			mHistoryObjectsArray = array1;
		}
		HistoryCountInteger mHistoryCountInteger;
		List<HistoryObject> mHistoryObjectsArray;		
	}
	
	/**
	 * Owns the inflated footer view and switches between its load-more layout (text plus arrow)
	 * and its loading layout; state starts at pull and is read directly by the scroll listener.
	 */
	public static class SimpleFooterManager
	{
		Context context;
		LinearLayout listFooter;
		LinearLayout loadMoreLayout;
		LinearLayout loadingLayout;
		TextView text;
		ImageView arrow;

		public enum FooterState{
			pull,
			release,
			loading,
			disabled,
		}
		
		FooterState state;
		public SimpleFooterManager(Context context) {
			this.context = context;
			listFooter = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.history_list_footer, null, false);
			loadMoreLayout = (LinearLayout) listFooter.findViewById(R.id.historylistfooter_loadmorelayout);
			loadingLayout = (LinearLayout) listFooter.findViewById(R.id.historylistfooter_loadinglayout);
			text = (TextView) listFooter.findViewById(R.id.historylistfooter_text);
			arrow = (ImageView) listFooter.findViewById(R.id.historylistfooter_arrow);
			state = FooterState.pull;
		}
		
		public LinearLayout getFooter() {
			return listFooter;
		}
		
		public void setLoading() {
			loadingLayout.setVisibility(View.VISIBLE);
			loadMoreLayout.setVisibility(View.GONE);
			state=FooterState.loading;
		}
		
		public void setPull() {
			if (state == FooterState.release) {
				// Rotates the arrow back from 180 to 0 only when leaving release; otherwise the
				// animation is cleared so the arrow shows its default orientation.
				RotateAnimation aRotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				aRotateAnimation.setDuration(200);
				aRotateAnimation.setFillAfter(true);
				arrow.clearAnimation();
				arrow.startAnimation(aRotateAnimation);
			} else {
				arrow.clearAnimation();
			}
			loadingLayout.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			text.setText(R.string.history_load_more_pull);
			state=FooterState.pull;
		}
		
		public void setRelease() {
			loadingLayout.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			text.setText(R.string.history_load_more_release);
			state=FooterState.release;
			// Turns the arrow from 0 to -180 over 200 ms; setFillAfter keeps it turned until
			// setPull reverses it.
			RotateAnimation aRotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			aRotateAnimation.setDuration(200);
			aRotateAnimation.setFillAfter(true);
			arrow.clearAnimation();
			arrow.startAnimation(aRotateAnimation);
		}

		/**
		 * Hides both layouts; callers also remove the footer view from the list.
		 */
		public void setDisabled() {
			loadingLayout.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.GONE);
			state=FooterState.disabled;
		}
	}	
	SimpleFooterManager mSimpleFooterManager;
	
	@Override
	public void loginStateChanged(boolean isLoggedIn) {
		// Checks the stored login rather than the parameter. A different key starts a fresh
		// History so the list reloads for the new account.
		if (!prefs.user.isLoggedIn()) {
			finish();
		} else {
			if (!prefs.user.getApiKey().equals(createdApiKey)) {
				Intent aIntent = new Intent(context, History.class);
				startActivity(aIntent);
				finish();
			}
		}
		super.loginStateChanged(isLoggedIn);
	}	
	
	@Override
	public void onResume() {
		// Same check as loginStateChanged, to catch a logout or an account switch made while this
		// screen was in the background.
		if (!prefs.user.isLoggedIn()) {
			finish();
		} else {
			if (!prefs.user.getApiKey().equals(createdApiKey)) {
				Intent aIntent = new Intent(context, History.class);
				startActivity(aIntent);
				finish();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the PranksDB handle taken in onCreate and passed to the adapter.
		mPranksDB.close();
		super.onDestroy();
	}

	/**
	 * Modal notice whose OK button finishes the activity; used for both the error and the
	 * empty-history cases.
	 */
	public void showMessageAndClose(int mesageResID) {
		AlertDialog ad = new AlertDialog.Builder(context).setTitle(R.string.history_title)
				.setMessage(mesageResID)
				.setPositiveButton(R.string.history_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}

				}).create();
		ad.show();
	}
}
