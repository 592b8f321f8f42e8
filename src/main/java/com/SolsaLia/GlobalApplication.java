/*
 * Application setup that, outside LeakCanary's analyzer process, initializes emoji support,
 * attribution, analytics, crash reporting, session recording and deep linking, records device
 * details in ApplicationSettings, and subscribes the device to a push topic. Activity lifecycle
 * callbacks, registered last, report each resumed screen to Firebase and Google Analytics and
 * forward resume and pause to Adjust. They also drive a keep-alive flag shared with an Appsee
 * listener. A pause sets the flag and schedules a forced session finish 15 seconds later on a
 * background handler thread; a resume clears the flag and cancels that task. While the flag is
 * set, Appsee's own attempts to end the session are refused.
 */
package com.SolsaLia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.appsee.Appsee;
import com.appsee.AppseeListener;
import com.appsee.AppseeScreenDetectedInfo;
import com.appsee.AppseeSessionEndedInfo;
import com.appsee.AppseeSessionEndingInfo;
import com.appsee.AppseeSessionStartedInfo;
import com.appsee.AppseeSessionStartingInfo;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.leakcanary.LeakCanary;
import com.tapjoy.Tapjoy;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends Application {

    private Tracker mTracker;
    private ApplicationSettings settings;

    /**
     * Read by the Appsee session-ending callback; true only between an activity pause and the next
     * resume or the forced finish.
     */
    private boolean appseeSessionKeepAlive = false;
    /**
     * Created in onCreate, so setAppseeSessionKeepAlive only works once that has run; it posts to
     * a dedicated thread, not the main thread.
     */
    private static Handler handler;
    private final Runnable appseeForceFinishSession = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag first lets the session-ending callback accept this finish instead
            // of refusing it.
            setAppseeSessionKeepAlive(false);

            Appsee.finishSession(true, true);
        }
    };

    private final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            //GlobalApplication Tracking
            String activityName = activity.getLocalClassName();

            // Each resume logs a view_item event with category "screen" and the activity's class
            // name, relative to the package, as the item name.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            // Goes through getDefaultTracker so every screen view uses the single lazily created
            // tracker.
            Tracker mTracker = ((GlobalApplication) activity.getApplication()).getDefaultTracker();
            mTracker.setScreenName(activity.getLocalClassName());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            // Appsee tracking
            setAppseeSessionKeepAlive(false);

            // Debug
            Log.i("TrackActivity Resume", activity.getLocalClassName());

            // By now the keep-alive flag is cleared and any pending forced finish is cancelled, so
            // moving from one activity to the next keeps a single Appsee session.
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            //Tracked by appsee
            setAppseeSessionKeepAlive(true);

            // Debug
            Log.i("TrackActivity Pause", activity.getLocalClassName());

            // By now the keep-alive flag is set and the forced finish is scheduled 15000 ms ahead.
            // For example, a pause at 0 s with no resume finishes the session at 15 s, while a
            // resume at 5 s cancels it.
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs on every activity creation; Appsee is only started when the appsee_key string
            // resource is non-empty.
            if (!GlobalApplication.this.getResources().getString(R.string.appsee_key).isEmpty()) {
                Appsee.start(GlobalApplication.this.getResources().getString(R.string.appsee_key));
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This process is dedicated to LeakCanary for heap analysis.
        // You should not init your app in this process.
        if (LeakCanary.isInAnalyzerProcess(this)) {

        } else {
            // Only the regular app process reaches this branch; the analyzer process skips all the
            // setup below, including the handler and the lifecycle callbacks.
            LeakCanary.install(this);

            EmojiCompat.Config config = new BundledEmojiCompatConfig(this);
            EmojiCompat.init(config);

            // Normal app init code...
            AdjustConfig adjustConfig = new AdjustConfig(this, getResources().getString(R.string.adjust_app_token), Constants.getAdjustEnvironment());
            // Builds a JSON object from the attribution's network, campaign, adgroup and creative,
            // leaving out the fields that are null.
            adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    JSONObject props = new JSONObject();

                    insertJsonProperty(props, "[Adjust]Network", attribution.network);
                    insertJsonProperty(props, "[Adjust]Campaign", attribution.campaign);
                    insertJsonProperty(props, "[Adjust]Adgroup", attribution.adgroup);
                    insertJsonProperty(props, "[Adjust]Creative", attribution.creative);
                }

                // Adds the property only when the value is non-null; a JSONException drops just
                // that one property.
                private void insertJsonProperty(JSONObject props, String name, String value) {
                    if (value != null) {
                        try {
                            props.put(name, value);

                        } catch (JSONException e) {
                            // Property is skipped
                        }
                    }
                }
            });
            adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                }
            });
            adjustConfig.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
                @Override
                public boolean launchReceivedDeeplink(Uri deeplink) {
                    // Let the SDK open the received deferred deep link
                    return true;
                }
            });

            Adjust.onCreate(adjustConfig);

            // Initialize Firebase Analytics
            FirebaseAnalytics.getInstance(this);

            // Initialize Crashlytics
            Fabric.with(this, new Crashlytics());

            // Obtain the shared Tracker instance.
            // This is to make sure only one GA instance exist
            mTracker = getDefaultTracker();

            // Branch init
            Branch.getAutoInstance(this);

            Appsee.addAppseeListener(new AppseeListener() {
                @Override
                public void onAppseeSessionStarting(AppseeSessionStartingInfo sessionInfo) {
                }

                @Override
                public void onAppseeSessionStarted(AppseeSessionStartedInfo sessionInfo) {
                    // The generated id is appended to a dashboard address and stored under the
                    // AppseeSessionUrl key, so crash reports from this session carry it.
                    String crashlyticsAppseeId = Appsee.generate3rdPartyId("Crashlytics", false);
                    // Append link to session replay to each crash report
                    Crashlytics.getInstance().core.setString("AppseeSessionUrl", "https://dashboard.appsee.com/3rdparty/crashlytics/" + crashlyticsAppseeId);
                }

                // Declines Appsee's own session end while the keep-alive flag is set, which leaves
                // the delayed task to finish the session.
                @Override
                public void onAppseeSessionEnding(AppseeSessionEndingInfo sessionInfo) {
                    /* Appsee ends the session as soon as the application goes to the background
                    * Hence closing the session with a delay */
                    sessionInfo.setShouldEndSession(!GlobalApplication.this.appseeSessionKeepAlive);
                }

                @Override
                public void onAppseeSessionEnded(AppseeSessionEndedInfo sessionInfo) {
                }

                @Override
                public void onAppseeScreenDetected(AppseeScreenDetectedInfo helperInfo) {
                }
            });

            // Create a thread for running the delayed session closing task.
            HandlerThread handlerThread = new HandlerThread("AppseeDelayedSessionClosingThread");
            // The thread has to be started first, because getLooper only returns a looper for a
            // started thread.
            handlerThread.start();
            // Now acquire a handler that will be executed on that thread.
            GlobalApplication.handler = new Handler(handlerThread.getLooper());

            // On every launch, device details are written to ApplicationSettings: the model name,
            // ANDROID_ID, a fixed app version, the OS release and the default locale as a BCP 47
            // tag.
            settings = new ApplicationSettings(this);

            settings.setDeviceName(Build.MODEL);
            settings.setDeviceId(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
            settings.setAppVersion(108);
            settings.setPlatformVersion(Build.VERSION.RELEASE);
            settings.setDeviceLanguage(Utilities.toBcp47Language(Locale.getDefault()));

            Utilities.getAdvertisingId(this);

            /* Set senderId */
            Tapjoy.setGcmSender(getResources().getString(R.string.gcm_sender_id));

            /* Register device Id */
            if(!settings.getAdvertisingId().isEmpty()
                    && settings.getAdvertisingId().substring(settings.getAdvertisingId().length() - 1).matches("[0-9a-fA-F]+")) {
                /* Subscribe the device to the topic based on environment */
                String fireBaseTopic = "android_" + settings.getServerCountry().toUpperCase(Locale.ROOT)
                        + "_" + settings.getAdvertisingId().substring(settings.getAdvertisingId().length() - 1).toLowerCase(Locale.ROOT);

                // The topic joins the uppercased server country and the lowercased last character
                // of the advertising id, which the condition above requires to be a hex digit. For
                // example, country "fr" and an id ending in "B" give android_FR_b, or
                // staging_android_FR_b outside production.
                if (!Constants.isProduction()) {
                    fireBaseTopic = "staging_" + fireBaseTopic;
                }

                // Devices whose advertising id is empty or ends in a non-hex character are not
                // subscribed to any topic.
                FirebaseMessaging.getInstance().subscribeToTopic(fireBaseTopic);
            }

            // Registered after the handler is created, which the pause and resume callbacks rely
            // on.
            this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded when onCreate and
        // the SDK setup run.
        MultiDex.install(this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized lazy creation: the first call builds the tracker from ga_tracker_id, and
        // every later call, including the one in onCreate, returns that same instance.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getResources().getString(R.string.ga_tracker_id));
        }
        return mTracker;
    }


    /**
     * true posts appseeForceFinishSession to run 15000 ms later, and false removes every pending
     * run. Repeated pauses without a resume post it again, so more than one run can be pending
     * until a resume clears them.
     */
    private void setAppseeSessionKeepAlive(boolean value) {
        this.appseeSessionKeepAlive = value;

        if (value) {
            GlobalApplication.handler.postDelayed(appseeForceFinishSession, 15000);
        } else {
            GlobalApplication.handler.removeCallbacks(appseeForceFinishSession);
        }
    }
}
