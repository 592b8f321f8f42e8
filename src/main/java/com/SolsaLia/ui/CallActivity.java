/*
 * Runs the in-call screen for a prank call that the server places. It reads the call and prank
 * from the intent, plays a looping ringing sound, and subscribes to a private Pusher channel for
 * that call's status events. Each event, and each status fetched again on resume, goes through
 * changeCallStatus. That method sets the label, starts or stops the duration counter and the
 * feedback prompt, and opens or closes the audio stream through a SIP client or a WebView page,
 * chosen by Constants.useSIP(). Terminal statuses log an analytics event, refresh the user and end
 * in a dialog, an interstitial or the history screen. mCallStatus, mSipUri, mAsteriskIp and
 * isOnCall are written by the Pusher listener and read by UI runnables and the JavaScript bridge.
 */
package com.SolsaLia.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.sip.SipAudioCall;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.Constants;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.PusherHttpAuthorizer;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.components.SipClient;
import com.SolsaLia.models.Calls;
import com.SolsaLia.models.CallsDatum;
import com.SolsaLia.models.CallsRequest;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.PranksDatum;
import com.SolsaLia.models.User;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Must be started with the parcelable extras CALL_OBJ (a CallsRequest) and PRANK_OBJ (a
 * PranksDatum), because onCreate reads fields of both straight away to fill the labels and open
 * the channel.
 */
public class CallActivity extends AppCompatActivity {
    private static final String TAG = CallActivity.class.getName();
    /**
     * Milliseconds from the first CONNECTED status until the yes/no streaming feedback panel
     * becomes visible, so 10000 means ten seconds into the connected call.
     */
    private static final int STREAMING_FEEDBACK_DELAY = 10000;

    private ImageView mHangupButton;
    private ImageView mPrankImageView;
    private ImageView mSpeakerButton;
    private Pusher pusher;
    private ApplicationSettings settings;
    private CallsRequest mCallObj;
    private PranksDatum mPrankObj;
    private AppCompatActivity mActivity;
    private SipAudioCall mCall;
    private MediaPlayer mediaPlayer;
    private HeadphoneIntentReceiver mHeadphoneReceiver;
    private TextView mDurationTextView;
    private TextView statusTextView;
    private Button mIsStreamingYesButton;
    private Button mIsStreamingNoButton;

    private String mSipUri;
    private String mAsteriskIp;

    /**
     * Starts at 1 because the first counter tick fires one second after connection and shows this
     * value before incrementing it, so the label reads 00:01 at one second, 00:02 at two, and so
     * on.
     */
    private Integer mDuration = 1;
    private Handler mDurationHandler;
    private Handler mShowStreamingHandler;
    private Runnable mDurationRunnable;
    private Runnable mShowStreamingRunnable;
    /**
     * Stays false through the onResume that follows onCreate, so the status is only fetched again
     * on later resumes, after onPause has dropped the Pusher connection and the stream.
     */
    private boolean shouldExecuteOnResume;

    /**
     * Set to true when streaming starts. Cleared when the SIP call ends, the web stream ends, SIP
     * setup yields no call, permissions are missing, or stopCallStreaming runs; changeCallStatus
     * checks it so repeated CONNECTED events don't open a second stream.
     */
    private Boolean isOnCall = false;
    private Boolean isOnHeadphones = false;

    /**
     * Last status code received from Pusher or the API. The ring-timeout runnable in onCreate
     * reads it; the constants below are the codes changeCallStatus switches on, and any other
     * value reaches its default branch.
     */
    private Integer mCallStatus = 0;
    public static final int STATUS_QUEUED = 0;
    public static final int STATUS_RINGING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_VOICEMAIL = 3;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_FAILED = 5;

