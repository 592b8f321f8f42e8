/*
 * Shows the launch screen, asks once for agreement to the terms of use, and then runs one
 * background task that brings local data up to date before the user moves on. The task compares
 * timestamps from the server status call with those saved in prefs. It refetches pranks, countries
 * (with a flag sprite) and area codes only when a timestamp differs or the local table is empty.
 * It then refreshes the login or the free tokens, the ad settings and the update info. Its integer
 * result goes to onPostExecute, which picks a quit dialog, a continue dialog, an update dialog or
 * the next screen.
 */
package com.TeldeRia.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.BuildConfig;
import com.SolsaLia.R;
import com.TeldeRia.Activities.Tutorial.TutorialActivity;
import com.TeldeRia.Advertisements.AdvertisementManager;
import com.TeldeRia.Database.AreaCodeDB;
import com.TeldeRia.Database.CountriesDB;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.TeldeRiaUtil.NonMarketAppUpdater.AppDownloaderService;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AdvertisementInfoObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.AreaCodeObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.FreeTokensInteger;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.RefreshApiKeyObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ServerStatusObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.UpdateInfoObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.CountriesRootObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.PrankObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.UserObject;
import com.TeldeRia.services.PrankIntentService;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.inmobi.commons.InMobi;
import com.mobileapptracker.MobileAppTracker;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.utils.SponsorPayLogger;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;
import java.util.List;

/**
 * Launch activity. prefs, context, handler, device_id, mPrankdialAPI and log are not declared here
 * and come from BaseActivity.
 */
public class Splash extends BaseActivity {
    private static final double MIN_SCALE_FACTOR = .60;
    private static final int NO_BUFFER_SCREEN_WIDTH = 256;
    private static final int MAX_BUFFER_SCREEN_WIDTH = 512;
    ImageView logo;
    TextView loadingText;
    /**
     * Kept as a field so the terms-of-use dialog built in onCreate can be referenced after it is
     * shown.
     */
    AlertDialog agreeDialog;

    MobileAppTracker mobileAppTracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Crash reporting is started before the layout is used and before any network work, so
        // failures after this point can be reported.
        Crashlytics.start(this);

        logo = (ImageView) findViewById(R.id.splash_logo);

        loadingText = (TextView) findViewById(R.id.splash_text);

        // This ad SDK is initialized on every create, before the terms check, whether or not the
        // user has agreed yet.
        InMobi.initialize(this, "YOUR_INMOBI_APP_ID");

