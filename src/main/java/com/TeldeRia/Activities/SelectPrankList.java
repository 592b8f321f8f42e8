/*
 * Shows pranks from PranksDB in one of three modes, newest, best or free-text search, with a
 * language popup that narrows the newest and best lists. The newest and best buttons work as a
 * pair in which the disabled one marks the active order, and other handlers read
 * newest.isEnabled() to choose which adapter to restore. The language choice is saved through
 * prefs and read back to build the starting adapters and, when the popup is first built, to
 * preselect its button. A ViewFlipper swaps between the order bar and the search bar with slide
 * animations, the ad banner follows login state and the activity lifecycle, and onDestroy closes
 * the database.
 */
package com.TeldeRia.Activities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Adapters.SelectPrankAdapter;
import com.TeldeRia.Database.PranksDB;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.jetbrains.annotations.NotNull;

public class SelectPrankList extends BaseActivityWithSidePanel {

	/**
	 * Obtained in onCreate and closed in onDestroy.
	 */
	PranksDB mPranksDB;
	Button newest, best, language;
	ImageButton search, toggle;
	SelectPrankAdapter newestAdapter, bestAdapter, searchAdapter;
	ViewFlipper flipper;
	LinearLayout toggleLayout, searchLayout;
	ListView list;
	EditText filterEdit;
	/**
	 * Null until the first tap on the language button builds it; the popup is reused after that,
	 * which is why each dismiss is guarded by a null check.
	 */
	PopupWindow window;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPranksDB = PranksDB.getInstance();
		setContentView(R.layout.select_prank);

		flipper = (ViewFlipper) findViewById(R.id.selectprank_flipper);
		toggleLayout = (LinearLayout) findViewById(R.id.selectprank_togglelayout);
		searchLayout = (LinearLayout) findViewById(R.id.selectprank_searchlayout);

		search = (ImageButton) findViewById(R.id.selectprank_toggle_search);
		toggle = (ImageButton) findViewById(R.id.selectprank_search_toggle);

		newest = (Button) findViewById(R.id.selectprank_toggle_newest);
		best = (Button) findViewById(R.id.selectprank_toggle_best);
		language = (Button) findViewById(R.id.selectprank_toggle_language);

		filterEdit = (EditText) findViewById(R.id.selectprank_search_filter);
		list = (ListView) findViewById(R.id.selectprank_list);

		adView = (AdView) findViewById(R.id.ad);