    /**
     * Attached to the SipAudioCall that SipClient.initCall returns; only onCallEstablished and
     * onCallEnded change anything, the other callbacks just log.
     */
    SipAudioCall.Listener listener = new SipAudioCall.Listener() {
        @Override
        public void onCallEstablished(SipAudioCall call) {
            Log.v(TAG, "CALL CONNECTED");
            // SipAudioCall carries no audio until startAudio is called, so without this line the
            // call would connect silently.
            call.startAudio();
        }

        @Override
        public void onCallEnded(SipAudioCall call) {
            // Clearing the flag lets a later CONNECTED status start a fresh stream through
            // initCallStreaming.
            isOnCall = false;
            Log.v(TAG, "CALL ENDED");
        }

        @Override
        public void onCalling(SipAudioCall call) {
            Log.v(TAG, "CALLING");
        }

        @Override
        public void onCallBusy(SipAudioCall call) {
            Log.v(TAG, "CALL IS BUSY");
        }

        @Override
        public void onRinging(SipAudioCall call, SipProfile caller) {
            super.onRinging(call, caller);
            Log.v(TAG, "INCOMING CALL");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        shouldExecuteOnResume = false;
        // Lets the layout draw behind the system bars with stable insets, and the keep-screen-on
        // flag stops the display sleeping during a call the user may only be listening to.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCallObj = getIntent().getParcelableExtra("CALL_OBJ");
        mPrankObj = getIntent().getParcelableExtra("PRANK_OBJ");

        if (mCallObj == null || mPrankObj == null) {
            Log.e(TAG, "EVERYTHING WAS NULL... WHAT HAPPENED?");
        }

        mActivity = this;
        mHeadphoneReceiver = new HeadphoneIntentReceiver();

        // Start up SIP client if we're using it and have permissions
        if (Constants.useSIP() && Utilities.hasSipPermissions(this)) {
            // The SIP client is a shared singleton and gets this activity as its context;
            // requestSipPermission takes the same step once permissions are granted later.
            SipClient.getInstance().setContext(this);
        }
        // Kept as a field because later callbacks need it: the JWT for API and Pusher auth, the
        // SIP credentials for the bridge, and the account flags for interstitials.
        settings = new ApplicationSettings(this);

        statusTextView = (TextView) findViewById(R.id.statusTextView);
        mHangupButton = (ImageView) findViewById(R.id.hangupButton);
        mSpeakerButton = (ImageView) findViewById(R.id.speakerButton);
        mPrankImageView = (ImageView) findViewById(R.id.prankImageView);

        // Set UI defaults
        statusTextView.setText(getResources().getString(R.string.label_call_ringing));

        TextView prankTextView = (TextView) findViewById(R.id.prankTextView);
        prankTextView.setText(mPrankObj.getName());

        Glide.with(this)
                .load(mPrankObj.getPrankImages().getThumb())
                .placeholder(R.drawable.default_prank_thumb)
                .into(mPrankImageView);

        TextView contactTextView = (TextView) findViewById(R.id.contactTextView);
        contactTextView.setText(Utilities.formatPhoneNumber(mCallObj.getPhoneNumber()));

        mDurationTextView = (TextView) findViewById(R.id.durationTextView);

        AudioManager audiomgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audiomgr.setMode(AudioManager.MODE_NORMAL);
        // A stored default-speaker value of "0" turns the speakerphone on; any other value turns
        // it off. The icon is set to match in both cases.
        if (settings.getDefaultSpeaker().equals("0")) {
            audiomgr.setSpeakerphoneOn(true);
            mSpeakerButton.setImageResource(R.drawable.ic_speaker_active);
        } else {
            audiomgr.setSpeakerphoneOn(false);
            mSpeakerButton.setImageResource(R.drawable.ic_speaker);
        }

        // The ringing sound loops on the voice-call stream until a status change or onPause/onStop
        // calls stop. The raw resource sits inside the APK, so the descriptor's start offset and
        // length must be passed for the player to read only that file.
        if (settings.getPlayRingingAudio()) {
            try {
                AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.telephone_ringing);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mediaPlayer.setLooping(true);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
                afd.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to use mediaplayer: " + e.getMessage());
            }
        }

        mSpeakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager audiomgr = (AudioManager) getSystemService(AUDIO_SERVICE);
                audiomgr.setMode(AudioManager.MODE_NORMAL);
                // Reads the live AudioManager state rather than a field, so the toggle stays right
                // after the headset receiver has switched the speaker.
                if (audiomgr.isSpeakerphoneOn()) {
                    audiomgr.setSpeakerphoneOn(false);
                    mSpeakerButton.setImageResource(R.drawable.ic_speaker);
                    Log.d(TAG,"Turn speaker mode off");
                } else {
                    audiomgr.setSpeakerphoneOn(true);
                    mSpeakerButton.setImageResource(R.drawable.ic_speaker_active);
                    Log.d(TAG,"Turn speaker mode on");
                }
            }
        });

        // Buttons to ask for audio feedback
        mIsStreamingYesButton = (Button) findViewById(R.id.yesButton);
        mIsStreamingNoButton = (Button) findViewById(R.id.noButton);
        mIsStreamingYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultStreamingCallFeedback(true);
            }
        });

        mIsStreamingNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultStreamingCallFeedback(false);
            }
        });

        mHangupButton.setVisibility(View.INVISIBLE);

        // This local shadows the settings field for the rest of onCreate; both are built from this
        // activity.
        ApplicationSettings settings = new ApplicationSettings(this);

        // Set up Supersonic interstitials
        IronSource.setInterstitialListener(mInterstitialListener);
        // Interstitial events are tied to the user id from settings.
        IronSource.setUserId(String.valueOf(settings.getUserId()));

        // Init and load run here so an ad may already be ready by the time showInterstitial checks
        // isInterstitialReady after a completed call.
        IronSource.init(this,  getResources().getString(R.string.supersonic_app_id), IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();

        // Needs settings and mCallObj to be set already, because it uses the JWT for auth and the
        // call id for the channel name.
        connectPusher();

        // Give up after configured seconds
        Handler handler = new Handler();
        // Fires once after the configured timeout, for example 45 seconds gives 45000 ms. If the
        // status is still queued or ringing by then, it refreshes the user, stops the ringing and
        // shows the failed dialog; any later status makes it do nothing. It is never removed, so
        // that status check is what keeps it from acting on a connected or finished call.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mCallStatus == STATUS_QUEUED || mCallStatus == STATUS_RINGING) {
                    User.getUpdatedUser(mActivity);
                    if (mediaPlayer != null) mediaPlayer.stop();
                    SharedDialogs.callFailedDialog(mActivity);
                }
            }
            // ApplicationSettings.getRingTimeout() is saved in seconds
        }, settings.getRingTimeout() * 1000);

        // Replaces the formatted number with the contact's name when one is found, and moves the
        // number to the sub-label.
        showContactName(mCallObj.getPhoneNumber());
    }

    /**
     * Work is posted to the UI thread because the caller, changeCallStatus, can run on the Pusher
     * listener thread. It returns early when the activity is gone or finishing, so no dialog is
     * attached to a dead window.
     */
    private void showSuccessfulDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity)
                        .setPositiveButton(getResources().getText(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The OK button hands off to showInterstitial, which either shows
                                // an ad (finish comes when it closes) or finishes at once; the
                                // finish below then closes the screen.
                                showInterstitial();
                                dialog.dismiss();
                                finish();
                            }
                        });

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.fragment_notification_dialog, null);
                dialogBuilder.setView(dialogView);

                RelativeLayout mainWrapperView = (RelativeLayout) dialogView.findViewById(R.id.imageRelativeLayout);
                ImageView mainImageView = (ImageView) dialogView.findViewById(R.id.mainImageView);
                TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
                TextView messageTextView = (TextView) dialogView.findViewById(R.id.messageTextView);

                mainWrapperView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.background_light));
                mainImageView.setImageResource(R.drawable.call_completed);
                titleTextView.setText(getResources().getString(R.string.title_call_completed));
                // The message embeds whatever the duration label shows at this moment, for example
                // "01:23", which is the last value the counter wrote.
                messageTextView.setText(getResources().getString(R.string.desc_call_completed, mDurationTextView.getText().toString()));

                dialogBuilder.create();
                dialogBuilder.show();
            }
        });
    }

    // Interstitials
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        }

        @Override
        public void onInterstitialAdOpened() {

        }

        @Override
        public void onInterstitialAdClosed() {
            finish();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        }

        @Override
        public void onInterstitialAdClicked() {

        }
    };

    /**
     * Shows an ad only when one is loaded, the account is free, at least one free call remains and
     * interstitials are enabled. In every other case it finishes at once; when an ad does show,
     * onInterstitialAdClosed does the finishing.
     */
    private void showInterstitial() {
        if (IronSource.isInterstitialReady() && settings.isFreeAccount() && settings.getFreeCalls() > 0 && settings.getDisplayInterstitials()) {
            IronSource.showInterstitial();
        } else {
            finish();
        }
    }

    // -------- Lifecycle Methods -----------

    private void updateStatus(final String status) {
        runOnUiThread(new Runnable() {
            public void run() {
                statusTextView.setText(status);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad SDK must be told about resume and pause to track the activity's state.
        IronSource.onResume(this);

        // Registered on every resume and unregistered on every pause, so the two calls always pair
        // up. ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current
        // headset state at once, and that can override the default-speaker choice made in
        // onCreate.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadphoneReceiver, filter);

        // On the first resume this only arms the flag. On each later resume the call's status is
        // fetched again, because onPause disconnected Pusher and stopped streaming.
        if (shouldExecuteOnResume) {
            resumeCurrentCall();
        } else {
            shouldExecuteOnResume = true;
        }
    }

    /* (non-Javadoc)
         * @see android.app.Activity#onPause()
         */
    @Override
    public void onPause() {
        // Leaving the screen ends the local side of the call: the stream, the headset receiver,
        // the ringing and the Pusher connection. The audio is then reset to normal mode with the
        // speaker on, and resumeCurrentCall restores the state on return.
        super.onPause();
        IronSource.onPause(this);

        // Stop streaming if it is still running
        stopCallStreaming();
        unregisterReceiver(mHeadphoneReceiver);

        if (mediaPlayer != null)
            mediaPlayer.stop();

        if (pusher != null)
            pusher.disconnect();

        AudioManager audiomgr = (AudioManager)getSystemService(AUDIO_SERVICE);
        audiomgr.setMode(AudioManager.MODE_NORMAL);
        // Speakerphone is forced on here whatever the stored default or the headset state.
        audiomgr.setSpeakerphoneOn(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the ringing again in case the activity stops without passing through the onPause
        // stop.
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels Glide's request for the prank image so it doesn't load into a view that is being
        // destroyed.
        Glide.clear(mPrankImageView);
    }

    /* ---- Aesthetic methods ----- */

    void showContactName(String phoneNumber) {
        // Runs only when READ_CONTACTS is not denied, which for this check means it is granted. An
        // empty name leaves the formatted number in the main label.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED ) {
            String name = Utilities.getContactDisplayNameByNumber(CallActivity.this, phoneNumber);

            if (!name.isEmpty()) {
                TextView contactTextView = (TextView) findViewById(R.id.contactTextView);
                TextView contactSubTextView = (TextView) findViewById(R.id.contactSubTextView);
                contactTextView.setText(name);
                contactSubTextView.setText(Utilities.formatPhoneNumber(phoneNumber));
            }
        }
    }

    /**
     * Brief notice that the contacts permission was refused; the number stays as shown.
     */
    void showDeniedForContacts() {
        Toast.makeText(this, getResources().getString(R.string.permission_contact_denied), Toast.LENGTH_SHORT).show();
    }

    // Runs once USE_SIP and RECORD_AUDIO are granted: the SIP client can start
    void requestSipPermission() {
        if (Constants.useSIP()) {
            SipClient.getInstance().setContext(this);
        }
    }

    /**
     * Brief notice that the SIP permissions were refused; initCallStreaming will then not start a
     * SIP stream.
     */
    void showDeniedForSip() {
        Toast.makeText(this, getResources().getString(R.string.permission_sip_denied), Toast.LENGTH_SHORT).show();
    }

    /* ---- API methods ----- */

    private void performHangup(Integer call_id) {
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.performHangup(call_id);

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    try {
                        if (response.code()!=402) {
                            ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    // Fetches the current call status from the API when the activity comes back to the foreground
    private void resumeCurrentCall() {
        // Without a call id there is nothing to fetch, so the screen stays with no Pusher
        // connection.
        if (mCallObj == null || mCallObj.getId() == null) {
            Log.e("GetCurrentCallData", "Could not find mCallObj id to continue activity");
            return;
        }

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<CallsDatum> call = requestInterface.getUserCall(mCallObj.getId());
        call.enqueue(new retrofit2.Callback<CallsDatum>() {
            @Override
            public void onResponse(Call<CallsDatum> call, Response<CallsDatum> response) {
                if (!response.isSuccessful()) {
                    try {
                        // On an error response the cached status is left as it was.
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Repair the pusher connection & status info now:
                CallsDatum jsonResponse = response.body();
                // The fetched status goes through the resume path, which rebuilds the Pusher
                // channel.
                mCallStatus = jsonResponse.getStatus();
                // mCallStatus is updated first so the ring-timeout runnable sees the fetched
                // value. Resume mode makes queued, ringing and connected statuses reconnect Pusher
                // instead of restarting the counter, while terminal statuses run their usual
                // ending steps.
                changeCallStatus(jsonResponse.getStatus(), true);
            }

            @Override
            public void onFailure(Call<CallsDatum> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Builds an authorizer that posts to the API's Pusher-auth endpoint with the JWT as the
     * Authorization header. Any earlier connection is disconnected before it is replaced, so one
     * activity holds at most one connection and subscription.
     */
    private void connectPusher() {
        PusherHttpAuthorizer authorizer = new PusherHttpAuthorizer(Constants.getApiUrl() + "/v1/authenticate/pusher");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", settings.getJwtToken());
        authorizer.setHeaders(headers);

        if (pusher != null)
            pusher.disconnect();

        PusherOptions options = new PusherOptions();
        options.setAuthorizer(authorizer);
        // With solsalia.api.url set, the events come from that host on its port + 1, unencrypted.
        String apiUrl = System.getProperty("solsalia.api.url");
        if (apiUrl != null) {
            java.net.URI uri = java.net.URI.create(apiUrl);
            options.setHost(uri.getHost()).setWsPort(uri.getPort() + 1).setEncrypted(false);
        }

        pusher = new Pusher(Constants.getPusherKey(), options);
        pusher.connect();

        Log.d(TAG, "Attaching to private channel: private-call." + mCallObj.getId());
        // The channel name ends in the call id, for example id 42 gives "private-call.42", and
        // only the event name given as the last argument is bound.
        pusher.subscribePrivate("private-call."  + mCallObj.getId(), new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String s, Exception e) {
                Log.i("Pusher", String.format("Authentication failure due to [%s], exception was [%s]", s, e));
            }

            @Override
            public void onSubscriptionSucceeded(String s) {
                Log.i("Pusher", "Private connection succeeded");
            }

            @Override
            public void onEvent(String channel, String event, final String data) {
                Log.i("Pusher", data);
                Gson gson = new Gson();
                // Each event's JSON is parsed into Calls; the nested call object supplies the id,
                // status and IP used below.
                Calls calls = gson.fromJson(data, Calls.class);
                ApplicationSettings settings = new ApplicationSettings(getApplicationContext());

                // Persist a progress event in Tapjoy
                Tapjoy.trackEvent("call_progress", calls.getCall().getStatus());

                mSipUri = "sip:pd" + (Constants.isProduction() ? "" : "s") + calls.getCall().getId() + "@" + calls.getCall().getAsteriskIpAddress();
                mAsteriskIp = calls.getCall().getAsteriskIpAddress();

                Log.d("STREAM", ""+mSipUri);
                Log.d("STREAM", ""+mAsteriskIp);

                // Sync activity with status (details in method)
                mCallStatus = calls.getCall().getStatus();
                // Not resuming, so a CONNECTED status here starts the duration counter and the
                // feedback timer.
                changeCallStatus(mCallStatus,false);
            }
        }, "App\\Events\\AsteriskStatusEvent");
    }

    /* ---- Helper functions for audio streaming & custom events ----- */

    @Override
    public void onBackPressed() {
        // The "back" button is disabled while a prank is going on
        Toast.makeText(this, getText(R.string.toast_back_pressed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns a status code into a label and the side effects for it, then writes the label through
     * updateStatus. It may run on the Pusher listener thread, so view work for the connected state
     * is posted with runOnUiThread.
     */
    private void changeCallStatus(int statusCode, boolean isResumingCall) {
        String status = null;
        final Map<String, Object> props = new HashMap<>();

        switch (statusCode) {
            case STATUS_QUEUED:
                status = getResources().getString(R.string.label_call_ringing);
                // Queued and ringing share the ringing label; when resuming they rebuild the
                // subscription that onPause dropped.
                if (isResumingCall) connectPusher();
                break;
            case STATUS_RINGING:
                status = getResources().getString(R.string.label_call_ringing);
                if (isResumingCall) connectPusher();
                break;
            case STATUS_CONNECTED:
                status = getResources().getString(R.string.label_call_connected);
                // Ringing stops as soon as the callee answers.
                if (mediaPlayer != null)
                    mediaPlayer.stop();

                if (isResumingCall) {
                    connectPusher();
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The null check makes the counter and the feedback timer start at
                            // most once per activity, even when CONNECTED arrives again. After a
                            // terminal status removes their callbacks they are not restarted,
                            // because the handler stays non-null.
                            if (mDurationHandler == null) {
                                mDurationHandler = new Handler();
                                mDurationRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mDurationTextView.setText(DateUtils.formatElapsedTime(mDuration));
                                        mDuration++;
                                        // Each tick reposts itself one second later, so the
                                        // counter runs until a terminal status removes the
                                        // callback.
                                        mDurationHandler.postDelayed(mDurationRunnable, 1000);
                                    }
                                };
                                mDurationHandler.postDelayed(mDurationRunnable, 1000);

                                // Start handler to ask if audio was streaming.
                                mShowStreamingHandler = new Handler();
                                mShowStreamingRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        RelativeLayout isStreamingRelativeLayout = (RelativeLayout)findViewById(R.id.isStreamingRelativeLayout);
                                        isStreamingRelativeLayout.setVisibility(View.VISIBLE);
                                    }
                                };
                                // mShowStreamingRunnable code will execute after seconds
                                mShowStreamingHandler.postDelayed(mShowStreamingRunnable, STREAMING_FEEDBACK_DELAY);
                            }
                        }
                    });
                }

                // Runs for both fresh and resumed connections; after onPause, isOnCall is false,
                // so returning to a connected call opens the stream again.
                if (!isOnCall) initCallStreaming();
                break;
            case STATUS_VOICEMAIL:
                status = getResources().getString(R.string.label_call_voicemail);
                // Voicemail refreshes the user, logs an unsuccessful voicemail result, stops both
                // timers, the ringing and the stream, then shows a dialog chosen by account type.
                User.getUpdatedUser(mActivity);
                props.put("Successful", false);
                props.put("Voicemail", true);
                Appsee.addEvent("CallResult", props);

                // Stop duration handler
                if (mDurationHandler != null) {
                    mDurationHandler.removeCallbacks(mDurationRunnable);
                }
                // Stop streaming handler
                if (mShowStreamingHandler != null) {
                    mShowStreamingHandler.removeCallbacks(mShowStreamingRunnable);
                }

                // Stop ringing
                if (mediaPlayer != null)
                    mediaPlayer.stop();

                stopCallStreaming();
                if (settings.isFreeAccount()) {
                    SharedDialogs.callVoicemailFreeDialog(mActivity);
                } else {
                    SharedDialogs.callVoicemailPaidDialog(mActivity);
                }
                break;
            case STATUS_COMPLETE:
                status = getResources().getString(R.string.label_call_ended);

                // Stop duration handler
                if (mDurationHandler != null) {
                    mDurationHandler.removeCallbacks(mDurationRunnable);
                }

                if (mediaPlayer != null)
                    mediaPlayer.stop();
                stopCallStreaming();
                User.getUpdatedUser(mActivity);

                props.put("Successful", true);
                props.put("Voicemail", false);
                Appsee.addEvent("CallResult", props);

                // Redirect to call history if we we're recording.
                if (mCallObj.getRecord() == 1) {
                    Intent intent = new Intent(getBaseContext(), HistoryDetailActivity.class);

                    if (settings.isFreeAccount() && settings.getFreeCalls() > 0
                        && settings.getDisplayInterstitials())
                            intent.putExtra("SHOW_INTERSTITIAL", true);

                    intent.putExtra("CALL_ID", mCallObj.getId());

                    finish();
                    startActivity(intent);
                } else {
                    // Else just show dialog and finish activity.
                    showSuccessfulDialog();
                }
                break;
            case STATUS_FAILED:
                // A failed call shows the missed label, logs an unsuccessful non-voicemail result,
                // stops the counter, the ringing and the stream, and refreshes the user before the
                // missed dialog.
                status = getResources().getString(R.string.label_call_missed);
                props.put("Successful", false);
                props.put("Voicemail", false);
                Appsee.addEvent("CallResult", props);

                // Stop duration handler
                if (mDurationHandler != null) {
                    mDurationHandler.removeCallbacks(mDurationRunnable);
                }

                if (mediaPlayer != null)
                    mediaPlayer.stop();

                stopCallStreaming();
                User.getUpdatedUser(mActivity);
                SharedDialogs.callMissedDialog(mActivity);
                break;
            default:
                break;
        }

        // Update status code
        updateStatus(status);
    }

    // Handles both SIP and WebRTC
    private void initCallStreaming() {
        // Set before any setup, so CONNECTED events arriving in the meantime don't start a second
        // stream; each path that gives up below clears it again.
        isOnCall = true;

        // Depending on the build, execute different method; only one will function
        if (Constants.useSIP()) {
            // Without SIP permissions nothing is streamed, and clearing the flag lets a later
            // CONNECTED status try again.
            if (!Utilities.hasSipPermissions(this)) {
                isOnCall = false;
                return;
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The manager is set up for the IP from the latest event, and the call to
                        // mSipUri is placed 500 ms later on the UI thread. A null call clears
                        // isOnCall so a later CONNECTED can retry.
                        SipClient.getInstance().initManager(mAsteriskIp);

                        // Start the call after a short delay
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mCall = SipClient.getInstance().initCall(mSipUri);

                                if (mCall != null) {
                                    mCall.setListener(listener);
                                } else {
                                    isOnCall = false;
                                }
                            }
                        }, 500);

                    } catch (Exception e) {
                        Log.d("SIP", "Error runOnUi: " + e.getMessage());
                    }
                }
            });
        } else {
            // WEBRTC METHOD BELOW
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // JavaScript and file-URL access are turned on, and WebViewInterface is
                    // exposed under the name "Android" to the page loaded from the app's assets.
                    // That bridge hands the page the SIP URI, IP and credentials, and takes back
                    // its start and end signals.
                    WebView webView = (WebView) findViewById(R.id.webview);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccessFromFileURLs(true);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                    webView.addJavascriptInterface(new WebViewInterface(getApplicationContext()), "Android");
                    webView.setWebViewClient(new WebViewClient());
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onPermissionRequest(final PermissionRequest request) {
                            runOnUiThread(new Runnable() {
                                @Override
                                @TargetApi(23)
                                public void run() {
                                    if (request.getOrigin().toString().equals("file:///")) {
                                        request.grant(request.getResources());
                                    } else {
                                        request.deny();
                                    }
                                }
                            });
                        }
                    });
                    webView.loadUrl("file:///android_asset/html/index.html");
                }
            });

            // END WEBRTC
        }
    }

    /**
     * Called from onPause and from every terminal status. It closes the SIP call if one exists and
     * always closes the SIP client's local profile, whatever the build, then replaces the WebView
     * page on the UI thread.
     */
    private void stopCallStreaming() {
        if (mCall != null)
            mCall.close();

        SipClient.getInstance().closeLocalProfile();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = (WebView) findViewById(R.id.webview);
                webView.loadUrl("");
            }
        });

        // The flag is cleared at once, before the posted WebView runnable runs.
        isOnCall = false;
    }

    /**
     * A "state" extra of 0 means unplugged and turns the speaker on; 1 means plugged in and turns
     * it off, with the icon updated to match. A missing extra (-1) or any other value only logs.
     */
    private class HeadphoneIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Detect when headphones are plugged/unplugged
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_NORMAL);

                switch (state) {
                    case 0:
                        Log.d(TAG, "Headset is unplugged");
                        isOnHeadphones = false;
                        audioManager.setSpeakerphoneOn(true);
                        mSpeakerButton.setImageResource(R.drawable.ic_speaker_active);
                        Log.v(TAG, "Turn speaker mode on");
                        break;
                    case 1:
                        Log.d(TAG, "Headset is plugged");
                        isOnHeadphones = true;
                        audioManager.setSpeakerphoneOn(false);
                        mSpeakerButton.setImageResource(R.drawable.ic_speaker);
                        Log.v(TAG, "Turn speaker mode off");
                        break;
                    default:
                        Log.d(TAG, "I have no idea what the headset state is");
                        break;
                }
            }
        }
    }

    /**
     * Logs the answer as an analytics event, swaps the prompt text for a yes- or no-specific
     * label, hides both buttons, and hides the whole panel three seconds later.
     */
    private void resultStreamingCallFeedback(Boolean result) {
        Map<String, Object> props = new HashMap<>();
        props.put("Result", result);
        Appsee.addEvent("StreamingFeedback", props);

        // Write some message and hide it
        TextView isStreamingTextView = (TextView)findViewById(R.id.isStreamingTextView);

        if (result) {
            isStreamingTextView.setText(getResources().getText(R.string.label_streaming_feedback_yes));
        } else {
            isStreamingTextView.setText(getResources().getText(R.string.label_streaming_feedback_no));
        }

        mIsStreamingNoButton.setVisibility(View.GONE);
        mIsStreamingYesButton.setVisibility(View.GONE);

        // Hide this message after some time:
        // Handler dismiss message
        Handler dismissStreamingHandler = new Handler();
        Runnable dismissStreamingRunnable = new Runnable() {
            @Override
            public void run() {
                RelativeLayout isStreamingRelativeLayout = (RelativeLayout)findViewById(R.id.isStreamingRelativeLayout);
                isStreamingRelativeLayout.setVisibility(View.GONE);
            }
        };
        // dismissStreamingRunnable code will execute after 3 seconds
        dismissStreamingHandler.postDelayed(dismissStreamingRunnable, 3000);
    }

    public class WebViewInterface {
        Context mContext;

        WebViewInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setStreamStarted() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!Constants.isProduction()) {
                        TextView streamTextView = (TextView) findViewById(R.id.streamTextView);
                        streamTextView.setText("Streaming has started! Woooh!");
                    }
                    // The speaker button becomes usable only once the page reports the stream has
                    // started.
                    mSpeakerButton.setClickable(true);
                    Utilities.enableImageView(mSpeakerButton);
                }
            });
        }

        @JavascriptInterface
        public void setStreamEnded() {
            // Clearing the flag at once lets the next CONNECTED status restart the stream. The
            // posted work then resets the page and disables the speaker button until a new stream
            // starts.
            isOnCall = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView webView = (WebView) findViewById(R.id.webview);
                    webView.loadUrl("");

                    mSpeakerButton.setClickable(false);
                    Utilities.disableImageView(mSpeakerButton);

                    if (!Constants.isProduction()) {
                        TextView streamTextView = (TextView) findViewById(R.id.streamTextView);
                        streamTextView.setText("Streaming failed or ended!");
                    }
                }
            });
        }

        @JavascriptInterface
        public String getSipUri() {
            return mSipUri;
        }

        @JavascriptInterface
        public String getAsteriskIp() {
            return mAsteriskIp;
        }

        @JavascriptInterface
        public String getWebrtcUsername() {
            // The web page gets the same SIP username, password and domain stored in settings,
            // read fresh on each call.
            return settings.getSipUsername();
        }

        @JavascriptInterface
        public String getWebrtcPassword() {
            return settings.getSipPassword();
        }

        @JavascriptInterface
        public String getWebrtcDomain() {
            return settings.getSipDomain();
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Uses the application context given at construction, so page toasts don't depend on
            // the activity's window.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
