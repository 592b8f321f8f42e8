/*
 * Implements the account screen, where three tab buttons share one ListView and swap its adapter,
 * footers, scroll listener and padding between history, purchases and settings. History and
 * purchases are each fetched once by an AsyncTask that calls mPrankdialAPI with the user's API
 * key; the resulting adapters are cached in fields, so later tab switches reuse them without
 * network calls. History is paged: HistoryScrollListener moves a SimpleFooterManager through pull,
 * release and loading states, and LoadMoreHistoryAsyncTask appends the next page. When the login
 * state or API key changes, onResume and loginStateChanged close or restart the screen.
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Adapters.HistoryAdapter;
import com.TeldeRia.Activities.Adapters.PurchaseAdapter;
import com.TeldeRia.Activities.Adapters.SettingsAdapter;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryCountInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.PurchaseObject;

import java.util.ArrayList;
import java.util.List;

public class Account extends BaseActivityWithSidePanel  {
	
	ListView 		historyList;
	Button 			history;
	Button 			purchases;
	Button 			settings;
	
	HistoryAdapter 		historyAdapter;
	PurchaseAdapter 	purchaseAdapter;
	SettingsAdapter 	settingsAdapter;
	
		/**
		 * A blank row added after the loading footer, so with both footers present the loading
		 * footer sits at count-2 and this row at count-1; the scroll logic compares the last
		 * visible position against these two positions.
		 */
		View		 	historyEndDetectorFooter;
		SimpleFooterManager		historySimpleFooterManager;
		/**
		 * Last visible position and scroll state are written by HistoryScrollListener; the saved
		 * scroll state is read on the next onScrollChanged call.
		 */
		int				historySavedLastVisiblePosition;
		int				historySavedScrollState;
	
	/**
	 * The API key in use when the screen was built; comparing it later detects that another user
	 * has logged in.
	 */
	String createdApiKey;
	
	PranksDB mPranksDB;
	TextView 	tvEmptyListInformation;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared database handle that is passed to both list adapters and closed in onDestroy.
		mPranksDB = PranksDB.getInstance();
		
		setContentView(R.layout.account);
		
		
		historyList = (ListView) findViewById(R.id.account_history_list);
		
		// Read before any tab click changes it, so the history tab can restore the layout's
		// padding after the other tabs have set it to zero.
		final int defaultPadding = historyList.getPaddingBottom();
		historyEndDetectorFooter = new View(context);
		historySimpleFooterManager = new SimpleFooterManager(context);
		
		
		
		history = (Button) 	findViewById(R.id.account_toggle_history);
		purchases = (Button) findViewById(R.id.account_toggle_purchases);	
		settings = (Button) findViewById(R.id.account_toggle_settings);	
		
		tvEmptyListInformation = (TextView)findViewById(R.id.tvEmptyListInformation);
		
		// Built once per activity and holds a single entry, so switching to settings never needs a
		// fetch.
		settingsAdapter = new SettingsAdapter(this, prefs, mPrankdialAPI, device_id);
		
		
		settingsAdapter.add(getString(R.string.reminder_emails));
		
		/* GESTURES */
		
		//  Show history
		history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the selected tab's button blocks repeat clicks, so the footers are not
				// added twice.
				history.setEnabled(false);
				settings.setEnabled(true);
				purchases.setEnabled(true);
				// Footers are added before any adapter is set here, which ListView requires on
				// older platform versions.
				historyList.addFooterView(historySimpleFooterManager.getFooter());
				historyList.addFooterView(historyEndDetectorFooter);
				historyList.setOnScrollListener(new HistoryScrollListener());
	
				// The first visit starts a fetch; later visits reuse the cached adapter and only
				// update the empty-list message.
				if(historyAdapter == null)
				{
					new HistoryAsync().execute();
				}else
				{
					historyList.setAdapter(historyAdapter);
					if(historyAdapter.getCount() == 0)
					{
						tvEmptyListInformation.setText( R.string.history_have_not_sent);
						tvEmptyListInformation.setVisibility(View.VISIBLE);
					}else
					{
						tvEmptyListInformation.setVisibility(View.GONE);
					}
				}
				
				// Only the history list uses the layout's default padding
				historyList.setPadding(defaultPadding, defaultPadding, 
									   defaultPadding, defaultPadding);
				
			}
		});
		
		//  Show purchases
		purchases.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				history.setEnabled(true);
				settings.setEnabled(true);
				purchases.setEnabled(false);
				// Leaving history removes both footers and the scroll listener, so the paging
				// logic cannot act on the purchases list.
				historyList.removeFooterView(historySimpleFooterManager.getFooter());
				historyList.removeFooterView(historyEndDetectorFooter);
				historyList.setOnScrollListener(null);

				
				// Cached like history: the network is called only while no purchase adapter
				// exists.
				if(purchaseAdapter != null)
				{
					historyList.setAdapter(purchaseAdapter);
					if(purchaseAdapter.getCount() == 0)
					{
						tvEmptyListInformation.setText( R.string.purchase_have_not_done);
						tvEmptyListInformation.setVisibility(View.VISIBLE);
					}else
					{
						tvEmptyListInformation.setVisibility(View.GONE);
					}
				}
				else
				{
					new PurchaseAsync().execute();
				}
				
				historyList.setPadding(0, 0, 
									   0,  0);
			}
		});
		
		//	Show settings
		settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				history.setEnabled(true);
				settings.setEnabled(false);
				purchases.setEnabled(true);
				// The settings list always has one entry, so the empty-list message is hidden
				// without a check.
				tvEmptyListInformation.setVisibility(View.GONE);
				
				historyList.removeFooterView(historySimpleFooterManager.getFooter());
				historyList.removeFooterView(historyEndDetectorFooter);
				historyList.setOnScrollListener(null);
				
				historyList.setAdapter(settingsAdapter);
				
				historyList.setPadding(0, 0, 
									   0,  0);
			}
		});
		
		
		createdApiKey = prefs.user.getApiKey();
		
		// Selecting history on start triggers the first history fetch.
		history.performClick();
	}
	
	@Override
	public void loginStateChanged(boolean isLoggedIn) {
		// Checks the stored preferences rather than the isLoggedIn argument. Logging out closes
		// the screen; a different user's key starts a fresh Account and closes this one, so no
		// data from the previous user remains.
		if(!prefs.user.isLoggedIn())
		{
			finish();
		}
		else
		{
			if(!prefs.user.getApiKey().equals(createdApiKey))
			{
				Intent intent = new Intent(context, Account.class);
				startActivity(intent);
				finish();
			}
		}
		
		super.loginStateChanged(isLoggedIn);
	}
	
	@Override
	public void onResume()
	{
		// Repeats the login check because the login may have changed while the screen was paused.
		if(!prefs.user.isLoggedIn())
		{
			finish();
		}
		else
		{
			if(!prefs.user.getApiKey().equals(createdApiKey))
			{
				Intent intent = new Intent(context, Account.class);
				startActivity(intent);
				finish();
			}
		}
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mPranksDB.close();
		super.onDestroy();
	}
	
	/**
	 * Shows a dialog with the given message; pressing OK closes the activity. It is used when the
	 * first history load fails.
	 */
	public void showMessageAndClose(int mesageResID)
	{
		new AlertDialog.Builder(context)
			.setTitle(R.string.history_title)
			.setMessage(mesageResID)
			.setPositiveButton(R.string.history_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			}).create().show();
	}
	
	/**
	 * Carries both background results back to onPostExecute, since an AsyncTask returns a single
	 * value.
	 */
	class GetHistoiryAsyncReturn
	{
		List<HistoryObject> 	mHistoryObjectsArray;
		HistoryCountInteger 	mHistoryCountInteger;
		
		public GetHistoiryAsyncReturn(HistoryCountInteger historyCount, List<HistoryObject> history)
		{
			this.mHistoryCountInteger = historyCount;
			this.mHistoryObjectsArray = history;
		}
	}
	
	class HistoryAsync extends AsyncTask<Void, Void, GetHistoiryAsyncReturn>{

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected GetHistoiryAsyncReturn doInBackground(Void... params) {
			// Both requests run one after the other on the background thread, and the code treats
			// a null from either one as a failure.
			HistoryCountInteger mHistoryCountInteger = mPrankdialAPI.getHistoryCount(prefs.user.getApiKey());
			List<HistoryObject> mHistoryObjectsArray = mPrankdialAPI.getHistory(prefs.user.getApiKey());
			
			return new GetHistoiryAsyncReturn(mHistoryCountInteger, mHistoryObjectsArray);
		}

		@Override
		protected void onPostExecute(GetHistoiryAsyncReturn result) {
			// Either result missing means the history cannot be shown, so the user gets the error
			// dialog and the screen closes.
			if( result.mHistoryCountInteger == null || result.mHistoryObjectsArray == null)
			{	
				showMessageAndClose(R.string.history_error);
			}
			else if(result.mHistoryCountInteger.getHistoryCount() == 0)
			{
				int historyCount = result.mHistoryCountInteger.getHistoryCount();
				List<HistoryObject> dataHolder = result.mHistoryObjectsArray;
				
				historyAdapter = new HistoryAdapter(context, historyCount, prefs.user.getApiKey(), dataHolder,mPranksDB);
				
				historyList.setAdapter(historyAdapter);
				historySimpleFooterManager.setDisabled();
				progress.hide();
				
				tvEmptyListInformation.setText( R.string.history_have_not_sent);
				tvEmptyListInformation.setVisibility(View.VISIBLE);
			}
			else
			{
				int historyCount = result.mHistoryCountInteger.getHistoryCount();
				List<HistoryObject> dataHolder = result.mHistoryObjectsArray;
				
				historyAdapter = new HistoryAdapter(context, historyCount, prefs.user.getApiKey(), dataHolder, mPranksDB);
				
				historyList.setAdapter(historyAdapter);
				
				// The adapter's loaded count equals the server total once every record has
				// arrived. Example: a total of 25 with 25 loaded removes the footer; a total of 25
				// with 10 loaded leaves it in the pull state.
				if(historyAdapter.getMaxCount() == historyAdapter.getCount()) // disable footer
				{
					historyList.removeFooterView(historySimpleFooterManager.getFooter());
					historySimpleFooterManager.setDisabled();
				}
				else   // enable footers
				{
					historySimpleFooterManager.setPull();
				}
				
				progress.hide();
				
				tvEmptyListInformation.setVisibility(View.GONE);
				
				super.onPostExecute(result);
			}
		}
	}
	
	
	/***
	 * Used to switch between :
	 * pull 	-   <- Pull to refresh
	 * release	->  <Release for re-freshing>
	 * loading  ... Loading animation/text
	 */
	public static class SimpleFooterManager{
					
		/**
		 * The disabled and loading states make the scroll listener ignore scroll events, so only
		 * one page load runs at a time.
		 */
		public enum FooterState{
			pull,
			release,
			loading,
			disabled
		}
		
		LinearLayout loadMoreLayout;
		LinearLayout loadingLayout;
		LinearLayout listFooter;
		TextView	 text;
		ImageView 	 arrow;
		FooterState   state;
		
		Context context;
		
		public SimpleFooterManager(Context context)
		{
			this.context = context;
			LayoutInflater layoutInflater = (LayoutInflater) this.context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			 // Inflated without a parent because the ListView attaches it later as a footer.
			 listFooter = (LinearLayout)layoutInflater.inflate(R.layout.history_list_footer, null, false);
			 loadMoreLayout = (LinearLayout) listFooter.findViewById(R.id.historylistfooter_loadmorelayout);
			 loadingLayout = (LinearLayout) listFooter.findViewById(R.id.historylistfooter_loadinglayout);
			 text = (TextView)listFooter.findViewById(R.id.historylistfooter_text);
			 arrow = (ImageView)listFooter.findViewById(R.id.historylistfooter_arrow);
			
			state = FooterState.pull;
		}
		
		public LinearLayout getFooter()
		{
			return listFooter;
		}
		
		public void setLoading()
		{
			loadingLayout.setVisibility(View.VISIBLE);
			loadMoreLayout.setVisibility(View.GONE);
			state = FooterState.loading;
		}
		
		/**
		 * Coming from release, the arrow turns back from 180 to 0 degrees in 200 ms. In any other
		 * state it is cleared straight away, which drops the flipped pose that fill-after had
		 * kept.
		 */
		public void setPull()
		{
			if(state == FooterState.release)
			{
				RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(200);
				rotate.setFillAfter(true);
				arrow.clearAnimation();
				arrow.startAnimation(rotate);
			}
			else{
				arrow.clearAnimation();
			}
			
			loadingLayout.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			
			
			text.setText(R.string.history_load_more_pull);
			
			state = FooterState.pull;
		}
		
		public void setRelease()
		{			
			loadingLayout.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			
			text.setText(R.string.history_load_more_release);
			
			state = FooterState.release;
			
			// Turns the arrow half a turn about its centre, and fill-after holds it flipped for as
			// long as the release state lasts.
			RotateAnimation rotate = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(200); // 1/5 of a sec
			rotate.setFillAfter(true);
			arrow.clearAnimation();
			arrow.startAnimation(rotate);
		}

		/**
		 * Hides both inner layouts; the footer row stays in the list unless the caller also
		 * removes it.
		 */
		public void setDisabled()
		{
			loadingLayout.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.GONE);
			
			state = FooterState.disabled;
		}
	}
	
	class HistoryScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The new state is stored before evaluation so onScrollChanged tests the state that
			// caused this event.
			historySavedScrollState = scrollState;

			onScrollChanged((ListView) view);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			try{
				onScrollChanged((ListView) view);
				// Stored after onScrollChanged; a NullPointerException thrown by either call is
				// caught and ignored.
				historySavedLastVisiblePosition = view.getLastVisiblePosition();
			}catch(NullPointerException e){ }
		}
		
		/***
		 * Changes the footer status based on scroll state
		 * @param view
		 */
		public void onScrollChanged( ListView view )
		{
			if( ! (historySimpleFooterManager.state == SimpleFooterManager.FooterState.disabled || 
			historySimpleFooterManager.state == SimpleFooterManager.FooterState.loading) )
			{
				// Loading starts only when the finger is no longer dragging, the footer is already
				// in release, the end-detector row is visible and the list has more than the two
				// footer rows. Example: 10 history rows give a count of 12, so a last visible
				// position of 11 qualifies.
				if( historySavedScrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && 
									historySimpleFooterManager.state == SimpleFooterManager.FooterState.release &&
									view.getLastVisiblePosition() == view.getCount() - 1 &&
									view.getCount() > 2)
				{
					
	
					historySimpleFooterManager.setLoading();
	
					view.setSelectionFromTop(view.getCount(), view.getHeight());
	
					new LoadMoreHistoryAsyncTask().execute();
					BaseActivity.log("switch to loading");
				}
				else
				{
					// When dragging the list sometimes the footer is not displayed complete
					// so we just set the selection in the middle so the footer is proper displayed
					if( historySavedScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
						view.getLastVisiblePosition() == view.getCount() - 2)
					{
						// Example: with a list height of 800 and a footer height of 150, the row
						// at count-2 gets its top placed at 800 - 50 = 750.
						view.setSelectionFromTop(view.getCount() - 2, 
								 view.getHeight() - historySimpleFooterManager.getFooter().getHeight() / 3);
					}
					// Reaching the end-detector row arms release; scrolling back off it while
					// armed returns to pull.
					if(	historySimpleFooterManager.state != SimpleFooterManager.FooterState.release && 
						view.getLastVisiblePosition() == view.getCount() - 1 )
					{
						historySimpleFooterManager.setRelease();
						BaseActivity.log("switch to relese");
					}
					else if( historySimpleFooterManager.state == SimpleFooterManager.FooterState.release && 
							 view.getLastVisiblePosition() != view.getCount() - 1 )
					{
						historySimpleFooterManager.setPull();
						BaseActivity.log("switch from release to pull");
					}
				}
			}
			else
			{
				BaseActivity.log("doing nothing");
			}
		}
	}
	
	public class LoadMoreHistoryAsyncTask extends AsyncTask<Void, Void, List<HistoryObject>>{

		@Override
		protected void onPreExecute() {
			
			// Repeats the state set by the listener, so the footer also shows loading when the
			// task is started from elsewhere.
			historySimpleFooterManager.setLoading();
			
			super.onPreExecute();
		}

		@Override
		protected List<HistoryObject> doInBackground(Void... params) {
			// The current row count is the offset, so the request asks for history after the rows
			// already loaded.
			return ((BaseActivity)context).mPrankdialAPI.getHistory(prefs.user.getApiKey(), historyAdapter.getCount());
		}
		
		@Override
		protected void onPostExecute(List<HistoryObject> result) {
			
			// A failed request keeps the current rows; the footer then goes back to pull, so the
			// user can try again unless every row is already loaded.
			if(result != null){
				historyAdapter.addData(result);
			}
			
			if(historyAdapter.getMaxCount() == historyAdapter.getCount()) // disable footer
			{
				historyList.removeFooterView(historySimpleFooterManager.getFooter());
				historySimpleFooterManager.setDisabled();
			}
			else   // display footer
			{
				historySimpleFooterManager.setPull();
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	class PurchaseAsync extends AsyncTask<Void, Void, List<PurchaseObject>>{

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected List<PurchaseObject> doInBackground(Void... params) {
			return mPrankdialAPI.getPurchases(prefs.user.getApiKey());
		}

		@Override
		protected void onPostExecute(List<PurchaseObject> result) {
			// A null result is treated as an empty list, so the empty message and an empty adapter
			// still appear.
			if(result == null){
				result = new ArrayList<PurchaseObject>();
			}
			
			if(result.isEmpty())
			{
				tvEmptyListInformation.setText( R.string.purchase_have_not_done);
				tvEmptyListInformation.setVisibility(View.VISIBLE);
			}
			else
			{
				tvEmptyListInformation.setVisibility(View.GONE);
			}
			
			purchaseAdapter = new PurchaseAdapter(context, prefs.user.getApiKey(), result ,mPranksDB);
			historyList.setAdapter(purchaseAdapter);
			progress.hide();
			super.onPostExecute(result);
		}
	}

}