		newest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the tapped button marks it as the active order for the toggle and
				// language handlers.
				newest.setEnabled(false);
				best.setEnabled(true);
				list.setAdapter(newestAdapter);
				if (window != null)
					window.dismiss();
			}
		});
		best.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newest.setEnabled(true);
				best.setEnabled(false);
				list.setAdapter(bestAdapter);
				if (window != null)
					window.dismiss();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search adapter is built from getPranks() without a language, so search
				// results are not narrowed by the language choice.
				flipper.setDisplayedChild(flipper.indexOfChild(searchLayout));
				list.setAdapter(searchAdapter);
				if (window != null)
					window.dismiss();
			}
		});
		toggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipper.setDisplayedChild(flipper.indexOfChild(toggleLayout));

				// Leaving search restores whichever order is active, read from which of the two
				// buttons is disabled.
				if (!newest.isEnabled())
					list.setAdapter(newestAdapter);
				else
					list.setAdapter(bestAdapter);
			}
		});
		language.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (window == null) {

					final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.select_prank_language_popup, null);

					window = new PopupWindow(new View(context));

					// Measured at tap time after layout, so the popup matches the language
					// button's width and drops down flush beneath it.
					window.setWidth(language.getWidth());
					window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					window.setContentView(layout);
					window.setOutsideTouchable(false);

					final Button all = (Button) layout.findViewById(R.id.selectprank_toggle_language_all);
					final Button english = (Button) layout.findViewById(R.id.selectprank_toggle_language_english);
					final Button spanish = (Button) layout.findViewById(R.id.selectprank_toggle_language_spanish);
					final Button french = (Button) layout.findViewById(R.id.selectprank_toggle_language_french);

					all.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Each language button follows the same steps: rebuild both order
							// adapters for its language, save the choice, disable itself and
							// enable the others, close the popup and show the adapter for the
							// active order.
							newestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderNewest(), mPranksDB);
							bestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderBest(), mPranksDB);

							// Stores "%" as the saved language; on the next start
							// getDefaultLanguage returns "%", which onCreate passes to the
							// language queries and which, matching none of en, fr or es,
							// preselects All.
							setDefaultLanguage("%");
							
							all.setEnabled(false);
							english.setEnabled(true);
							spanish.setEnabled(true);
							french.setEnabled(true);
							
							window.dismiss();
							
							if (!newest.isEnabled())
								list.setAdapter(newestAdapter);
							else
								list.setAdapter(bestAdapter);
						}
					});
					english.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							newestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderNewest("en"), mPranksDB);
							bestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderBest("en"), mPranksDB);

							setDefaultLanguage("en");

							window.dismiss();
							
							all.setEnabled(true);
							english.setEnabled(false);
							spanish.setEnabled(true);
							french.setEnabled(true);
							
							if (!newest.isEnabled())
								list.setAdapter(newestAdapter);
							else
								list.setAdapter(bestAdapter);
						}
					});
					spanish.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							newestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderNewest("es"), mPranksDB);
							bestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderBest("es"), mPranksDB);

							setDefaultLanguage("es");

							window.dismiss();
							
							all.setEnabled(true);
							english.setEnabled(true);
							spanish.setEnabled(false);
							french.setEnabled(true);
							
							if (!newest.isEnabled())
								list.setAdapter(newestAdapter);
							else
								list.setAdapter(bestAdapter);
						}
					});
					french.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							newestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderNewest("fr"), mPranksDB);
							bestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderBest("fr"), mPranksDB);

							setDefaultLanguage("fr");

							window.dismiss();
							
							all.setEnabled(true);
							english.setEnabled(true);
							spanish.setEnabled(true);
							french.setEnabled(false);
							
							if (!newest.isEnabled())
								list.setAdapter(newestAdapter);
							else
								list.setAdapter(bestAdapter);
						}
					});
					
					// Runs the saved language's handler once, when the popup is built, to mark its
					// button; that handler rebuilds the adapters and calls dismiss on the not yet
					// shown popup, which the show below then opens.
					String lang = getDefaultLanguage();
					if(lang.equals("en")) english.performClick(); 
					else if(lang.equals("fr")) french.performClick(); 
					else if(lang.equals("es")) spanish.performClick(); 
					else all.performClick(); 

				}

				// Tapping the language button a second time closes the popup instead of showing it
				// again.
				if (!window.isShowing())
					window.showAsDropDown(language);
				else
					window.dismiss();

			}
		});

		// Starting lists use the saved language, or "en" when nothing has been saved.
		newestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderNewest(getDefaultLanguage()), mPranksDB);
		bestAdapter = new SelectPrankAdapter(context, mPranksDB.getPranksOrderBest(getDefaultLanguage()), mPranksDB);
		searchAdapter = new SelectPrankAdapter(context, mPranksDB.getPranks(), mPranksDB);

		list.setTextFilterEnabled(true);
		searchAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				// Each filter pass queries the database with the typed text rather than filtering
				// rows in memory.
				return mPranksDB.getPranks("" + constraint);
			}
		});
		filterEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Every edit in the search field starts a new filter pass over the search adapter.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Filter f = searchAdapter.getFilter();
				f.filter(s.toString());
			}
		});
		// Keeps the keyboard closed when the screen opens even though the search field exists in
		// the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Sets the starting state: best becomes the active order, then toggle shows the order bar
		// and, since newest is enabled, puts bestAdapter in the list; window is still null, so
		// nothing is dismissed.
		best.performClick();
		toggle.performClick();
		// The incoming view slides in from one full width to its left over 500 ms.
		final TranslateAnimation inTransAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		inTransAnim.setDuration(500);
		final AlphaAnimation showAnim = new AlphaAnimation(0f, 1f);
		showAnim.setDuration(500);
		// True makes the animations in the set share its interpolator.
		final AnimationSet inAnimSet = new AnimationSet(true);
		inAnimSet.addAnimation(inTransAnim);

		flipper.setInAnimation(inAnimSet);

		// The outgoing view slides one full width to the right over 500 ms.
		final TranslateAnimation outTransAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		outTransAnim.setDuration(500);
		final AlphaAnimation hideAnim = new AlphaAnimation(1f, 0f);
		hideAnim.setDuration(500);
		final AnimationSet outAnimSet = new AnimationSet(true);
		outAnimSet.addAnimation(outTransAnim);

		flipper.setOutAnimation(outAnimSet);
	}

	@Override
	public void togglePanel() {
		// Closes the language popup first so it does not stay floating while the side panel moves.
		if (window != null)
			window.dismiss();

		super.togglePanel();
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		mPranksDB.close();
		super.onDestroy();
	}

	@Override
	public void loginStateChanged(boolean isLoggedIn) {
		super.loginStateChanged(isLoggedIn);

		if (!prefs.user.isLoggedIn()) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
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

	@Override
	public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
		// Back closes an open language popup and consumes the key; otherwise it falls through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && window != null && window.isShowing()) {
			window.dismiss();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	public String getDefaultLanguage(){
		String lastUsedLocale = prefs.app.getLanguagePranks();
		// No saved value yet means English.
		if(lastUsedLocale == null)
			lastUsedLocale = "en";
		return lastUsedLocale;
	}

	public void setDefaultLanguage(String language) {
		prefs.app.setLanguagePranks(language);
	}
}
