/*
 * Hosts the app's main screen: a bottom tab bar swaps fragments into one container, and the
 * toolbar carries a language spinner, a title with balance or countdown text, and a search action.
 * onCreate reads saved settings to build the language list, turns a deep-link extra into a desired
 * tab stored in settings, wires the tab and spinner listeners, and starts the ad, analytics and
 * Tapjoy SDKs. onResume then acts on that stored tab request. An AudioService is bound in onStart
 * and stopped and unbound in onStop, and every use checks the bound reference for null. Dialog and
 * fragment callbacks come back through the listener interfaces and are passed on to the fragment
 * in the container.
 */
package com.SolsaLia.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.Constants;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.components.DeleteCallHistoryDialogFragment;
import com.SolsaLia.components.NotificationDialogFragment;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.components.SpinnerImageAdapter;
import com.SolsaLia.history.CallHistoryFragment;
import com.SolsaLia.models.Language;
import com.SolsaLia.models.User;
import com.SolsaLia.pranks.PranksFragment;
import com.SolsaLia.pranks.PranksPopularFragment;
import com.SolsaLia.reactions.ReactionsFragment;
import com.SolsaLia.services.AudioService;
import com.appsee.Appsee;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each registered path ends in a segment that onCreate matches by name, so "/account/history" and
 * "/history" both select the History tab.
 */