        //check agree to tou
        if (prefs.app.agreedToTOU()) {
            // Returning users who already agreed skip the dialog and start loading at once.
            getDoEverythingAsync().execute();
        } else {
            // The dialog is not cancelable, so the back key cannot dismiss it. The user must
            // either agree or decline.
            agreeDialog = new AlertDialog.Builder(context).setTitle(R.string.splash_tou_title).setMessage(R.string.terms_of_use).setCancelable(false)
                    .setPositiveButton(R.string.splash_tou_agree,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // The pref write and the task start are posted to the handler
                                    // rather than run inside the click callback. The flag is
                                    // stored first, so the dialog appears only once per install.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            prefs.app.setAgreedToTOU();
                                            // A new task object is built on every call, because an
                                            // AsyncTask instance can be executed only once.
                                            getDoEverythingAsync().execute();
                                        }
                                    });
                                }
                            }).setNegativeButton(R.string.splash_tou_disagree,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Declining closes the splash without loading anything. The
                                    // dialog comes back on the next launch because the flag was
                                    // never set.
                                    finish();
                                }
                            }).create();
            agreeDialog.show();
        }

        // This connect request runs in onCreate whether or not the terms dialog is still waiting
        // for an answer.
        TapjoyConnect.requestTapjoyConnect(context, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
    }

    private Pair<Integer, Integer> getMargins() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // screen width in dp; wider screens get a smaller scale factor
        int w = (int) (width / metrics.density);
        double scaleFactor = 1;
        if (w <= NO_BUFFER_SCREEN_WIDTH) {
            scaleFactor = 1;
        } else if (w >= MAX_BUFFER_SCREEN_WIDTH) {
            scaleFactor = MIN_SCALE_FACTOR;
        } else {
            scaleFactor = MIN_SCALE_FACTOR + (((MAX_BUFFER_SCREEN_WIDTH - w) / (double) (MAX_BUFFER_SCREEN_WIDTH - NO_BUFFER_SCREEN_WIDTH))
                    * (1.0 - MIN_SCALE_FACTOR));
        }

        Integer lrMargin = (int) ((width * (1 - scaleFactor)) / 2);
        Integer tbMargin = (int) ((height * (1 - scaleFactor)) / 2);

        return new Pair<Integer, Integer>(lrMargin, tbMargin);
    }

    /**
     * Builds the loading task. doInBackground returns a code that onPostExecute maps to a UI
     * action: 1 means continue, 2 means a new special message, 3 means an update is available, 0
     * means the service is down, and negative values identify which step failed. The
     * anonymous-class fields carry data from the background thread to onPostExecute.
     */
    private AsyncTask<Void, Integer, Integer> getDoEverythingAsync() {
        return new AsyncTask<Void, Integer, Integer>() {
            // Read in onPostExecute only for codes 0 and 2, and both are returned after the null
            // check below. For code -1 it may be null, and that case never touches it.
            ServerStatusObject mStatus;
            // These three are set only on the path that returns 3, just before returning.
            boolean updateMandatory;
            String updateUrl;
            int updateVersion;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Integer doInBackground(Void... params) {
                //get server status
                publishProgress(R.string.splash_load_server_status);

                // Server status is fetched first because every later step compares its timestamps
                // with the ones saved in prefs.
                mStatus = mPrankdialAPI.getServerStatus();
                if (mStatus == null) {
                    log("Error parsing server status api");
                    return -1;
                }

                // Any status other than 200 is treated as an outage. The server's own message is
                // then shown by case 0.
                if (mStatus.getServerstatus() != 200) {
                    log("Prankdial service is down");
                    return 0;
                }

                mPrankdialAPI.getFeatures();

                // get available products (how many credits, how much it costs in google play)
                if (!mPrankdialAPI.getProducts(prefs)) {
                    // A failure to load products is reported with the same code, and so the same
                    // message, as a status parse failure.
                    return -1;
                }

                //get pranks
                PranksDB mPranksDB = PranksDB.getInstance();
                // The row count is read and the handle closed before the network call, so no
                // handle is held during the download.
                int pranksCount = mPranksDB.getEntryCount();
                mPranksDB.close();
                // Pranks are refetched if any one of three conditions holds. Example: stored
                // timestamp "A" and server "B" means a refetch. Equal timestamps with 0 rows also
                // means a refetch, as does a set reload flag.
                if (!mStatus.getPrank_last_update().equals(prefs.app.getPranksUpdateTimestamp())
                        || pranksCount == 0 || prefs.app.getShouldReloadDB()) {
                    publishProgress(R.string.splash_load_pranks);
                    List<PrankObject> pranks = mPrankdialAPI.getPranks();
                    if (pranks == null) {
                        log("json error parsing pranks");
                        return -2;
                    }
                    publishProgress(R.string.splash_load_pranks_2);
                    mPranksDB.updatePranks(pranks);
                    // The timestamp and the reload flag are saved only after the DB write. If the
                    // fetch fails and the task returns -2, the next launch tries again.
                    prefs.app.setPranksUpdateTimestamp(mStatus.getPrank_last_update());
                    prefs.app.setShouldReloadDB(false);

                    mPranksDB.close();
                }

                //send timezone offset
                String offset = getGMTOffset();
                // The offset is sent only when it changed. It is stored only when the response
                // text has no "error" in it, so a rejected send is retried on the next launch.
                if (!offset.equals(prefs.app.getTimezoneOffset())) {
                    String resp = mPrankdialAPI.sendTimeZone(device_id, offset);
                    if (!resp.contains("error"))
                        prefs.app.setTimezoneOffset(offset);
                }

                //get countries
                CountriesDB mCountriesDB = new CountriesDB(context);
                int countriesCount = mCountriesDB.getEntryCount();
                mCountriesDB.close();
                // Same rule as the pranks: the call-cost timestamp differs from the stored one, or
                // the table is empty.
                if (!prefs.app.getCountriesUpdateTimestamp().equals(mStatus.getCallcost_last_update()) || countriesCount == 0) {
                    publishProgress(R.string.splash_load_countries);

                    CountriesRootObject mCountriesRootObject = mPrankdialAPI.getCountryCodes();
                    if (mCountriesRootObject == null) {
                        log("json error putting countries in DB");
                        return -3;
                    }

                    // get countries sprite image
                    Bitmap sprite = null;
                    try {
                        // Catching Throwable also covers errors such as running out of memory
                        // while decoding the sprite. Any failure is reported as a country error
                        // (-3), and no timestamp is saved.
                        sprite = mPrankdialAPI.connection.getBitmapFromURL(mCountriesRootObject.getFlags_image());

                    } catch (Throwable e) {
                        log("error loading countries sprite");
                        e.printStackTrace();
                        return -3;
                    }

                    publishProgress(R.string.splash_load_countries_2);

                    // A fresh DB object is created because the one used for counting was already
                    // closed.
                    CountriesDB mCountriesDB1 = new CountriesDB(context);
                    mCountriesDB1.updateCountries(mCountriesRootObject, sprite);
                    mCountriesDB1.close();

                    prefs.app.setCountriesUpdateTimestamp(mStatus.getCallcost_last_update());
                    // This asks the runtime to reclaim memory after the sprite bitmap and country
                    // data are no longer needed. It is only a hint.
                    System.gc();
                }

                //get area codes
                AreaCodeDB mAreaCodeDB = new AreaCodeDB(context);
                int areacodeCount = mAreaCodeDB.getEntryCount();
                mAreaCodeDB.close();
                // Area codes follow the caller-id timestamp, using the same differs-or-empty rule.
                // Their failure code is -31.
                if (!mStatus.getCallerid_last_update().equals(prefs.app.getAreacodeUpdateTimestamp()) || areacodeCount == 0) {
                    publishProgress(R.string.splash_load_areacodes);
                    List<AreaCodeObject> mAreaCodeObjectsArray = mPrankdialAPI.getAreaCodes();
                    if (mAreaCodeObjectsArray == null) {
                        log("json error loading area codes");
                        return -31;
                    }
                    //insert area codes in db
                    publishProgress(R.string.splash_load_areacodes_2);
                    AreaCodeDB mAreaCodeDB1 = new AreaCodeDB(context);
                    mAreaCodeDB1.updateAreaCodes(mAreaCodeObjectsArray);
                    mAreaCodeDB1.close();

                    // Saved after the insert, so an interrupted load is repeated on the next
                    // launch.
                    prefs.app.setAreacodeUpdateTimestamp(mStatus.getCallerid_last_update());

                    System.gc();
                }


                // A logged-in user's API key is exchanged for a new one. A null response, an error
                // field or a missing key all count as failure, and failure only clears the local
                // login flag.
                if (prefs.user.isLoggedIn()) {
                    //refresh api key
                    publishProgress(R.string.splash_load_login);
                    RefreshApiKeyObject mRefreshApiKeyObject = mPrankdialAPI.regenerateApiKey(prefs.user.getApiKey());
                    if (mRefreshApiKeyObject == null || mRefreshApiKeyObject.getError() != null || mRefreshApiKeyObject.getApi_key() == null) {
                        //log out
                        prefs.user.setLoggedIn(false);
                    } else {
                        // The new key replaces the old one before getUser below uses it.
                        prefs.user.setApiKey(mRefreshApiKeyObject.getApi_key());
                    }
                }

                // isLoggedIn is read again on purpose. Example: the key refresh fails, so
                // setLoggedIn(false) runs, and this check then falls to the else branch, which
                // fetches free tokens instead of user info.
                if (prefs.user.isLoggedIn()) {
                    //get info for user and get tokens
                    UserObject mUserObject = mPrankdialAPI.getUser(prefs.user.getApiKey(), device_id);
                    if (mUserObject == null) {
                        prefs.user.setLoggedIn(false);
                        // The login flag is cleared before returning -6, so the next launch goes
                        // the free-token way.
                        return -6;
                    }
                    prefs.user.setSessionType(mUserObject.getSession().getType());
                    prefs.user.setTokenType(mUserObject.getTokens().getType());
                    prefs.user.setTokenCount(mUserObject.getTokens().getCount());
                    // The timer start is updated only for a reset timestamp of zero or more. A
                    // negative value leaves the stored one as it was.
                    if (mUserObject.getTokens().getReset_timestamp() >= 0) {
                        prefs.user.setTimerStart(mUserObject.getTokens().getReset_timestamp());
                    }
                } else {
                    // get free tokens
                    publishProgress(R.string.splash_load_tokens);
                    FreeTokensInteger freeTokens = mPrankdialAPI.getFreeTokens(device_id, prefs);
                    if (freeTokens == null) {
                        return -4;
                    }
                    // Without a login, the count and type are overwritten with the device's
                    // free-token allowance.
                    prefs.user.setTokenCount(freeTokens.getFreeTokens());
                    prefs.user.setTokenType(TokenObject.TokenType.free.name());
                }

                //get advertisement info
                publishProgress(R.string.splash_load_advertisment);
                AdvertisementInfoObject mAdvertisementInfoObject = mPrankdialAPI.getAtvertisementInfo();
                if (mAdvertisementInfoObject == null) {
                    // A missing ad configuration stops loading with -7, and the ad settings are
                    // not touched.
                    return -7;
                }
                //update advertisement info
                AdvertisementManager.updateAdvertisementInfo(prefs, mAdvertisementInfoObject);

                log("Check inventory");
                // The inventory query is handed to an intent service, so the task does not wait
                // for billing. It is started only when the application holds a billing helper.
                if (PrankdialApplication.getInstance().getIabHelper() != null) {
                    log("getIabHelper exists");
                    Intent queryInventoryIntent = new Intent(Splash.this, PrankIntentService.class);
                    queryInventoryIntent.setAction("com.TeldeRia.services.ACTION_LOAD_INVENTORY");
                    startService(queryInventoryIntent);
                } else {
                    log("Unable to check inventory");
                }
                //check for an update outside the store; a version the user ignored is offered again only when mandatory
                UpdateInfoObject mUpdateInfoObject = mPrankdialAPI.getUpdateInfo();
                // An update is offered only when the server build is newer. It must also be
                // mandatory or not the version the user chose to ignore. Example: this build 40,
                // server 42 and last ignored 42 gives no offer. Server 43 gives an offer. Server
                // 42 marked mandatory gives an offer.
                if (mUpdateInfoObject != null && mUpdateInfoObject.getVersion() > BuildConfig.VERSION_CODE
                        && (mUpdateInfoObject.isMandatory() || mUpdateInfoObject.getVersion() != prefs.app.getUpdatesLastIgnoreVersion())) {
                    updateMandatory = mUpdateInfoObject.isMandatory();
                    updateUrl = mUpdateInfoObject.getUrl();
                    updateVersion = mUpdateInfoObject.getVersion();
                    // The update check comes before the special-message check, so an update dialog
                    // replaces the message for this launch.
                    return 3;
                }
                //check if message was updated
                if (!mStatus.getSpecial_message_time().equals(prefs.app.getSpecialMessageUpdateTimestamp())) {
                    // The message's timestamp is not stored here. It is stored only when the user
                    // confirms the dialog.
                    return 2; //there is a new special message
                } else {
                    log("returning 1");
                    return 1; //there is no messages
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is a string resource id. setText(int) resolves it to the text shown
                // under the logo.
                loadingText.setText(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the main thread after doInBackground. Each helper called here checks
                // isFinishing before it shows a dialog.
                switch (result) {
                    case -5:
                        //error refreshing login
                        showMessageDialogAndContinue(context.getString(R.string.splash_parseerror_api_key));
                        break;
                    case -4:
                        //error getting free tokens
                        showMessageDialogAndQuit(context.getString(R.string.splash_parseerror_freetokens));
                        break;
                    case -3:
                        //error getting/writing countries
                        showMessageDialogAndQuit(context.getString(R.string.splash_jsonerror_countries));
                        break;
                    case -2:
                        //error getting/writing prank information
                        showMessageDialogAndQuit(context.getString(R.string.splash_jsonerror_pranks));
                        break;
                    case -1:
                        //error getting server status
                        showMessageDialogAndQuit(context.getString(R.string.splash_jsonerror_status));
                        break;
                    case 0:
                        //service is down
                        showMessageDialogAndQuit(mStatus.getMessage());
                        break;
                    case 2:
                        //new special message
                        showSpecialMessageDialogAndContinue(mStatus.getSpecial_message(), mStatus.getSpecial_message_time());
                        break;
                    case 3:
                        // Mandatory updates allow no way past the dialog. Optional ones let the
                        // user go on to the next screen.
                        if (updateMandatory)
                            manditoryUpdate(updateUrl, R.drawable.ic_launcher, getString(R.string.app_name));
                        else
                            optionalUpdate(updateVersion, updateUrl, R.drawable.ic_launcher, getString(R.string.app_name));
                        break;
                    case 1:
                        startCreatePrankActivityAndFinish();
                        break;
                    case -6:
                        showMessageDialogAndQuit(context.getString(R.string.splash_parseerror_paidtokens));
                        break;
                    case -7:
                        showMessageDialogAndQuit(context.getString(R.string.splash_parseerror_advertisement));
                        break;
                    case -31:
                        showMessageDialogAndQuit(context.getString(R.string.splash_jsonerror_areacodes));
                        break;
                    default:
                        break;
                }
                super.onPostExecute(result);
            }
        };
    }

    /**
     * The tutorial replaces the create screen while its pref says to show it. The from_splash
     * extra tells the next screen where it was started from. finish() removes the splash so back
     * does not return to it.
     */
    private void startCreatePrankActivityAndFinish() {
        Intent intent;
        if (prefs.app.showTurotial())
            intent = new Intent(context, TutorialActivity.class);
        else
            intent = new Intent(context, CreatePrank.class);
        intent.putExtra("from_splash", true);
        startActivity(intent);
        finish();
    }

    /**
     * The time is recorded only when OK is pressed, so an unconfirmed message is shown again on
     * the next launch.
     */
    private void showSpecialMessageDialogAndContinue(String message, final String time) {
        // The isFinishing check avoids adding a dialog window to an activity that is being torn
        // down, which Android rejects.
        if (!isFinishing()) {
            new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setMessage(message)
                    .setPositiveButton(getString(R.string.splash_button_okcontinue),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    prefs.app.setSpecialMessageUpdateTimestamp(time);
                                    startCreatePrankActivityAndFinish();
                                }
                            }).create().show();
        }
    }

    /**
     * Shows a message and then carries on to the next screen once it is acknowledged.
     */
    private void showMessageDialogAndContinue(String message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setMessage(message)
                    .setPositiveButton(getString(R.string.splash_button_okcontinue),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startCreatePrankActivityAndFinish();
                                }
                            }).create().show();
        }
    }

    /**
     * Not cancelable, and its only button finishes the activity. Every loading error that reaches
     * this dialog therefore ends the session.
     */
    private void showMessageDialogAndQuit(String message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setMessage(message).setCancelable(false)
                    .setPositiveButton(getString(R.string.splash_button_quit), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    /**
     * Hands the download url, icon and app name to the downloader service as extras, then
     * finishes. The app never reaches the next screen on this path.
     */
    public void manditoryUpdate(final String url, final int appIcon, final String appName) {
        if (!isFinishing()) {
            new AlertDialog.Builder(context).setTitle(appName).setMessage(R.string.splash_update_manditory)
                    .setPositiveButton(R.string.splash_update_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent service = new Intent(context, AppDownloaderService.class);
                            service.putExtra("url", url);
                            service.putExtra("icon", appIcon);
                            service.putExtra("name", appName);
                            context.startService(service);

                            finish();
                        }
                    }).setCancelable(false).create().show();
        }
    }

    /**
     * Three choices are offered. Update starts the download and continues. Later continues without
     * saving anything, so the offer returns next launch. Ignore saves serverVersion, so the check
     * in doInBackground skips that version until a newer or mandatory one appears.
     */
    public void optionalUpdate(final int serverVersion, final String url, final int appIcon, final String appName) {
        if (!isFinishing()) {
            new AlertDialog.Builder(context).setMessage(R.string.splash_update_optional)
                    .setPositiveButton(R.string.splash_update_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent service = new Intent(context, AppDownloaderService.class);
                            service.putExtra("url", url);
                            service.putExtra("icon", appIcon);
                            service.putExtra("name", appName);
                            context.startService(service);

                            startCreatePrankActivityAndFinish();
                        }
                    }).setNeutralButton(R.string.splash_update_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startCreatePrankActivityAndFinish();
                        }
                    }).setNegativeButton(R.string.splash_update_ignore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only one ignored version is kept. Ignoring version 43 replaces an
                            // earlier ignore of 42.
                            prefs.app.setUpdatesLastIgnoreVersion(serverVersion);
                            startCreatePrankActivityAndFinish();
                        }
                    }).setCancelable(false).create().show();
        }
    }

    private void initMobileTracker() {
        MobileAppTracker.init(getApplicationContext(), "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
        mobileAppTracker = MobileAppTracker.getInstance();
        mobileAppTracker.setReferralSources(this);
        mobileAppTracker.setExistingUser(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Splash.this, R.string.google_pay_services_not_available, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The offer-wall SDK is started on every resume with the device id. A RuntimeException from it
     * is logged instead of crashing the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            SponsorPay.start("YOUR_SPONSORPAY_APP_ID", device_id, "YOUR_SPONSORPAY_SECURITY_TOKEN", this);
        } catch (RuntimeException e) {
            SponsorPayLogger.d("test!", e.getLocalizedMessage());
        }
    }

    /**
     * Results go to the billing helper first. Only when it reports them as not handled are they
     * passed to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (PrankdialApplication.getInstance().getIabHelper() != null) {
            if (!PrankdialApplication.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                log("onActivityResult handled by IABUtil.");
            }
        }
    }

}
