/*
 * Shows a screen with two lists of prank recordings, popular and new, and two tab buttons that
 * switch which list is visible. onCreate fetches the first page of both lists in one background
 * task, and after that each list loads its next page when it is scrolled to its end. Two updating
 * flags let only one page fetch run at a time across both lists. For users who are not logged in,
 * native ads are requested and inserted into the popular list every INMOBE_ADS_COUNT rows, with
 * the shared count field marking where the last ad went. Each list's ListState decides whether its
 * show method displays the list, the spinner or the error text.
 */
package com.TeldeRia.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Widgets.ProgressImageView;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.TeldeRiaUtil.Utilities.DateTimeParser;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Activity holding both lists and their adapters; context, prefs, mPrankdialAPI and log are not
 * declared here, so they come from the base class.
 */
public class Listen extends BaseActivityWithSidePanel {

	/**
	 * Each list keeps its own state: loading shows the spinner, error shows the error text and
	 * allclear shows the list itself.
	 */
	enum ListState {
		loading, error, allclear
	}

	NewAdapter newAdapter;
	PopularAdapter popularAdapter;
	AdView adView;
	Button tabNew, tabPopular;
	LinearLayout loadingLayout;
	TextView errorLayout;
	ListView newList, popularList;
	ListState newListState, popularListState;
	/**
	 * Each flag is set when a page fetch starts and cleared in that task's onPostExecute; both
	 * scroll listeners check both flags, so a fetch on one list blocks paging on the other.
	 */
	boolean updatingPopular, updatingNew;
	PranksDB mPranksDB;
	/**
	 * Read once in onCreate and refreshed in loginStateChanged; native ads are only requested
	 * while this is false.
	 */
	boolean isLoggedIn;
	/**
	 * Number of rows between two ad rows in the popular list.
	 */
	private static final int INMOBE_ADS_COUNT = 10;
	/**
	 * Holds the most recent ad delivered to the listener; loadAd reuses it for every ad row it
	 * inserts.
	 */
	private com.inmobi.monetization.IMNative nativeAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPranksDB = PranksDB.getInstance();
		setContentView(R.layout.listen);

		tabNew = (Button) findViewById(R.id.listen_toggle_new);
		tabPopular = (Button) findViewById(R.id.listen_toggle_popular);
		popularList = (ListView) findViewById(R.id.listen_popular_list);
		newList = (ListView) findViewById(R.id.listen_new_list);
		loadingLayout = (LinearLayout) findViewById(R.id.listen_loading);
		errorLayout = (TextView) findViewById(R.id.listen_error);
		adView = (AdView) findViewById(R.id.ad);
		// Each list gets its own inflated footer, because one view can only be attached to one
		// parent.
		View footer = LayoutInflater.from(context).inflate(
				R.layout.listen_layout_listfooter, null);
		popularList.addFooterView(footer);
		newList.addFooterView(LayoutInflater.from(context).inflate(
				R.layout.listen_layout_listfooter, null));

		tabNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNewLayout();
			}
		});

		tabPopular.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopularLayout();
			}
		});

		// Both lists start in loading so the spinner shows until the first task ends;
		// showPopularLayout makes Popular the opening tab.
		popularListState = ListState.loading;
		newListState = ListState.loading;
		isLoggedIn = prefs.user.isLoggedIn();
		showPopularLayout();
		// One task fetches both first pages in turn on a background thread; the new page is kept
		// in the field newest because doInBackground can return only one result.
		new AsyncTask<Void, Void, List<ListenObject>>() {
			List<ListenObject> newest;

			@Override
			protected List<ListenObject> doInBackground(Void... params) {
				newest = mPrankdialAPI.getListenNew(0);
				return mPrankdialAPI.getListenPopular();
			}

			@Override
			protected void onPostExecute(
					List<ListenObject> mListenObjectsArrayArray) {
				// A null popular page marks both lists as error, even if the new page arrived, and
				// the current tab is redrawn so the error text replaces the spinner.
				if (mListenObjectsArrayArray == null) {
					popularListState = ListState.error;
					newListState = ListState.error;
					if (!tabPopular.isPressed())
						showPopularLayout();
					else
						showNewLayout();
				} else {
					popularAdapter = new PopularAdapter(mListenObjectsArrayArray);
					popularList.setAdapter(popularAdapter);
					popularListState = ListState.allclear;
					// When only the new page is null, newAdapter stays unset and only the new list
					// is marked error, while the popular list still shows.
					if (newest != null) {
						newAdapter = new NewAdapter(newest);
						newList.setAdapter(newAdapter);
					}
					newListState = newest == null ? ListState.error : ListState.allclear;
					showPopularLayout();
					// First ad request for logged-out users; the listener places the ad at
					// INMOBE_ADS_COUNT because count is still 0.
					if (!isLoggedIn) {
						IMNative nativeAdd = new IMNative(listener);
						nativeAdd.loadAd();
					}
				}

				super.onPostExecute(mListenObjectsArrayArray);
			}

		}.execute();

		updatingPopular = false;
		popularList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last row, with the footer counted in totalItemCount, is on screen
				// and the list has moved past its first row. Example: 20 rows plus footer gives
				// 21; firstVisibleItem 15 plus 6 visible equals 21, so a fetch starts.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& firstVisibleItem > 0 && !updatingPopular
						&& !updatingNew) {
					log("shwing");
					updatingPopular = true;
					// Each page fetch also asks for a new ad, so that loadAd has a current
					// nativeAd to insert.
					if (!isLoggedIn) {
						IMNative nativeAdd = new IMNative(listener);
						nativeAdd.loadAd();
					}

					// Ad rows are subtracted so the server only counts pranks: 22 rows, 2 of them
					// ads, give offset 20.
					final int offset = popularAdapter.getCount()
							- countNativeAds(popularAdapter.getArray());
					new AsyncTask<Void, Void, Void>() {
						List<ListenObject> temp;

						@Override
						protected Void doInBackground(Void... params) {
							// The offset is the adapter's current count of prank rows.
							temp = mPrankdialAPI
									.getListenPopular(offset);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// An empty or null page adds nothing, but updatingPopular is still
							// cleared so a later scroll can try again.
							if (temp != null && !temp.isEmpty()) {
								popularAdapter.getArray().addAll(temp);
							}
							popularAdapter.notifyDataSetChanged();
							if (!isLoggedIn) {
								// A count of 0 means the listener has not placed the first ad yet.
								// Otherwise ads are added while the next slot fits: count 10 and
								// 41 rows put ads at 20, 30 and 40, and the list grows by one
								// after each insert.
								if (count != 0) {
									// insert an ad after every INMOBE_ADS_COUNT items
									while (count + INMOBE_ADS_COUNT < popularAdapter
											.getArray().size()) {
										loadAd();
									}
								}
							}
							updatingPopular = false;
							super.onPostExecute(result);
						}

					}.execute();

				}

			}
		});

		updatingNew = false;
		newList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same end-of-list trigger as the popular list; here the offset is
				// newAdapter.getCount() itself because the new list holds no ad rows.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& firstVisibleItem > 0 && !updatingNew
						&& !updatingPopular) {
					log("shwing");
					updatingNew = true;

					new AsyncTask<Void, Void, Void>() {
						List<ListenObject> temp;

						@Override
						protected Void doInBackground(Void... params) {
							temp = mPrankdialAPI
									.getListenNew(newAdapter.getCount());
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							if (temp != null && !temp.isEmpty()) {
								newAdapter.getArray().addAll(temp);
							}
							newAdapter.notifyDataSetChanged();
							updatingNew = false;
							super.onPostExecute(result);
						}

					}.execute();

				}
			}
		});

	}

	/**
	 * Counts the rows that carry a native ad so the paging code can turn the adapter's row count
	 * into a server offset.
	 */
	private int countNativeAds(List<ListenObject> objects) {
		int ads = 0;
		for (ListenObject object : objects) {
			if (object.getNativeAd() != null) {
				ads++;
			}
		}
		return ads;
	}

	/**
	 * Builds a row from the stored ad's content, moves count forward by INMOBE_ADS_COUNT and
	 * inserts the row at that index. Because count already includes earlier ad rows, the ads land
	 * ten rows apart in the list as it is displayed. Does nothing until an ad has arrived.
	 */
	private void loadAd() {
		if (nativeAd != null) {
			ListenObject adObject = ListenObject.parseNewsItem(nativeAd
					.getContent());
			adObject.setNativeAd(nativeAd);
			count += INMOBE_ADS_COUNT;
			popularAdapter.getArray().add(count, adObject);
			popularAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Login state is read again from prefs rather than from the parameter. When logged out, the
	 * banner is shown and loaded. When logged in, the banner is hidden and every ad row is removed
	 * from the popular list through the iterator, so removing items during the loop is allowed.
	 */
	@Override
	public void loginStateChanged(boolean isLoggedIn) {
		super.loginStateChanged(isLoggedIn);
		this.isLoggedIn = prefs.user.isLoggedIn();
		if (!prefs.user.isLoggedIn()) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
			if (popularAdapter != null && popularAdapter.getArray() != null) {
				for (Iterator<ListenObject> iterator = popularAdapter.getArray()
						.iterator(); iterator.hasNext();) {
					ListenObject object = iterator.next();
					if (object.getNativeAd() != null) {
						iterator.remove();
					}
					popularAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Draws prank rows and ad rows from one list with a single layout, switching between its ad
	 * part and its rating part for each row.
	 */
	class PopularAdapter extends BaseAdapter implements ListAdapter {

		List<ListenObject> mListenObjectsArray;
		LayoutInflater mInflater;

		public PopularAdapter(List<ListenObject> listenObjectsArray) {
			mListenObjectsArray = listenObjectsArray;
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Returns the live backing list; callers change it in place and then call
		 * notifyDataSetChanged.
		 */
		public List<ListenObject> getArray() {
			return mListenObjectsArray;
		}

		@Override
		public int getCount() {
			return mListenObjectsArray.size();
		}

		@Override
		public ListenObject getItem(int position) {
			return mListenObjectsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopularViewHolder holder;
			// View lookups run only when a row is inflated; recycled rows get their holder back
			// from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listen_layout_popular_listitem, null);
				holder = new PopularViewHolder();
				holder.image = (ProgressImageView) convertView
						.findViewById(R.id.listen_layout_popular_listitem_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.listen_layout_popular_listitem_title);
				holder.author = (TextView) convertView
						.findViewById(R.id.listen_layout_popular_listitem_author);
				holder.stats = (TextView) convertView
						.findViewById(R.id.listen_layout_popular_listitem_stats);
				holder.rating1color = convertView
						.findViewById(R.id.rating1_color);
				holder.rating1text = (TextView) convertView
						.findViewById(R.id.rating1_text);
				holder.rating2color = convertView
						.findViewById(R.id.rating2_color);
				holder.rating2text = (TextView) convertView
						.findViewById(R.id.rating2_text);

				// inmobe
				holder.lnRatings = (LinearLayout) convertView
						.findViewById(R.id.lnRatings);
				holder.rating = (RatingBar) convertView
						.findViewById(R.id.rating);
				holder.sponsored = (TextView) convertView
						.findViewById(R.id.sponsored);
				holder.adTitle = (TextView) convertView
						.findViewById(R.id.adTitle);
				holder.lnAd = (LinearLayout) convertView
						.findViewById(R.id.lnAd);

				convertView.setTag(holder);
			} else {
				holder = (PopularViewHolder) convertView.getTag();
			}
			final ListenObject listenObject = getItem(position);

			final com.inmobi.monetization.IMNative nativeAd = listenObject
					.getNativeAd();
			// Both branches set the visibility of every part that can be switched, because a
			// recycled row may last have shown the other kind of item.
			if (nativeAd != null) {

				nativeAd.attachToView((ViewGroup) convertView);
				// inmobe
				holder.adTitle.setText(listenObject.getTitle());
				holder.image.setVisibility(View.VISIBLE);
				holder.image.displayImage(listenObject.getShortname(),
						PrankdialApplication.getImageLoader());
				holder.sponsored.setVisibility(View.VISIBLE);
				holder.lnAd.setVisibility(View.VISIBLE);
				holder.lnRatings.setVisibility(View.GONE);

				holder.rating.setRating(listenObject.getRatings());

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The click is reported to the ad first; the browser only opens when the
						// item has a non-empty link.
						nativeAd.handleClick(null);
						if (!TextUtils.isEmpty(listenObject.getLink())) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(listenObject.getLink()));
							startActivity(browserIntent);
						}
					}
				});
			} else {
				holder.sponsored.setVisibility(View.GONE);
				holder.lnAd.setVisibility(View.GONE);
				holder.lnRatings.setVisibility(View.VISIBLE);
				holder.title.setText(Html.fromHtml(listenObject.getTitle()));

				// An author that is blank or the literal text "null" is shown with the anonymous
				// label.
				if (listenObject.getName().trim().equals("null")
						|| listenObject.getName().trim().equals(""))
					holder.author
							.setText(getString(R.string.listen_anonymous));
				else
					holder.author.setText(listenObject.getName());
				holder.stats.setText("" + listenObject.getOverall_count());
				final String imageurl = mPranksDB.getImageByShortname(listenObject
						.getShortname());

				holder.image.setVisibility(View.VISIBLE);
				holder.image.displayImage(imageurl,
						PrankdialApplication.getImageLoader());
				// With percent p, the first colored bar gets weight p/2 out of 100 and the second
				// gets 50-p/2 out of 100, using integer division. For p=70 the bars get 35 and 15,
				// labeled "70%" and "30%"; p=71 also gives 35 and 15. These weights add up to 100
				// only when p is between 0 and 100.
				int percent = (int) listenObject.getRating();
				((LinearLayout.LayoutParams) holder.rating1color
						.getLayoutParams()).weight = percent / 2;
				((LinearLayout.LayoutParams) holder.rating1text
						.getLayoutParams()).weight = 100 - percent / 2;
				holder.rating1text.setText(percent + "%");
				// Changing weight on the existing LayoutParams does not start a new layout, so the
				// parent is asked for one.
				holder.rating1text.getParent().requestLayout();
				((LinearLayout.LayoutParams) holder.rating2color
						.getLayoutParams()).weight = 50 - percent / 2;
				((LinearLayout.LayoutParams) holder.rating2text
						.getLayoutParams()).weight = percent / 2 + 50;
				holder.rating2text.setText((100 - percent) + "%");
				holder.rating2text.getParent().requestLayout();

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ListenDetails.class);
						// The row's position is looked up from the clicked view, and that item's
						// toString is passed to ListenDetails as the "json" extra.
						intent.putExtra("json", getItem(popularList.getPositionForView(v)).toString());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		class PopularViewHolder {
			TextView adTitle;
			ProgressImageView image;
			TextView title, author, stats, rating1text, rating2text;
			View rating1color, rating2color;
			LinearLayout lnRatings;
			RatingBar rating;
			TextView sponsored;
			LinearLayout lnAd;
		}

	}

	/**
	 * Like PopularAdapter but with no ad rows; the stats line shows the prank's date instead of
	 * its count.
	 */
	class NewAdapter extends BaseAdapter {

		List<ListenObject> mListenObjectsArray;
		LayoutInflater mInflater;

		public NewAdapter(List<ListenObject> listenObjectsArray) {
			mListenObjectsArray = listenObjectsArray;
			mInflater = LayoutInflater.from(context);
		}

		public List<ListenObject> getArray() {
			return mListenObjectsArray;
		}

		@Override
		public int getCount() {
			return mListenObjectsArray.size();
		}

		@Override
		public ListenObject getItem(int position) {
			return mListenObjectsArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listen_layout_new_listitem, null);
				holder = new NewViewHolder();
				holder.image = (ProgressImageView) convertView
						.findViewById(R.id.listen_layout_new_listitem_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.listen_layout_new_listitem_title);
				holder.author = (TextView) convertView
						.findViewById(R.id.listen_layout_new_listitem_author);
				holder.stats = (TextView) convertView
						.findViewById(R.id.listen_layout_new_listitem_stats);
				holder.rating1color = convertView
						.findViewById(R.id.rating1_color);
				holder.rating1text = (TextView) convertView
						.findViewById(R.id.rating1_text);
				holder.rating2color = convertView
						.findViewById(R.id.rating2_color);
				holder.rating2text = (TextView) convertView
						.findViewById(R.id.rating2_text);
				convertView.setTag(holder);
			} else {
				holder = (NewViewHolder) convertView.getTag();
			}
			holder.title.setText(getItem(position).getTitle());

			if (getItem(position).getName().trim().equals("null")
					|| getItem(position).getName().trim().equals(""))
				holder.author.setText(getString(R.string.listen_anonymous));
			else
				holder.author.setText(getItem(position).getName());
			// A prank from the same calendar day and year as now shows its time, such as "3:05
			// PM"; a prank from any other day shows month/day/year. If parsing fails, stats is
			// cleared so a recycled row does not keep the previous row's text.
			try {
				Date prankDate = DateTimeParser.getLocalDateString(getItem(
						position).getDate(), 1);

				Calendar prankCalendar = Calendar.getInstance();
				prankCalendar.setTime(prankDate);

				Calendar currentCalendar = Calendar.getInstance();
				if (prankCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar
						.get(Calendar.DAY_OF_YEAR)
						&& prankCalendar.get(Calendar.YEAR) == currentCalendar
								.get(Calendar.YEAR)) {
					SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
					String time = formatter.format(prankDate);
					holder.stats.setText(time);

				} else {
					SimpleDateFormat formatter = new SimpleDateFormat("M/d/y");
					String time = formatter.format(prankDate);
					holder.stats.setText(time);

				}
			} catch (ParseException e) {
				e.printStackTrace();
				holder.stats.setText("");
			}

			final String imageurl = mPranksDB.getImageByShortname(getItem(
					position).getShortname());

			holder.image.setVisibility(View.VISIBLE);
			holder.image.displayImage(imageurl,
					PrankdialApplication.getImageLoader());

			// Same bar weights as the popular rows: for percent 40 the bars get 20 and 30 out of
			// 100, labeled "40%" and "60%".
			int percent = (int) getItem(position).getRating();
			((LinearLayout.LayoutParams) holder.rating1color.getLayoutParams()).weight = percent / 2;
			((LinearLayout.LayoutParams) holder.rating1text.getLayoutParams()).weight = 100 - percent / 2;
			holder.rating1text.setText(percent + "%");
			holder.rating1text.getParent().requestLayout();

			((LinearLayout.LayoutParams) holder.rating2color.getLayoutParams()).weight = 50 - percent / 2;
			((LinearLayout.LayoutParams) holder.rating2text.getLayoutParams()).weight = percent / 2 + 50;
			holder.rating2text.setText((100 - percent) + "%");
			holder.rating2text.getParent().requestLayout();

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, ListenDetails.class);
					intent.putExtra("json",
							getItem(newList.getPositionForView(v)).toString());
					// Opens ListenDetails with the clicked item's toString as the "json" extra.
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		class NewViewHolder {
			ProgressImageView image;
			TextView title, author, stats, rating1text, rating2text;
			View rating1color, rating2color;
		}
	}

	/**
	 * Closes the shared database handle and destroys the banner before the activity goes away;
	 * onResume and onPause pass the lifecycle on to the banner.
	 */
	@Override
	protected void onDestroy() {
		mPranksDB.close();
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	/**
	 * Shows exactly one of the popular list, spinner or error text, based on popularListState. It
	 * disables the Popular button and enables New, so only the other tab can be pressed.
	 */
	void showPopularLayout() {
		switch (popularListState) {
		case loading:
			popularList.setVisibility(View.GONE);
			newList.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			break;

		case allclear:
			popularList.setVisibility(View.VISIBLE);
			newList.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			break;

		case error:
			popularList.setVisibility(View.GONE);
			newList.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			break;
		}
		tabPopular.setEnabled(false);
		tabNew.setEnabled(true);
	}

	/**
	 * Mirror of showPopularLayout, driven by newListState and with the button states reversed.
	 */
	void showNewLayout() {
		switch (newListState) {
		case loading:
			popularList.setVisibility(View.GONE);
			newList.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			break;

		case allclear:
			popularList.setVisibility(View.GONE);
			newList.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			break;

		case error:
			popularList.setVisibility(View.GONE);
			newList.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			break;
		}
		tabPopular.setEnabled(true);
		tabNew.setEnabled(false);
	}

	/**
	 * Index of the last ad row inserted into the popular list; 0 means none yet. It is shared by
	 * the listener, loadAd and the popular paging task.
	 */
	int count = 0;
	/**
	 * A failed request is only logged. On success the ad is always stored, but it is inserted at
	 * index INMOBE_ADS_COUNT only while count is 0; later ads only replace nativeAd for loadAd.
	 * Requests are made only after popularAdapter exists.
	 */
	IMNativeListener listener = new IMNativeListener() {
		@Override
		public void onNativeRequestFailed(IMErrorCode errorCode) {
			log("error = " + errorCode.name());
		}

		@Override
		public void onNativeRequestSucceeded(
				com.inmobi.monetization.IMNative ad) {
			nativeAd = ad;
			if (count == 0) {
				ListenObject adObject = ListenObject.parseNewsItem(nativeAd
						.getContent());
				adObject.setNativeAd(nativeAd);
					count = count + INMOBE_ADS_COUNT;
				popularAdapter.getArray().add(count, adObject);
				popularAdapter.notifyDataSetChanged();
			}
		}
	};
}
