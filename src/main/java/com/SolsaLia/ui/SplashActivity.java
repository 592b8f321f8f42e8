/*
 * Decides where the app opens by first downloading platform settings, saving them to
 * ApplicationSettings, and then routing the user. onCreate starts the settings request and also
 * records any deep link that arrives in the launch intent, from a Tapjoy push payload or a
 * "deeplink" extra. When the request succeeds, the server values are stored, two background
 * fetches are started, and sentToNext picks the next screen in a fixed order: unsupported-country
 * notice, terms of service, deep link, then intro, main or a user refresh. The dialogs call
 * sentToNext again after setting their acknowledgement flag, so each pass skips the gates already
 * cleared. A logged-in user is refreshed through getUserFromServer, which always ends in
 * MainActivity.
 */
package com.SolsaLia.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.intro.IntroActivity;
import com.SolsaLia.models.Language;
import com.SolsaLia.models.News;
import com.SolsaLia.models.ReportCallHistory;
import com.SolsaLia.models.ReportReaction;
import com.SolsaLia.models.ServerSettings;
import com.SolsaLia.models.SharedNumbers;
import com.SolsaLia.models.SharedNumbersDatum;
import com.SolsaLia.models.TapjoyPushPayload;
import com.SolsaLia.models.User;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.appsee.Appsee;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@WebDeepLink("/")
@AppDeepLink("/")

public class SplashActivity extends AppCompatActivity {
    /**
     * Both hold this activity so the anonymous Retrofit and dialog callbacks, where this refers to
     * the callback object, can reach the activity.
     */
    private Context mContext;
    private AppCompatActivity mActivity;
    private ApplicationSettings settings;
    /**
     * An empty string means no deep link; sentToNext only routes to DeepLinkActivity when this is
     * non-empty.
     */
    private String mDeeplink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Important, we want full screen mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lays content out under the status bar while keeping the system bars visible, with a
            // stable layout as bars show or hide.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash);

        mActivity = this;
        mContext = this;

        // The environment label starts blank on every launch.
        TextView env_text = (TextView) findViewById(R.id.environmentTextView);
        env_text.setText("");

        // Constructed before any network callback can run, because every callback below reads or
        // writes through this field.
        settings = new ApplicationSettings(this);

