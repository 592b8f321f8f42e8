/*
 * Serves as the common base for the app's activities. onCreate sets up the fields subclasses
 * depend on: a handler, display metrics, a loading dialog, an error toast, preferences, the web
 * API client and the saved UI language. It also configures the ad SDK and registers the activity
 * for notification messages. The lifecycle hooks start and end analytics sessions, pause and
 * resume ads, and report pause and resume to the application object. Subclasses must call
 * super.onCreate before they use prefs, mPrankdialAPI or progress.
 */
package com.TeldeRia.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.TeldeRia.services.NotificationManager;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.jirbo.adcolony.AdColony;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/***
 * The base class used to define common functionalities of all other activities
 * Maybe move the check for "logedIn and refresh activity" here
 */
public class BaseActivity extends Activity implements NotificationManager.Client {
	
	static String tag = "PrankDial2.0";
	
	/**
	 * Both flags are false, so log and logM do nothing, while logAlways always writes.
	 */
	private static boolean log = false;
	private static boolean logM = false;
	
	/**
	 * The context of this activity.
	 */
	public Context context = this;
	public PrankdialAPI mPrankdialAPI;

	
	PDPrefsManager  prefs;
	Toast 			genericErrorToast;

	/**
	 * Static, so it is computed at most once per process and shared by all activities.
	 */
	public static String device_id = null;
	
	protected ProgressDialog progress;
	
	DisplayMetrics metrics;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView; subclasses call super.onCreate first, which keeps that
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		handler = new Handler();
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		if(device_id == null){
			device_id = getDeviceID(context);
		}
		
		progress = new ProgressDialog(this);
		// Not cancelable, so callers must hide it themselves when their work ends.
		progress.setCancelable(false);
		progress.setMessage(getString(R.string.base_loading));
		
		genericErrorToast = Toast.makeText(context, getString(R.string.base_generic_error), Toast.LENGTH_LONG);
		
		prefs = new PDPrefsManager(context);
		mPrankdialAPI = new PrankdialAPI(context);
		log(mPrankdialAPI.connection.getUseragent());
		
		String userSetLocale = prefs.app.getLanguage();
		// A saved language replaces the default Locale and the resources configuration, so
		// resource strings read after this point use that language.
		if(userSetLocale != null){
			Locale locale = new Locale(userSetLocale); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		
		/* Configure AdColony */
		AdColony.configure( this, "version=28.0", "ADCOLONY_APP_ID", "ADCOLONY_ZONE_ID" );
		
		// Registered here and unregistered in onDestroy; the default handleNotificationMessage
		// ignores every message.
		NotificationManager.registerClient(this);
		
	}
	
	  public String getGMTOffset()
	  {
		  String gmtString = null;
		  Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		  //get current date time with Calendar()
		  Date currentLocalTime = calendar.getTime();
		  // SimpleDateFormat uses the default time zone, so the result is the device's offset, for
		  // example "+0100", whatever zone the Calendar was given.
		  DateFormat date = new SimpleDateFormat("Z");
		  //get current date time with Date()
		  String localTime = date.format(currentLocalTime);
		  gmtString = localTime;
		  return gmtString;
	  }
	
	@Override
	protected void onDestroy() {
		NotificationManager.unregisterClient(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		
		
		// PRODUCTION
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAds.enableTestAds(false);
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
    public void onPause() {
        super.onPause();
        AdColony.pause();
        
        // The simple class name is the key the application receives on pause and on resume.
        PrankdialApplication.getInstance().activityPaused(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume( this );
        
        AppEventsLogger.activateApp(this, "FACEBOOK_APP_ID");
        
        PrankdialApplication.getInstance().activityResumed(getClass().getSimpleName());
        
        PrankdialApplication.getInstance().getTracker().send(new HitBuilders.AppViewBuilder().build());
    }
	
	/* Logic _________________________________________________________________________________*/
	
	public int fromDipToPx(int x)
	{
		// Converts using the metrics read in onCreate; for example, 10 dp at density 2.0 gives 20
		// px, and fractions are cut off by the cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, metrics);
	}
	
	public static void logAlways(String s)
	{
		Log.i(tag, s);
	}
	
	public static void log(String s)
	{
		if(log)
			Log.i(tag, s);
	}
	public static void logM(String s)
	{
		if(logM)
			Log.i("Mitch", s);
	}
	
	public PDPrefsManager getPrefs() {
		return prefs;
	}
	
	@Override
	public void handleNotificationMessage(int what, int arg1, int arg2,
			Object obj) {
	}
	
	/**
	 * Returns the cached value when there is one; otherwise it joins the secure Android ID and the
	 * telephony device ID. String concatenation turns a null part into the text "null".
	 */
	public static String getDeviceID(Context context) {
		if(device_id != null){
			return device_id;
		}
		String UUIDpart1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); // Android device ID
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String UUIDpart2 = tm.getDeviceId();  // Phone IMEI
		device_id = UUIDpart1+UUIDpart2;
		return device_id;
	}
}