@AppDeepLink({"/account/history", "/account", "/pranks", "/newest", "/reactions", "/reactions/fresh", "/reactions/trending"})
@WebDeepLink({"/account/history", "/account", "/pranks", "/newest", "/reactions", "/reactions/fresh", "/reactions/trending"})
public class MainActivity extends AppCompatActivity
        implements CallHistoryFragment.OnFragmentInteractionListener,
                PranksPopularFragment.OnFragmentInteractionListener,
                PranksFragment.OnFragmentInteractionListener,
                ReactionsFragment.OnFragmentInteractionListener,
                DeleteCallHistoryDialogFragment.NoticeDialogListener,
                TJConnectListener,
                TJPlacementListener {
    // Shared preference wrapper; read and written throughout, including the desired-tab values
    // that carry requests from onCreate into onResume.
    private ApplicationSettings settings;
    private static final String TAG = MainActivity.class.getName();
    private BottomBar mBottomBar;
    private AudioService audioService;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;
    private Spinner mLanguageSpinner;
    private PranksFragment mPranksFragment;
    private MenuItem mSearchMenuItem;
    // Landing-screen placement; its content is requested after Tapjoy connects and shown from
    // onContentReady.
    private TJPlacement placement;
    // History-screen placement; shown only when the History tab is selected and its content is
    // already loaded.
    private TJPlacement placementHistory;
    private String mFreeCallTimestamp;
    // Handler and runnable for the once-per-second free-call countdown in the title; any call to
    // setActionBarTitle removes the pending runnable, and onDestroy does too.
    private Handler mFreeCallHandler;
    private Runnable mFreeCallRunnable;
    // Created lazily on the first search keystroke and used only to debounce search queries.
    private Handler mHandler;

    // Keeps audioService non-null only between connect and disconnect, so every caller must check
    // for null before stopping audio.
    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioService.PlayServiceBinder binder = (AudioService.PlayServiceBinder) service;
            audioService = binder.getServiceInstance();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setup the Toolbar and support action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show custom view in the Actionbar
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Lets the volume keys use the system's default stream choice instead of tying them to one
        // stream.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

        // Load application settings
        settings = new ApplicationSettings(this);

        List<String> languageNameArray = new ArrayList<>();
        List<String> languageCodeArray = new ArrayList<>();
        List<String> languageImageArray = new ArrayList<>();
        // Stays 0 if no language matches the preferred one; if several match, the last match wins
        // because the loop never breaks.
        Integer selectedLanguagePosition = 0;

        // Setup language list for switching language
        Gson gson = new Gson();

        // languageList may be null, in which case the spinner receives three empty lists and the
        // selection listener skips the preference update.
        final List<Language> languageList = gson.fromJson(settings.getLanguages(), new TypeToken<List<Language>>(){}.getType());

        if (languageList != null) {
            for (int i=0; i<languageList.size(); i++) {
                languageNameArray.add(languageList.get(i).getName());
                languageCodeArray.add(languageList.get(i).getLanguage());
                // The three lists are filled in step so that index i names, codes and flags the
                // same language for the adapter.
                if (settings.getPreferredLanguage().equals(languageList.get(i).getLanguage())) {
                    selectedLanguagePosition = i;
                }
                languageImageArray.add(languageList.get(i).getFlag().getPng());
            }
        }

        Intent intent = getIntent();
        boolean isDeepLinkFlag = intent.getBooleanExtra("is_deep_link_flag", false);

        // Only the last path segment is inspected; it decides the desired main tab position and,
        // for some segments, a sub-tab. For example "/reactions/trending" gives segment
        // "trending", so main tab 3 and reaction tab 1, while "/newest" gives main tab 0 and prank
        // tab 1.
        if (isDeepLinkFlag) {
            Uri deepLinkUri = Uri.parse(intent.getStringExtra("deep_link_uri"));
            String lastSegment = deepLinkUri.getLastPathSegment();
            Log.d("DEEPLINK", "Last Segment: " + lastSegment );

            // Segments that match none of the names below leave the stored desired tabs unchanged.
            if (!lastSegment.isEmpty()) {
                if (lastSegment.equals("popular") || lastSegment.equals("pranks") || lastSegment.equals("newest")) {
                    settings.setDesiredMainTab(0);
                    if (lastSegment.equals("newest")) {
                        settings.setDesiredPrankTab(1);
                    }
                }
                if (lastSegment.equals("history")) {
                    settings.setDesiredMainTab(1);
                }
                if (lastSegment.equals("hot") || lastSegment.equals("reactions") || lastSegment.equals("trending") || lastSegment.equals("fresh")) {
                    settings.setDesiredMainTab(3);
                    if (lastSegment.equals("trending")) {
                        settings.setDesiredReactionTab(1);
                    }
                    if (lastSegment.equals("fresh")) {
                        settings.setDesiredReactionTab(2);
                    }
                }
                if (lastSegment.equals("account")) {
                    settings.setDesiredMainTab(4);
                }
            }
        }

        mTitleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mSubTitleTextView = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
        mLanguageSpinner = (Spinner) toolbar.findViewById(R.id.languageSpinner);
        SpinnerImageAdapter adapter = new SpinnerImageAdapter(this, R.layout.spinner_language_item, languageNameArray, languageCodeArray, languageImageArray);
        mLanguageSpinner.setAdapter(adapter);
        // Setting the selection makes the spinner report it to the listener below once laid out;
        // the equal-language check there makes that initial report return early instead of
        // reloading content.
        mLanguageSpinner.setSelection(selectedLanguagePosition);
        // Returns false so the touch still reaches the spinner and opens it; the listener only
        // records an analytics event.
        mLanguageSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Appsee.addEvent("LanguageOpened");
                return false;
            }
        });
        mLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Captured before the preference is overwritten so the reactions fragment can be
                // given both the new and the previous language.
                String prevLanguage = settings.getPreferredLanguage();
                // Check to make sure that new language being set is different than currently set language
                if (languageList != null) {
                    if (settings.getPreferredLanguage().equals(languageList.get(position).getLanguage())) {
                        return;
                    }
                    Map<String, Object> props = new HashMap<>();
                    props.put("SelectedLanguage", languageList.get(position).getLanguage());
                    props.put("PreviousLanguage", prevLanguage);
                    Appsee.addEvent("LanguageChange", props);
                    // Saved before the fragments are told, so PranksFragment.changeLanguage, which
                    // takes no argument, runs after the new preference is stored.
                    settings.setPreferredLanguage(languageList.get(position).getLanguage());
                }

                // Any playing track belongs to the old language's list, so it is stopped before
                // the lists change.
                if (audioService != null) {
                    audioService.stopAudio();
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                PranksFragment prankFrag;
                ReactionsFragment reactionFrag;
                // Walks every attached fragment rather than just the container's, and skips the
                // null entries getFragments can return.
                for (Fragment fragment: fragments) {
                    if (fragment != null) {
                        if (fragment instanceof PranksFragment) {
                            prankFrag = (PranksFragment)fragment;
                            prankFrag.changeLanguage();
                        } else if (fragment instanceof ReactionsFragment) {
                            reactionFrag = (ReactionsFragment)fragment;
                            reactionFrag.changeList(languageList.get(position).getLanguage(), prevLanguage);
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Validate the ironSource integration
        IntegrationHelper.validateIntegration(this);

        mBottomBar = (BottomBar) findViewById(R.id.bottomBar);
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Stop AudioService if an Audio track is playing and changing tab
                if (audioService != null) {
                    audioService.stopAudio();
                }

                // Each tab replaces the single container's fragment and adds the change to the
                // back stack; commitAllowingStateLoss keeps a selection that arrives after state
                // was saved from throwing.
                switch (tabId) {
                    case R.id.bottomBarItemPranks:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_container, PranksFragment.newInstance(1), "PRANKS")
                                .addToBackStack(null)
                                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commitAllowingStateLoss();
                        break;
                    case R.id.bottomBarItemHistory:
                        // Show Tapjoy content if it is ready
                        if (placementHistory.isContentReady()) {
                            placementHistory.showContent();
                        }
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_container, CallHistoryFragment.newInstance(), "HISTORY")
                                .addToBackStack(null)
                                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commitAllowingStateLoss();
                        break;
                    case R.id.bottomBarItemReactions:
                        getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_container, ReactionsFragment.newInstance(1), "REACTIONS")
                            .addToBackStack(null)
                            .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .commitAllowingStateLoss();
                        break;
                    case R.id.bottomBarItemTokens:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_container, GetTokensFragment.newInstance(), "TOKENS")
                                .addToBackStack(null)
                                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commitAllowingStateLoss();
                        break;
                    case R.id.bottomBarItemAccount:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_container, AccountFragment.newInstance(), "ACCOUNT")
                                .addToBackStack(null)
                                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .commitAllowingStateLoss();
                }
                // Handle various toggles
                handleSwitchTabExtras(tabId);
            }
        });

        // Assign and Setup Tapjoy
        placement = new TJPlacement(this, "ShowMainLandingScreen", this);
        // Both placements use this activity as their listener, so onContentReady fires for either
        // of them.
        placementHistory = new TJPlacement(this, "ShowCallHistoryScreen", this);

        // Establish Tapjoy Connection
        Tapjoy.connect(getApplicationContext(), getResources().getString(R.string.tapjoy_sdk_key), null, this);

        if (!Constants.isProduction()) {
            Tapjoy.setDebugEnabled(true);
        }

        // Setup Facebook Sdk/Appevents
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Initialize the MobileAds with AppId from Admob
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_app_id));

        // Check if show welcome dialog is set
        if (getIntent().getBooleanExtra("SHOW_WELCOME", false)) {
            // Clearing the extra on the stored intent stops the welcome dialog from showing again
            // when the activity is recreated with that same intent.
            getIntent().putExtra("SHOW_WELCOME", false);
            SharedDialogs.welcomeDialog(this);
        }

        // Check if show update dialog if a new update is required
        try {
            // Four conditions must all hold: latest version above 108, a non-zero stored
            // acknowledgment, that acknowledgment below the latest, and a store app able to open
            // the link. Example: acknowledged 110, latest 112 shows the dialog and stores 112, so
            // the next launch compares 112 < 112 and shows nothing.
            if (settings.getLatestAppVersion() > 108) {
                if (settings.getVersionAcknowledgedPreference() != 0) {
                    if (settings.getVersionAcknowledgedPreference() < settings.getLatestAppVersion()) {
                        if (Utilities.isIntentAvailable(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())))) {
                            // Recorded before showing, so the dialog appears at most once for each
                            // latest version even if the user dismisses it.
                            settings.setVersionAcknowledgedPreference(settings.getLatestAppVersion());
                            DialogFragment dialogFragment = NotificationDialogFragment.newInstance(R.color.background_light, R.drawable.update_available, getResources().getString(R.string.title_update_available), getResources().getString(R.string.desc_update_available),
                                    getResources().getString(R.string.button_update), 2, "market://details?id=" + this.getPackageName(), getResources().getString(R.string.button_later));
                            dialogFragment.show(getSupportFragmentManager(), "dialog");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ShowUpdateDialog", "Error showing the update dialog: " + e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override protected void onStart() {
        super.onStart();
        // Track Tapjoy.onActivityStart
        Tapjoy.onActivityStart(this);

        // Runs on every start, not only the first, so the token is refreshed each time the
        // activity becomes visible.
        Utilities.updateFirebaseToken(this);

        // Bind the audio Service
        Intent intent = new Intent(this, AudioService.class);
        // BIND_AUTO_CREATE creates the service if needed; audioService is assigned later in
        // onServiceConnected, not here.
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);
    }

    @Override protected void onStop() {
        // Track Tapjoy.onActivityStop
        Tapjoy.onActivityStop(this);
        super.onStop();

        // The stop and unbind happen only while a connection is live; a start followed by a stop
        // before the service connects skips them.
        if (audioService != null) {
            // Stop & Destroy the audio service
            audioService.stopAudio();
            stopService(new Intent(this, AudioService.class));
            // Unbind the audio service
            unbindService(mServerConn);
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // The flag is cleared before recreate so the recreated activity's onResume does not
        // recreate again in a loop.
        if (settings.forceRecreateMainActivity()) {
            settings.setForceRecreateMainActivity(false);
            recreate();
        } else {
            // Need to re-get the user
            if (settings.isUserLoggedIn()) {
                User.getUpdatedUser(this);
            }

            // Switch to a tab requested elsewhere, e.g. by a deep link
            if (settings.getDesiredMainTab() >= 0) {
                switchTab(settings.getDesiredMainTab());
                settings.setDesiredMainTab(-1);
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        // Removes the countdown so it cannot keep updating the toolbar after the activity is gone.
        if (mFreeCallRunnable != null) {
            mFreeCallHandler.removeCallbacks(mFreeCallRunnable);
        }
        super.onDestroy();
    }

    // tabId is treated as a bar position here: it is compared with getCurrentTabPosition and
    // passed to setDefaultTabPosition, and nothing happens when the bar is already at that
    // position.
    public void switchTab(int tabId) {
        Log.d("TabSwitchMain", "Setting tab: " + tabId);
        if (mBottomBar.getCurrentTabPosition() != tabId) {
            mBottomBar.setDefaultTabPosition(tabId);
            // Handle various toggles
            handleSwitchTabExtras(tabId);
        }
    }

    // Called with resource ids from the tab listener; ids not listed fall to default and change
    // nothing.
    private void handleSwitchTabExtras(int tabId) {
        // Disable scrolling detection if on Account or Tokens tab
        switch (tabId) {
            case R.id.bottomBarItemPranks:
                toggleBottomBarHide(true);
                toggleToolbarLanguage(true);
                toggleToolbarSearch(true);
                break;
            case R.id.bottomBarItemReactions:
                toggleBottomBarHide(true);
                toggleToolbarLanguage(true);
                toggleToolbarSearch(false);
                break;
            case R.id.bottomBarItemHistory:
                toggleBottomBarHide(true);
                toggleToolbarLanguage(false);
                toggleToolbarSearch(false);
                break;
            case R.id.bottomBarItemAccount:
            case R.id.bottomBarItemTokens:
                toggleBottomBarHide(false);
                toggleToolbarLanguage(false);
                toggleToolbarSearch(false);
                break;
            default:
                break;
        }
    }

    // Passing true enables nested scrolling on the container so scroll-driven hiding of the bottom
    // bar follows the content; false stops that on Account and Tokens.
    private void toggleBottomBarHide(Boolean value) {
        View view = findViewById(R.id.main_container);
        ViewCompat.setNestedScrollingEnabled(view, value);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes from position 0; from any other tab it returns to position 0 instead
        // of popping the fragment back stack.
        if (mBottomBar.getCurrentTabPosition() == 0) {
            finish();
        } else {
            switchTab(0);
        }
    }

    @Override
    public void onConnectSuccess() {
        // Content is requested here because the placements are created before the connection
        // completes.
        Log.d(TAG, "Tapjoy connect Succeeded");
        placement.requestContent();
        placementHistory.requestContent();
    }

    @Override
    public void onConnectFailure() {
        Log.d(TAG, "Tapjoy connect Failed");
    }

    @Override
    public void onHistoryFragmentInteraction(String string){
    }

    @Override
    public void onPranksPopularFragmentInteraction(String string){
    }


    @Override
    public void onPranksFragmentInteraction(Uri uri){
    }

    // Any call cancels the pending countdown, which is how a new balance replaces a running timer.
    // The countdown's own run calls this too and reposts itself afterwards, so it keeps ticking.
    public void setActionBarTitle(String title, String creditSubtitle, Boolean clickable) {
        if (mFreeCallRunnable != null) {
            mFreeCallHandler.removeCallbacks(mFreeCallRunnable);
        }
        mTitleTextView.setText(title);
        mTitleTextView.setTextColor(getResources().getColor(android.R.color.white));
        if (clickable) {
            mTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users holding tokens go straight to the purchase screen; everyone else sees
                    // the upgrade dialog.
                    if (settings.getCallTokens() > 0) {
                        Intent intent = new Intent(MainActivity.this, BuyTokensActivity.class);
                        startActivity(intent);
                    } else {
                        SharedDialogs.upgradeBuyDialog(MainActivity.this);
                    }

                }
            });
        } else {
            mTitleTextView.setOnClickListener(null);
        }
        mSubTitleTextView.setText(creditSubtitle);

        // With no subtitle the title fills the toolbar height; with one it wraps and the subtitle
        // is pinned to the bottom below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, creditSubtitle.isEmpty() ? ViewGroup.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT);
        Integer marginLeft = Utilities.convertDPtoPX(this, 60);
        // The 60dp left margin clears the language spinner, so the result depends on the spinner's
        // visibility at the moment of the call.
        params.setMargins(mLanguageSpinner.getVisibility() == View.VISIBLE ? marginLeft: 0, Utilities.convertDPtoPX(this, 6), 0, 0);
        mTitleTextView.setLayoutParams(params);

        if (!creditSubtitle.isEmpty())
        {
            FrameLayout.LayoutParams paramsSub = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsSub.setMargins(mLanguageSpinner.getVisibility() == View.VISIBLE ? marginLeft: 0, 0, 0, Utilities.convertDPtoPX(this, 6));
            paramsSub.gravity = Gravity.BOTTOM;
            mSubTitleTextView.setLayoutParams(paramsSub);
        }
    }

    // Picks the first non-empty state in order: tokens, free calls, refill timer, then free calls
    // again. For example 0 tokens and 3 free calls shows the free-call title; 0 of both with a
    // timer set starts the countdown.
    public void setActionBarBalance() {
        if (settings.getCallTokens() > 0) {
            setActionBarTitle(getResources().getString(R.string.title_tokens, settings.getCallTokens()), "", true);
        } else if (settings.getFreeCalls() > 0) {
            setActionBarTitle(getResources().getString(R.string.title_free_calls, settings.getFreeCalls()), "", true);
        } else if (!settings.getFreeCallTimer().isEmpty()){
            Log.d("Timer", "starting" + Utilities.getFutureDateCountdown(settings.getFreeCallTimer()));
                mFreeCallHandler = new Handler();
                mFreeCallRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setActionBarTitle(Utilities.getFutureDateCountdown(settings.getFreeCallTimer()),
                                getResources().getString(R.string.title_free_call_refill), true);
                        // Each run posts the next one 1000ms later; the first runs after 50ms.
                        mFreeCallHandler.postDelayed(mFreeCallRunnable, 1000);
                    }
                };
                //trigger first time
                mFreeCallHandler.postDelayed(mFreeCallRunnable, 50);
        } else {
            // Reached with 0 tokens, 0 free calls and no timer, so it shows the free-call title
            // with its current count.
            setActionBarTitle(getResources().getString(R.string.title_free_calls, settings.getFreeCalls()), "", true);
        }
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
    }

    // Whichever placement reports ready, the landing placement is the one shown; the history
    // placement is shown from the History tab instead.
    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        placement.showContent();
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Stays null until the menu is built, which is why the search toggle checks it before use.
        mSearchMenuItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) mSearchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                Log.d(TAG, "Search: " + newText);
                // Each keystroke cancels the pending search and schedules a new one 1000ms later,
                // so typing "ca" then "cat" within a second searches only "cat".
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mPranksFragment is set only when the search action is selected, so
                        // queries before that are dropped.
                        if (mPranksFragment != null) {
                            mPranksFragment.performSearch(newText);
                        }
                    }
                }, 1000);
                // Returning false leaves the SearchView's own handling of the text in place.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Finds the attached PranksFragment so the debounced search has a target; returning
            // true marks the item handled.
            case R.id.action_search:
                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                for (Fragment fragment: fragments) {
                    if (fragment != null) {
                        if (fragment instanceof PranksFragment) {
                            mPranksFragment = (PranksFragment)fragment;
                        }
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void toggleToolbarLanguage(Boolean toggle) {
        if (mLanguageSpinner != null) {
            mLanguageSpinner.setVisibility(toggle ? View.VISIBLE : View.GONE);
        }
    }

    private void toggleToolbarSearch(Boolean toggle) {
        if (toggle) {
            if (mSearchMenuItem != null) {
                mSearchMenuItem.setVisible(true);
            }
        } else {
            if (mSearchMenuItem != null) {
                mSearchMenuItem.setVisible(false);
                // Collapsing as well as hiding keeps an open search field from carrying over to
                // tabs without search.
                mSearchMenuItem.collapseActionView();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDeleteCallHistoryDialogPositiveClick(DialogFragment dialog, int position, Integer id) {
        Log.d("DeleteHistory", "Clicked Positive in Activity");
        FragmentManager fm = getSupportFragmentManager();
        // The cast requires the fragment currently in main_container to be a CallHistoryFragment;
        // an empty container returns null and nothing is forwarded.
        CallHistoryFragment historyFrag = (CallHistoryFragment) fm.findFragmentById(R.id.main_container);
        if (historyFrag != null) {
            historyFrag.onDeleteCallHistoryDialogPositiveClick(dialog, position, id);
        }
    }
    @Override
    public void onDeleteCallHistoryDialogNegativeClick(DialogFragment dialog) {
        FragmentManager fm = getSupportFragmentManager();
        // Same lookup as the positive case, passing only the dialog because a cancel needs no
        // position or id.
        CallHistoryFragment historyFrag = (CallHistoryFragment) fm.findFragmentById(R.id.main_container);
        if (historyFrag != null) {
            historyFrag.onDeleteCallHistoryDialogNegativeClick(dialog);
        }
    }
}