        // Initialize Branch
        Branch branch = Branch.getInstance();
        // Branch is only given a session when the launch intent carries a data URI; a plain
        // launcher start skips it, and initialisation errors are only logged.
        if (this.getIntent().getData() != null) {
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error != null) {
                        Log.i("MyApp", String.valueOf(error.getMessage()));
                    }
                }
            }, this.getIntent().getData(), this);
        }

        // Supersonic ad network
        IronSource.setUserId(String.valueOf(settings.getUserId()));
        // The user id is set before init; it is read from stored settings, so it is the id saved
        // by an earlier session (logged-out users may still have a default value).
        IronSource.init(this, this.getResources().getString(R.string.supersonic_app_id), IronSource.AD_UNIT.OFFERWALL, IronSource.AD_UNIT.REWARDED_VIDEO);

        // Check server settings and if not in maintenance mode, move to next activity
        checkServerSettings();

        // Handle Tapjoy push notification payload
        String payload = getIntent().getStringExtra("com.tapjoy.PUSH_PAYLOAD");
        // Retrofit callbacks run on the main thread after onCreate returns, so a link taken from
        // the payload here is in mDeeplink before sentToNext reads it, even though
        // checkServerSettings was called earlier.
        if (payload != null) {
            handleTapjoyPayload(payload);
        }

        // Check for deep link data from other services
        String firebaseDeeplink = getIntent().getStringExtra("deeplink");

        // Read after the Tapjoy payload, so when both are present this link replaces the Tapjoy
        // one.
        if (firebaseDeeplink != null && !firebaseDeeplink.isEmpty()) {
            mDeeplink = firebaseDeeplink;
            Log.d("FirebaseSplash", "Deeplink provided: " + firebaseDeeplink);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so getIntent returns it; only the Tapjoy payload is read here, and
        // the "deeplink" extra is ignored.
        this.setIntent(intent);

        String payload = getIntent().getStringExtra("com.tapjoy.PUSH_PAYLOAD");
        // Only mDeeplink is updated; nothing calls sentToNext here, so the link takes effect only
        // if sentToNext runs again later, for example after a dialog button.
        if (payload != null) {
            handleTapjoyPayload(payload);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void sentToNext() {
        // Gates are checked in order and each shown dialog returns early; its button sets the flag
        // and calls this method again. Example: server country "US", detected "CA", nothing
        // acknowledged: the country dialog shows first, then after OK the terms dialog shows
        // because the server country is "US".
        if ((!settings.isUnsupportedCountryAcknowledged()) && (!settings.getServerCountry().equals(settings.getDetectedCountry()))) {
            showUnsupportedCountryDialog(settings.getDetectedCountry());
            return;
        }

        // Terms of service are only required when the server country is "US" or "CA"; for other
        // countries this gate is skipped even if the terms were never accepted.
        if ((!settings.isTosAccepted()) && (settings.getServerCountry().equals("US") || settings.getServerCountry().equals("CA"))) {
            showTOS();
            return;
        }

        // A pending deep link takes priority over the login check, so neither intro nor main nor
        // the user refresh happens on this path.
        if (!mDeeplink.isEmpty()) {
            sendToDeeplink(mDeeplink);
            return;
        }

        // The intro flag only matters for logged-out users; logged-in users always go through the
        // server refresh, which ends in MainActivity.
        if (!settings.isUserLoggedIn()) {
            if (settings.getIntroScreenFlag()) {
                // Initialize preferred language with user's default locale
                settings.setPreferredLanguage(Utilities.toBcp47Language(Locale.getDefault()));

                sendToIntro();
            } else {
                sendToMain();
            }
        } else {
            getUserFromServer();
        }
    }

    private void sendToIntro() {
        // This activity is not finished after navigating, so it stays in the back stack; the same
        // applies to sendToMain and sendToDeeplink.
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
    }

    private void sendToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void sendToDeeplink(String deeplink) {
        // The link string becomes the intent data URI, and the target is set by class name, so it
        // opens in DeepLinkActivity and not in whichever app would handle the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        intent.setClassName(this, "com.SolsaLia.DeepLinkActivity");
        startActivity(intent);
    }

    private void checkServerSettings() {
        // This request does not pass the JWT, unlike getUserFromServer, so it runs the same way
        // for logged-in and logged-out users.
        RequestInterface request = ServiceGenerator.createService(RequestInterface.class);
        Call<ServerSettings> call = request.getServerSettings("android");
        call.enqueue(new Callback<ServerSettings>() {

            @Override
            public void onResponse(Call<ServerSettings> call, Response<ServerSettings> response) {
                // On an HTTP error the body goes to ErrorUtils and no navigation happens from
                // here, so the user stays on the splash screen unless ErrorUtils moves them.
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ServerSettings jsonResponse = response.body();

                    // If server is in maintenance mode, don't persist any of the received data
                    // and instead just show a dialog explaining the situation
                    if (jsonResponse != null && jsonResponse.getSettings() != null && jsonResponse.getSettings().getMaintenanceMode() != null && (!jsonResponse.getSettings().getMaintenanceMode().equals("1"))) {
                        // Save report reasons
                        List<ReportReaction> reportReactions = jsonResponse.getReportReasons().getReportReaction();
                        // Report reasons are stored as a JSON object keyed by the id as a string.
                        // Example: ids 1 and 2 give {"1":"...","2":"..."}; a repeated id keeps the
                        // last value.
                        HashMap<String, String> reportReactionsList = new HashMap<>();
                        for (int i = 0; i < reportReactions.size(); i++) {
                            reportReactionsList.put(String.valueOf(reportReactions.get(i).getId()), reportReactions.get(i).getValue());
                        }

                        Gson reportReactionsGson = new GsonBuilder().create();
                        String reportReactionsJson = reportReactionsGson.toJson(reportReactionsList);
                        settings.setReportReasons(reportReactionsJson);

                        // Save report lost token reasons
                        List<ReportCallHistory> reportCallHistory = jsonResponse.getReportReasons().getReportCallHistory();
                        HashMap<String, String> lostTokenReasonsList = new HashMap<>();
                        for (int i = 0; i < reportCallHistory.size(); i++) {
                            lostTokenReasonsList.put(String.valueOf(reportCallHistory.get(i).getId()), reportCallHistory.get(i).getValue());
                        }

                        Gson reportLostTokensGson = new GsonBuilder().create();
                        String reportLostTokensJson = reportLostTokensGson.toJson(lostTokenReasonsList);
                        settings.setLostTokenReasons(reportLostTokensJson);

                        // Save country settings
                        settings.setServerCountryCode(jsonResponse.getCountry().getCountryCallingCode());
                        // Server country and detected country are both saved here, and sentToNext
                        // compares them to decide whether the unsupported-country dialog is shown.
                        settings.setServerCountry(jsonResponse.getCountry().getIso3166());
                        settings.setDetectedCountry(jsonResponse.getDetectedCountry());
                        settings.setCountryFreeCalls(jsonResponse.getCountry().getFreeCalls());
                        settings.setTooEarlyTime(jsonResponse.getCountry().getStart());
                        settings.setTooLateTime(jsonResponse.getCountry().getStart());

                        // Save other server settings
                        settings.setDisplayComments(jsonResponse.getSettings().getDisplayComments());
                        // These two flags are compared with "1" without a null check, unlike the
                        // three optional flags below, whose stored values are left unchanged when
                        // the server leaves them out.
                        settings.setDisplayNews(jsonResponse.getSettings().getDisplayNews().equals("1"));
                        settings.setDisplayCustomizePranks(jsonResponse.getSettings().getDisplayCustomizePrank().equals("1"));
                        if (jsonResponse.getSettings().getDisplayInviteFriends() != null) {
                            settings.setDisplayInviteFriends(jsonResponse.getSettings().getDisplayInviteFriends());
                        }
                        if (jsonResponse.getSettings().getDisplayAds() != null) {
                            settings.setDisplayAds(jsonResponse.getSettings().getDisplayAds().equals("1"));
                        }
                        if (jsonResponse.getSettings().getDisplayInterstitials() != null) {
                            settings.setDisplayInterstitials(jsonResponse.getSettings().getDisplayInterstitials().equals("1"));
                        }
                        settings.setRingTimeout(jsonResponse.getSettings().getMaxRingTime());
                        settings.setGlobalPranksSent(jsonResponse.getSettings().getPranksSent());
                        settings.setSupportUrl(jsonResponse.getSettings().getSupportUrl());
                        settings.setFaqUrl(jsonResponse.getSettings().getFaqUrl());

                        // Save languages list
                        List<Language> languageList = jsonResponse.getLanguages();
                        Gson LanguagesGson = new GsonBuilder().create();
                        String languagesJson = LanguagesGson.toJson(languageList);
                        settings.setLanguages(languagesJson);

                        // Save WebRTC/SIP settings
                        settings.setSipUsername(jsonResponse.getSettings().getWebrtcUsername());
                        settings.setSipPassword(jsonResponse.getSettings().getWebrtcPassword());
                        settings.setSipDomain(jsonResponse.getSettings().getWebrtcDomain());

                        // Save latest app version
                        settings.setLatestAppVersion(Integer.parseInt(jsonResponse.getSettings().getAppVersion()));

                        // If a user first installs the app, make sure to reset this
                        if (settings.getVersionAcknowledgedPreference() == 0) {
                            // A stored value of 0 means no version was ever acknowledged, so a
                            // fresh install is seeded with the current server version; the version
                            // string must parse as a decimal integer.
                            settings.setVersionAcknowledgedPreference(Integer.parseInt(jsonResponse.getSettings().getAppVersion()));
                        }

                        // Get Shared Numbers from server
                        getSharedNumbers();

                        // Check latest news item against what user previously viewed
                        getLatestNews();

                        // Logged-out users get the country's free-call allowance on every launch.
                        // Logged-in users get theirs from getUserFromServer().
                        if (!settings.isUserLoggedIn()) {
                            // Runs before sentToNext so the intro or main screen reads the
                            // refreshed allowance.
                            settings.setFreeCalls(settings.getCountryFreeCalls());
                        }

                        // Send to next activity
                        // If tapjoy push notification provided a new deeplink, it will be assigned to mDeeplink before passing through
                        sentToNext();
                    } else {
                        // Reached when the maintenance value is "1", and also when the body, its
                        // settings or the maintenance value is null; nothing is saved and
                        // sentToNext is not called.
                        SharedDialogs.maintenanceModeDialog(mActivity);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerSettings> call, Throwable t) {
                // A network failure still routes the user, using whatever settings earlier
                // launches stored.
                Log.d("Error", String.valueOf(t.getMessage()));

                sentToNext();
            }
        });
    }

    private void getSharedNumbers() {
        // Enqueued without being awaited; sentToNext runs right after, so the shared numbers may
        // be saved after the next screen has opened.
        RequestInterface request = ServiceGenerator.createService(RequestInterface.class, null, this);
        Call<SharedNumbers> call = request.getSharedNumbers(300);
        call.enqueue(new Callback<SharedNumbers>() {

            @Override
            public void onResponse(Call<SharedNumbers> call, Response<SharedNumbers> response) {
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    SharedNumbers jsonResponse = response.body();

                    // Get shared numbers from server and derive the area code of each phone number
                    List<SharedNumbersDatum> sharedNumbersList = jsonResponse.getData();
                    // Each number's area code is computed on the device and stored in the item
                    // before the whole list is serialised, so later readers get it without
                    // recomputing.
                    for (SharedNumbersDatum shared : sharedNumbersList) {
                        shared.setAreaCode(Utilities.getAreaCode(shared.getPhoneNumber()));
                    }

                    // Save full list of shared numbers to settings
                    Gson SharedNumbersGson = new GsonBuilder().create();
                    // The full list replaces the stored value each time; a failed request leaves
                    // the previous list in place.
                    String sharedNumbersJson = SharedNumbersGson.toJson(sharedNumbersList);
                    settings.setSharedNumbers(sharedNumbersJson);
                }
            }

            @Override
            public void onFailure(Call<SharedNumbers> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void getUserFromServer() {
        // The stored JWT authenticates this request; every outcome below, including HTTP errors
        // and network failures, ends in sendToMain.
        RequestInterface request = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<User> call = request.getUser();
        call.enqueue(new Callback<User>() {

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    sendToMain();
                } else {
                    User jsonResponse = response.body();

                    // Server values overwrite the locally stored profile, token count and
                    // free-call count; logged-in users get their free calls only from here.
                    settings.setUserId(jsonResponse.getId());
                    settings.setEmail(jsonResponse.getEmail());
                    settings.setPhoneNumber(jsonResponse.getPhoneNumber());
                    settings.setUsername(jsonResponse.getUsername());
                    settings.setCallTokens(jsonResponse.getTokens());
                    settings.setFreeCalls(jsonResponse.getFreeCalls().getAvailable());
                    settings.setProfileAvatar(jsonResponse.getAvatar());
                    settings.setVideoRewardCurrentCount(jsonResponse.getRewards().getVideo().getCount());
                    settings.setVideoRewardRequiredCount(jsonResponse.getRewards().getVideo().getRewardAt());
                    settings.setIsFreeAccount(jsonResponse.getFreeAccount());
                    settings.setServerCountryCode(jsonResponse.getCountry().getCountryCallingCode());

                    // Save profile link if provided
                    if (jsonResponse.getLinks() != null && jsonResponse.getLinks().getPartial() != null) {
                        settings.setProfileLink(jsonResponse.getLinks().getPartial());
                    }

                    // A reminder is only scheduled for free accounts whose first free call time is
                    // present and not an empty string.
                    if (jsonResponse.getFreeAccount() && (jsonResponse.getFreeCalls().getFirstCallAt() != null) && (!jsonResponse.getFreeCalls().getFirstCallAt().equals(""))) {
                        Intent intent = new Intent(mContext, MainActivity.class);
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                        // Joda parses the first-call time string, and getMillis gives the epoch
                        // milliseconds at which the notification is scheduled.
                        DateTime dateTime = new DateTime(jsonResponse.getFreeCalls().getFirstCallAt());
                        Long replenishUnixTimestamp = dateTime.getMillis();

                        NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                                .setContentTitle(getResources().getString(R.string.title_replenish_tokens))
                                .setContentText(getResources().getString(R.string.message_replenish_tokens))
                                .setContentIntent(contentIntent)
                                .setDefaults(NotificationCompat.FLAG_AUTO_CANCEL);

                        // Check user notification preferences
                        if (settings.getNotificationPreference()) {
                            // Set sound based on user preference
                            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            if (settings.getNotificationSoundPreference()) {
                                notification.setSound(notificationSound);
                            }

                            // Set vibrating based on user preference
                            if (settings.getNotificationVibratePreference()) {
                                // Alternating off and on durations in milliseconds, starting with
                                // the delay before the first vibration.
                                notification.setVibrate(new long[]{250, 250, 250, 250, 250});
                            }

                            // Green light with 1 ms on and 1 ms off; lights, sound and vibration
                            // are only added when notifications are enabled in preferences.
                            notification.setLights(Color.GREEN, 1, 1);
                        }

                        // The built notification is handed over now and posted later at the given
                        // time, so changes to preferences after this point do not affect it.
                        Utilities.scheduleNotification(mContext, replenishUnixTimestamp, notification.build(), 1);
                    }

                    // Log user info for analytics and crash reporting
                    logUserData();

                    // Send to main activity
                    sendToMain();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Even without a server response the user is sent on to the main screen using the
                // locally stored profile.
                Log.d("Error", String.valueOf(t.getMessage()));

                sendToMain();
            }
        });
    }

    /**
     * Runs after getUserFromServer() has written its values. The same user id string goes to Tapjoy, Appsee
     * and Crashlytics, so their records match.
     */
    private void logUserData() {
        // Refresh settings
        settings = new ApplicationSettings(this);

        // Nothing is sent to the analytics or crash tools for logged-out users.
        if (settings.isUserLoggedIn()) {
            Tapjoy.setUserID(String.valueOf(settings.getUserId()));
            Appsee.setUserId(String.valueOf(settings.getUserId()));
            Crashlytics.setUserIdentifier(String.valueOf(settings.getUserId()));
            Crashlytics.setUserEmail(settings.getEmail());
            Crashlytics.setUserName(settings.getUsername());
        }
    }

    private void showTOS() {
        // Skipped when the activity is finishing, since showing a dialog on a finishing window can
        // fail; in that case routing stops here.
        if (!isFinishing()) {
            AlertDialog tosDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_terms_of_service))
                    .setMessage(getResources().getString(R.string.desc_terms_of_service))
                    .setPositiveButton(getResources().getString(R.string.button_accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The flag is saved before sentToNext runs again, so this gate passes
                            // on the next pass.
                            settings.setTosAccepted(true);
                            sentToNext();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.button_exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Closes this activity and the ones below it in the same task, so
                            // declining the terms leaves the app.
                            ActivityCompat.finishAffinity(mActivity);
                            dialog.dismiss();
                        }
                    })
                    .create();

            tosDialog.show();
        }
    }

    private void handleTapjoyPayload(String payload) {
        Log.d("Tapjoy", "Tapjoy push notification with payload: " + payload);

        // Parse Tapjoy payload
        Gson gson = new GsonBuilder().create();
        TapjoyPushPayload tjPayload = new TapjoyPushPayload();
        try {
            // On malformed JSON the exception is logged and the empty default instance is kept;
            // fromJson can also return null, which the check below covers.
            tjPayload = gson.fromJson(payload, TapjoyPushPayload.class);
        } catch (Exception e) {
            Log.e("SplashActivity", "Invalid json from Tapjoy payload: " + e);
        }

        // Only a non-empty link replaces mDeeplink, so a payload without one keeps any link that
        // was set earlier.
        if (tjPayload != null && tjPayload.getDeeplink() != null && !tjPayload.getDeeplink().isEmpty()) {
            mDeeplink = tjPayload.getDeeplink();
        }
    }

    private void getLatestNews() {
        // Fetch the latest news item to see if anything new is available

        RequestInterface request = ServiceGenerator.createService(RequestInterface.class);
        // Also enqueued without being awaited, so the force-display flag may be set after the next
        // screen has opened.
        Call<News> call = request.getNews(1);
        call.enqueue(new Callback<News>() {

            @Override
            public void onResponse(Call<News> call, Response<News> response) {
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    News jsonResponse = response.body();
                    // Starting at 0 means items with ids of 0 or below never count as newer.
                    int latestItem = 0;

                    if (jsonResponse != null && jsonResponse.getData() != null && jsonResponse.getData().size() != 0) {
                        // Loop through news list to find the latest id
                        for (int i = 0; i < jsonResponse.getData().size(); i++) {
                            // Finds the largest id rather than trusting list order. Example: ids
                            // 5, 9, 7 give 9; with 8 stored as the latest item seen, news display
                            // is forced.
                            if (jsonResponse.getData().get(i).getId() > latestItem) {
                                latestItem = jsonResponse.getData().get(i).getId();
                            }
                        }

                        // The flag is only ever set to true here; clearing it is left to other
                        // code.
                        if (latestItem > settings.getLatestNewsItem()) {
                            // Force news display
                            settings.setForceNewsDisplay(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<News> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void showUnsupportedCountryDialog(final String country) {
        // Same finishing guard as showTOS; the detected country is passed twice as format
        // arguments for the message string.
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_unsupported_country))
                    .setMessage(getResources().getString(R.string.desc_unsupported_country, country, country))
                    .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Acknowledging lets sentToNext pass this gate from now on, so the
                            // dialog shows at most once per mismatch until the flag is reset.
                            settings.setUnsupportedCountryAcknowledged(true);
                            sentToNext();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.button_get_tokens), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Flag that they've viewed unsupported country dialog
                            settings.setUnsupportedCountryAcknowledged(true);

                            // This button also sets the acknowledgement but does not call
                            // sentToNext, so the normal routing is left for BuyTokensActivity to
                            // continue.
                            dialog.dismiss();

                            // Send user to buy tokens if they don't want to continue
                            Intent intent = new Intent(mContext, BuyTokensActivity.class);
                            startActivity(intent);
                        }
                    })
                    .create();

            dialog.show();
        }
    }
}
