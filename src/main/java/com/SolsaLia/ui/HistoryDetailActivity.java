/*
 * Shows one past prank call, fetched from the server by the CALL_ID intent extra, and lets the
 * user play its recording, share its link, rate its quality, publish or withdraw it as a reaction,
 * and report a lost token. onCreate binds views and listeners only when that id is nonzero, then
 * the Retrofit callback in getCallData fills the screen and stores the record in mCallsObj, which
 * every share, reaction and rating action later reads. Playback runs in a bound AudioService:
 * onStart binds, the connection registers this activity for position and start callbacks, and
 * onStop pauses, stops, unbinds and resets the controls. A Visualizer feeds waveform bytes to the
 * on-screen view only on API 23 and up with RECORD_AUDIO granted. An interstitial ad is loaded
 * after the call data arrives when the SHOW_INTERSTITIAL extra is true.
 */
package com.SolsaLia.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.comments.CommentsActivity;
import com.SolsaLia.components.Circle;
import com.SolsaLia.components.CircleAngleAnimation;
import com.SolsaLia.components.VisualizerView;
import com.SolsaLia.models.CallsDatum;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.PranksDatum;
import com.SolsaLia.models.ReactionDatum;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.reactions.ReactionsHorizontalRecyclerViewAdapter;
import com.SolsaLia.services.AudioService;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.joda.time.DateTime;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives playback callbacks from AudioService and drag callbacks from the seek bar. The
 * RuntimePermissions annotation lets the PermissionsDispatcher helper for this activity route
 * READ_CONTACTS checks to the annotated methods near the end of the class.
 */
@RuntimePermissions
public class HistoryDetailActivity extends AppCompatActivity implements AudioService.OnStartPlayListener, AudioService.OnPlaybackPositionChangedListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Extends the reaction adapter's listener contract and declares the item callback that takes a
     * ReactionDatum.
     */
    public interface OnListFragmentInteractionListener extends ReactionsHorizontalRecyclerViewAdapter.OnListFragmentInteractionListener{
        void onListFragmentInteraction(ReactionDatum item);
    }
    //Audio service
    private boolean isAudioPlaying = false;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so onStop and
     * onProgressChanged check it before use. isAudioPlaying, just above, tracks the play/pause
     * toggle as the screen shows it, not the service's own state.
     */
    private AudioService audioService;

    /**
     * Audio-effect visualizer attached to the service's audio session. setupVisualizerFxAndUI
     * builds it, enableVisualizer and disableVisualizer switch capture, and onStop releases it.
     */
    private Visualizer mVisualizer;


    //Views
    private TextView mDurationTextView;
    /**
     * Most of these are made visible by getCallData according to the loaded record's flags
     * (recorded, public, free call, prank enabled), so their listeners are also attached there.
     */
    private Button phoneNumberDisplay, dateDisplay, playDisplay, sendPrankButton, submitReactionButton, removeReactionButton, lostTokenButton, commentButton, voteUpButton, voteDownButton;
    /**
     * Shown only for public calls, after both vote percentages are filled in.
     */
    private LinearLayout voteWrapper;
    private TextView prankTitleTextView;
    private ImageView downloadButton;

    //Rating Views
    private RelativeLayout callQualityConfirmSection;
    /**
     * Rating row offered while the call's quality is 0; after the server accepts a rating,
     * updateCallQuality swaps it for callQualityConfirmSection.
     */
    private LinearLayout callQualitySection;
    /**
     * Tapping these sends quality 1, 2 or 3 respectively, each with its own circle animation.
     */
    private ImageView badQualityImageView;
    private ImageView okQualityImageView;
    private ImageView greatQualityImageView;

    /**
     * Found by id only when CALL_ID is nonzero, but the audio service is bound regardless, so
     * resetPlayback, reached from onStop, null-checks the toggle, seek bar, visualizer view and
     * progress bar.
     */
    private ImageView audioToggleImageButton, shareFacebookButton, shareTwitterButton, shareButton, shareEmailButton, shareSmsButton, shareFacebookMessengerButton, shareWhatsAppButton, detailsImageView;
    /**
     * Its max is the duration passed to onPlay and its progress the playback position; both are
     * formatted as milliseconds. Progress above zero is what marks a paused, resumable track.
     */
    private SeekBar seekBar;
    /**
     * Spinner shown in place of the play toggle from the start of streaming until onPlay or
     * resetPlayback hides it.
     */
    private ProgressBar progressBar;
    /**
     * Loading overlay hidden once getCallData gets any response, error or failure.
     */
    private RelativeLayout progressWrapper;

    //Audio Visualizer
    private VisualizerView audioVisualizer;

    /**
     * Built after the Facebook SDK is initialized in onCreate; shareFacebook shows link content
     * through it.
     */
    private ShareDialog shareDialog;
    private ApplicationSettings settings;
    /**
     * Aliases of this activity for use inside anonymous callbacks, where this refers to the
     * callback object.
     */
    private AppCompatActivity mActivity;
    private Context mContext;

    //Call info saved when call data is retreived
    private CallsDatum mCallsObj;
    /**
     * Prank of the loaded call and possibly null; each place that shows the prank name falls back
     * to label_default_prank_name.
     */
    private PranksDatum mPrankObj;

    /**
     * Boxed and unboxed in getCallData's success branch; it is assigned from the extra with a
     * false default before the request is made, so it is set by then.
     */
    private Boolean mShowInterstitial;

    /**
     * Sets the title to the token count, or to the free-call count when tokens are zero; for
     * example 0 tokens and 2 free calls shows title_free_calls with 2. Then, only for a nonzero
     * CALL_ID, binds views and listeners, hides share targets whose apps are absent, starts the ad
     * SDK and requests the call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before ShareDialog is constructed on the following lines.
        FacebookSdk.sdkInitialize(getApplicationContext());
        CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);

        setContentView(R.layout.activity_history_detail);
        settings = new ApplicationSettings(this);

        mActivity = this;
        mContext = this;

        setTitle(getResources().getString(R.string.title_tokens, settings.getCallTokens()));

        if(settings.getCallTokens() == 0){
           setTitle(getResources().getString(R.string.title_free_calls, settings.getFreeCalls()));
        }

        mDurationTextView = (TextView)findViewById(R.id.durationTextView);
        //Retreive details from intent
        final Integer call_id = getIntent().getIntExtra("CALL_ID", 0);
        mShowInterstitial = getIntent().getBooleanExtra("SHOW_INTERSTITIAL", false);

        if(call_id != 0) {
            //Setup initial view components
            prankTitleTextView = (TextView)findViewById(R.id.detailsTitle);
            phoneNumberDisplay = (Button)findViewById(R.id.phoneNumberDisplay);
            dateDisplay = (Button)findViewById(R.id.dateDisplay);
            playDisplay = (Button)findViewById(R.id.playDisplay);
            downloadButton = (ImageView)findViewById(R.id.downloadButton);

            shareTwitterButton = (ImageView)findViewById(R.id.shareTwitterButton);
            shareFacebookButton = (ImageView)findViewById(R.id.shareFacebookButton);
            shareButton = (ImageView)(findViewById(R.id.shareButton));
            shareEmailButton = (ImageView)(findViewById(R.id.shareEmailButton));
            shareFacebookMessengerButton = (ImageView)(findViewById(R.id.shareFacebookMessengerButton));
            shareWhatsAppButton = (ImageView)(findViewById(R.id.shareWhatsAppButton));
            shareSmsButton = (ImageView)(findViewById(R.id.shareSmsButton));


            sendPrankButton = (Button)findViewById(R.id.sendPrankButton);
            submitReactionButton = (Button)findViewById(R.id.submitReactionButton);
            removeReactionButton = (Button)findViewById(R.id.removeReactionButton);
            lostTokenButton = (Button)findViewById(R.id.lostTokenButton);

            voteUpButton = (Button)findViewById(R.id.voteUpButton);
            voteDownButton = (Button)findViewById(R.id.voteDownButton);
            voteWrapper = (LinearLayout)findViewById(R.id.voteWrapper);

            audioToggleImageButton = (ImageView)findViewById(R.id.audioToggleImageButton);
            seekBar = (SeekBar)findViewById(R.id.seekBar);
            // The activity itself receives drag events; see onProgressChanged.
            seekBar.setOnSeekBarChangeListener(this);

            commentButton = (Button)findViewById(R.id.commentButton);

            audioVisualizer = (VisualizerView)findViewById(R.id.audioVisualizer);
            detailsImageView = (ImageView)findViewById(R.id.detailsImageView);

            progressBar = (ProgressBar)findViewById(R.id.progressBar);
            progressWrapper = (RelativeLayout)findViewById(R.id.progressWrapper);

            //Call quality feedback
            badQualityImageView = (ImageView)findViewById(R.id.badQualityImageView);
            okQualityImageView = (ImageView)findViewById(R.id.okQualityImageView);
            greatQualityImageView = (ImageView)findViewById(R.id.greatQualityImageView);
            callQualitySection = (LinearLayout)findViewById(R.id.callQualitySection);
            callQualityConfirmSection = (RelativeLayout)findViewById(R.id.callQualityConfirmSection);


            //Set action button onclick events
            downloadButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    downloadAudio();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareLink();
                }
            });
            shareFacebookButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareFacebook();
                }
            });
            shareTwitterButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareTwitter();
                }
            });
            shareEmailButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareEmail();
                }
            });

            shareSmsButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareSms();
                }
            });

            PackageManager pm = this.getPackageManager();

            //Check if FB Messenger is installed, remove option if not installed
            boolean fbmInstalled = Utilities.isPackageInstalled("com.facebook.orca", pm);
            if(!fbmInstalled) {
                shareFacebookMessengerButton.setVisibility(View.GONE);
                Space fmbSpace = (Space) findViewById(R.id.fbmSpace);
                fmbSpace.setVisibility(View.GONE);
            }
            shareFacebookMessengerButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareFBMessenger();
                }
            });

            //Check if WhatApps is installed, remove option if not installed
            boolean waInstalled = Utilities.isPackageInstalled("com.whatsapp", pm);
            if(!waInstalled) {
                shareWhatsAppButton.setVisibility(View.GONE);
                Space waSpace = (Space) findViewById(R.id.waSpace);
                waSpace.setVisibility(View.GONE);
            }
            shareWhatsAppButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    shareWhatsApp();
                }
            });

            // The listener is set before init and before any load, so the ready callback, which
            // shows the ad at once, is already in place.
            IronSource.setInterstitialListener(mInterstitialListener);

            // Ties ad sessions to the stored user id.
            IronSource.setUserId(String.valueOf(settings.getUserId()));
            IronSource.init(this,getResources().getString(R.string.supersonic_app_id), IronSource.AD_UNIT.INTERSTITIAL);

            // Asynchronous: mCallsObj stays null until the response arrives, which is why the play
            // toggle's listener is attached only inside the callback.
            getCallData(call_id);
        }
    }

    /**
     * Binds on every start, even without a call id, so the playback callbacks are registered
     * before the user can press play. BIND_AUTO_CREATE creates the service if it is not running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, AudioService.class);
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pausing goes through the same toggle the play button uses, so the icon and
        // isAudioPlaying are updated together with the service.
        if (audioService != null) {
            if(audioService.isPlaying()) {
                handleOnPlaybackTouch();
            }

            // stopService ends the service if it was started; unbinding alone would not stop a
            // started service. resetPlayback then returns the controls to the not-started state.
            stopService(new Intent(this, AudioService.class));
            unbindService(mServerConn);
            resetPlayback();
        }

        // Released on every stop; setupVisualizerFxAndUI also releases a previous instance before
        // creating a new one.
        if(mVisualizer != null){
            mVisualizer.release();
        }
    }

    /**
     * Forwards the activity lifecycle to the ad SDK.
     */
    @Override
    protected void onResume() {
       super.onResume();
       IronSource.onResume(this);
    }

    /**
     * Forwards the activity lifecycle to the ad SDK.
     */
    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    /**
     * Toggles playback based on isAudioPlaying. When stopped, progress above zero means a paused
     * track, which is resumed in place; at zero the recording URL is streamed from the start, the
     * toggle is hidden and the spinner shown until onPlay restores them. Relies on mCallsObj,
     * which is set before this method's click listener is attached.
     */
    private void handleOnPlaybackTouch(){
        if(!isAudioPlaying){
            // For example, paused at 42000 resumes there; after resetPlayback sets progress to 0,
            // the next press streams the recording again from the beginning.
            if(seekBar.getProgress() > 0) {
                audioService.resumeAudio();
                audioToggleImageButton.setImageResource(R.drawable.ic_pause);
                audioVisualizer.setVisibility(View.VISIBLE);
                enableVisualizer();
            }
            else {

                audioService.playAudio(mCallsObj.getRecording());
                audioToggleImageButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                Tapjoy.trackEvent("playback_reaction");

                // The visualizer is built only on API 23 and up with RECORD_AUDIO granted; on the
                // resume branch enableVisualizer does nothing when none was built.
                if(showVisualizer()){
                    setupVisualizerFxAndUI();

                }

            }
            // Set as soon as the request is made, before the service reports onPlay, so a second
            // press while buffering takes the pause branch.
            isAudioPlaying = true;

        }
        else {

            // Pausing keeps the seek bar progress, which is what lets the next press resume
            // instead of restart.
            audioService.pauseAudio();
            audioVisualizer.setVisibility(View.GONE);
            isAudioPlaying = false;
            audioToggleImageButton.setImageResource(R.drawable.ic_play_circle_outline);
        }
    }

    /**
     * Position callback from the service. Both values are formatted with m:ss, and because the
     * pattern has no hour field, hours fold into minutes; for example max 125000 and position
     * 61000 show 1:01 / 2:05, and 3700000 shows 61:40. Setting progress here is not a user drag,
     * so onProgressChanged does not seek back.
     */
    @Override
    public void onChanged(int playbackPosition) {

        if(seekBar != null) {
            seekBar.setProgress(playbackPosition);
            String totalDuration = DurationFormatUtils.formatDuration(seekBar.getMax(), "m:ss", true);
            String currentDuration = DurationFormatUtils.formatDuration(playbackPosition, "m:ss", true);
            mDurationTextView.setText(currentDuration + " / " + totalDuration);
        }
    }

    /**
     * Returns controls to the not-started state; progress 0 makes the next toggle press stream
     * from the beginning. Called on completion, on error and from onStop, so each view is checked
     * for null in case no CALL_ID was given and the views were never bound.
     */
    private void resetPlayback(){
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        isAudioPlaying = false;

        if(audioVisualizer != null) {
            audioVisualizer.setVisibility(View.GONE);
        }

        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if(audioToggleImageButton != null) {
            audioToggleImageButton.setVisibility(View.VISIBLE);
            audioToggleImageButton.setImageResource(R.drawable.ic_play_circle_outline);
        }

        // With no seek bar the total is formatted from 0, giving 0:00.
        String totalDuration = DurationFormatUtils.formatDuration((seekBar != null) ? seekBar.getMax() : 0, "m:ss", true);

        if(mDurationTextView != null) {
            mDurationTextView.setText(getResources().getString(R.string.audio_timer_default, totalDuration));
        }
        disableVisualizer();
    }

    /**
     * End of the track resets the controls, so the next press streams again from the start.
     */
    @Override
    public void onCompletion() {
        resetPlayback();
    }

    /**
     * Resets first so the spinner and toggle are restored, then logs the player's what and extra
     * codes and shows a short toast.
     */
    @Override
    public void onError(int what, int extra) {
        resetPlayback();
        Log.e("MediaPlayback", "Failed to stream audio - what: " + String.valueOf(what) + " - extra: " + String.valueOf(extra));
        Toast.makeText(this, getResources().getString(R.string.toast_media_playback_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Start callback carrying the duration, which becomes the seek bar max. Any exception thrown
     * while updating the views is logged and ignored so the callback cannot crash the activity.
     * The visualizer is enabled on each start.
     */
    @Override
    public void onPlay(int duration) {
        try {
            audioToggleImageButton.setVisibility(View.VISIBLE);
            audioToggleImageButton.setImageResource(R.drawable.ic_pause);
            progressBar.setVisibility(View.GONE);
            seekBar.setMax(duration);

            enableVisualizer();
            audioVisualizer.setVisibility(View.VISIBLE);

        }
        catch (Exception e){
            Log.e("onPlay", "Safe catch incase onPlay triggered too early: " + e.getMessage());
        }
    }

    /**
     * Seeks only for user drags; setProgress calls from onChanged and resetPlayback report
     * fromUser false, so they never feed back into the service.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && audioService != null){
            audioService.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Casts the binder to AudioService's own binder type, so this connection only works with the
     * in-process service, and registers this activity for position and start callbacks.
     */
    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioService.PlayServiceBinder binder = (AudioService.PlayServiceBinder)service;
            audioService = binder.getServiceInstance();
            audioService.registerOnPlaybackPositionChangedListener(HistoryDetailActivity.this);
            audioService.registerOnStartPlayListener(HistoryDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection to the service is lost; the null checks elsewhere then
            // skip the service.
            audioService = null;
        }
    };

    /**
     * Fetches one call with the stored JWT and, on success, fills every detail view from the
     * returned record and wires the actions that depend on its flags.
     */
    private void getCallData(Integer id){
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<CallsDatum> call = requestInterface.getUserCall(id);

        call.enqueue(new retrofit2.Callback<CallsDatum>() {
            @Override
            public void onResponse(Call<CallsDatum> call, Response<CallsDatum> response) {
                // A non-2xx response passes its body text to ErrorUtils; reading the body can
                // throw IOException, which is only printed. The overlay is hidden in either case.
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    progressWrapper.setVisibility(View.GONE);
                } else {
                    //Create the callObj to save info locally
                    mCallsObj = response.body();
                    mPrankObj = mCallsObj.getPrank();

                    // Attached only now because handleOnPlaybackTouch reads the recording from
                    // mCallsObj.
                    audioToggleImageButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            HistoryDetailActivity.this.handleOnPlaybackTouch();
                        }
                    });

                    // skipMemoryCache makes Glide load again instead of reusing an in-memory
                    // image. A null prank or image set throws inside this try and is only logged.
                    try{
                        Glide.with(mContext)
                                .load(mCallsObj.getPrank().getPrankImages().getFull())
                                .placeholder(R.drawable.default_prank_full)
                                .error(R.drawable.default_prank_full)
                                .skipMemoryCache(true)
                                .into(detailsImageView);
                    }
                    catch (Exception e){
                        Log.e("GlideImageLoad", "Could not load image of prank: " + e.getMessage());
                    }


                    prankTitleTextView.setText((mPrankObj) != null ? mPrankObj.getName() : getResources().getString(R.string.label_default_prank_name));
                    // Shows the formatted number first; showContactNameWrap may replace it with a
                    // contact name once READ_CONTACTS is held.
                    phoneNumberDisplay.setText(Utilities.formatPhoneNumber(mCallsObj.getPhoneNumber()));
                    showContactNameWrap(mCallsObj.getPhoneNumber());
                    phoneNumberDisplay.setVisibility(View.VISIBLE);

                    // The send-again button appears only for an existing prank marked enabled, and
                    // opens the prank details with the prank object as an extra.
                    if(mPrankObj != null) {
                        if (mPrankObj.isEnabled()) {
                            sendPrankButton.setVisibility(View.VISIBLE);
                            sendPrankButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(v.getContext(), PrankDetailsActivity.class);
                                    intent.putExtra("PRANK_OBJ", mPrankObj);
                                    v.getContext().startActivity(intent);
                                }
                            });
                        }
                    }

                    // Recorded calls get reaction controls: a public one offers removal and a
                    // private one offers submission. Both listeners are attached regardless of
                    // which button is visible, so performSubmitReaction and performRemoveReaction
                    // can swap visibility without rewiring.
                    if(mCallsObj.getRecorded() == 1) {
                        if(mCallsObj.getPublic() == 1) {
                            removeReactionButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            submitReactionButton.setVisibility(View.VISIBLE);
                        }

                        submitReactionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                displaySubmitReaction(mCallsObj.getId(), (mPrankObj != null) ? mPrankObj.getName() : getResources().getString(R.string.label_default_prank_name));
                            }
                        });

                        removeReactionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                performRemoveReaction(mCallsObj.getId());
                            }
                        });

                        Log.e("CALL QUALITY", String.valueOf(mCallsObj.getQuality()));
                        // Quality 0 means unrated; taps map to 1 bad, 2 ok and 3 great. Each tap
                        // starts its circle animation immediately and sends the rating, while the
                        // swap to the confirmation waits for the server's success.
                        if(mCallsObj.getQuality() == 0) {
                            callQualitySection.setVisibility(View.VISIBLE);
                            //Only show call quality selection if quality hasn't been already set
                            badQualityImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Circle circle = (Circle) findViewById(R.id.badCircle);
                                    animateCallQuality(circle);
                                    updateCallQuality(mCallsObj.getId(), 1);
                                }
                            });

                            okQualityImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Circle circle = (Circle) findViewById(R.id.okCircle);
                                    animateCallQuality(circle);
                                    updateCallQuality(mCallsObj.getId(), 2);
                                }
                            });

                            greatQualityImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Circle circle = (Circle) findViewById(R.id.greatCircle);
                                    animateCallQuality(circle);
                                    updateCallQuality(mCallsObj.getId(), 3);
                                }
                            });
                        }
                    }
                    else {
                        // Without a recording there is nothing to play: the seek bar is hidden and
                        // the toggle's height set to 0, so it takes no space and offers no area to
                        // tap even though its listener is attached.
                        seekBar.setVisibility(View.GONE);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audioToggleImageButton.getLayoutParams();
                        params.height = 0;

                        audioToggleImageButton.setLayoutParams(params);
                    }

                    // Calls whose free-call flag is 0 offer a lost-token report, sent under the
                    // call's reaction id.
                    if (mCallsObj.getFreeCall() == 0) {
                        lostTokenButton.setVisibility(View.VISIBLE);
                        lostTokenButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lostTokenDialog(mCallsObj.getReactionId());
                            }
                        });
                    }


                    // Built from createdAt; the pattern prints the full month name, two-digit day,
                    // four-digit year and a 12-hour clock with an AM/PM marker.
                    DateTime dateTime = new DateTime(mCallsObj.getCreatedAt());

                    dateDisplay.setText(dateTime.toString("MMMM dd, yyyy hh:mm a"));

                    // Play count, comments and votes appear only for public calls; the comment
                    // button also requires the display-comments setting to equal the string "1",
                    // and opens comments of type reactions for the reaction id.
                    if (mCallsObj.getPublic() == 1) {
                        playDisplay.setText(getResources().getString(R.string.label_plays, mCallsObj.getPlays()));
                        playDisplay.setVisibility(View.VISIBLE);

                        if(settings.getDisplayComments().equals("1")) {
                            commentButton.setVisibility(View.VISIBLE);
                            commentButton.setText(getResources().getString(R.string.label_comments, mCallsObj.getTotal().getComments()));

                            commentButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(v.getContext(), CommentsActivity.class);
                                    intent.putExtra("TYPE", "reactions");
                                    intent.putExtra("ITEM_ID", mCallsObj.getReactionId());
                                    v.getContext().startActivity(intent);
                                }
                            });
                        }

                        //If call is public, draw up/down votes
                        voteUpButton.setText(getResources().getString(R.string.label_percent, mCallsObj.getTotal().getVotes().getUp()));
                        // Each vote button shows its share through the label_percent format.
                        voteDownButton.setText(getResources().getString(R.string.label_percent, mCallsObj.getTotal().getVotes().getDown()));

                        voteWrapper.setVisibility(View.VISIBLE);
                    }


                    // The overlay is hidden only after all fields are filled, so the user never
                    // sees a half-built screen.
                    progressWrapper.setVisibility(View.GONE);

                    // The ad is only loaded here; mInterstitialListener shows it as soon as the
                    // SDK reports it ready.
                    if(mShowInterstitial) {
                        Log.d("Interstitial", "Showing interstitial!");
                        IronSource.loadInterstitial();
                    }
                }
            }
            // Network or conversion failure: the overlay is hidden and the message logged, leaving
            // the detail fields unfilled.
            @Override
            public void onFailure(Call<CallsDatum> call, Throwable t) {
                progressWrapper.setVisibility(View.GONE);
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * Requires a loaded record with a non-empty recording URL; otherwise it only logs.
     */
    private void downloadAudio(){
        if(mCallsObj != null && mCallsObj.getRecording() != null && !mCallsObj.getRecording().isEmpty()) {
            Utilities.downloadAudio(this, mCallsObj.getRecording());
        }
        else {
            Log.e("AudioDownload", "No call object found w/ recording url");
        }
    }

    /**
     * Needs the share dialog to support link content and a non-empty URL. A record whose shared
     * flag is 0 is reported as shared through toggleSharedReaction before the dialog opens, and
     * the title falls back to the default prank name.
     */
    private void shareFacebook(){

        if (ShareDialog.canShow(ShareLinkContent.class) && mCallsObj != null && mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {
            if (mCallsObj.getShared() == 0)
                toggleSharedReaction(mCallsObj.getId(), 1);

            if(mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {
                Tapjoy.trackEvent("share_link_facebook");
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(mCallsObj.getUrl()))
                            .setContentTitle((mPrankObj != null) ? mPrankObj.getName() : getResources().getString(R.string.label_default_prank_name))
                            .build();

                    shareDialog.show(content);
                }
            }
        }
    }

    /**
     * Opens a tweet web intent with the call link and fixed text through ACTION_VIEW, after the
     * same shared-flag step as the other share methods.
     */
    private void shareTwitter(){
        if(mCallsObj != null && mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {
            if (mCallsObj.getShared() == 0)
                toggleSharedReaction(mCallsObj.getId(), 1);

            Tapjoy.trackEvent("share_link_twitter");
            String url = "https://www.twitter.com/intent/tweet?url=" + mCallsObj.getUrl() + "&text=Check out this prank awesome prank I just sent";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            this.startActivity(intent);
        }
    }

    /**
     * Sends the link as plain text through ACTION_SEND and starts it only when
     * Utilities.isIntentAvailable reports a handler. The menu's share item also lands here.
     */
    private void shareLink(){
        if(mCallsObj != null && mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {
            if (mCallsObj.getShared() == 0)
                toggleSharedReaction(mCallsObj.getId(), 1);

            Tapjoy.trackEvent("share_link_raw");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, mCallsObj.getUrl());
            sendIntent.setType("text/plain");
            if (Utilities.isIntentAvailable(this, sendIntent)) {
                this.startActivity(sendIntent);
            }
        }
    }

    /**
     * A SENDTO intent with a mailto: URI limits handlers to email apps; the link is put in the
     * email and subject extras, and the intent starts only if some activity resolves it.
     */
    public void shareEmail(){
        if(mCallsObj != null && mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {

            if (mCallsObj.getShared() == 0)
                toggleSharedReaction(mCallsObj.getId(), 1);

            Tapjoy.trackEvent("share_link_email");
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, mCallsObj.getUrl());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mCallsObj.getUrl());

// Verify that the intent will resolve to an activity
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        }
    }

    /**
     * Targets the Messenger package directly; if it cannot be started, ActivityNotFoundException
     * is caught and a toast shown instead.
     */
    public void shareFBMessenger(){
        if(mCallsObj != null && mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {

            if (mCallsObj.getShared() == 0)
                toggleSharedReaction(mCallsObj.getId(), 1);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_TEXT, mCallsObj.getUrl());
            intent.setType("text/plain");
            intent.setPackage("com.facebook.orca");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Oops!Can't open Facebook messenger right now. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Targets the WhatsApp package and checks for a handler first instead of catching the start
     * failure.
     */
    public void shareWhatsApp(){
        if(mCallsObj != null && mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {

            if (mCallsObj.getShared() == 0)
                toggleSharedReaction(mCallsObj.getId(), 1);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_TEXT, mCallsObj.getUrl());
            intent.setType("text/plain");
            intent.setPackage("com.whatsapp");

            if (Utilities.isIntentAvailable(this, intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * An sms: VIEW intent carries the link in sms_body and starts only if some activity resolves
     * it.
     */
    public void shareSms(){
        if(mCallsObj != null && mCallsObj.getUrl() != null && !mCallsObj.getUrl().isEmpty()) {

            if (mCallsObj.getShared() == 0)
                toggleSharedReaction(mCallsObj.getId(), 1);

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", mCallsObj.getUrl());
// Verify that the intent will resolve to an activity
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendIntent);
            }
        }
    }

    /**
     * Sends an up vote for the reaction id; success is logged and tracked with direction 1, errors
     * go to ErrorUtils and failures are only logged.
     */
    private void performReactionVoteUp(final String id){
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.performReactionUpVote(id);

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v("VOTING", "UPVOTE WAS PERFORMED" + String.valueOf(response.code()));
                    Tapjoy.trackEvent("vote", "direction", 1L);
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Mirror of performReactionVoteUp that sends a down vote and tracks direction 0.
     */
    private void performReactionVoteDown(final String id){
        Log.v("VOTING", "DOWNVOTE WAS PERFORMED ON ID: " + id);
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.performReactionDownVote(id);

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v("VOTING", "DOWNVOTE WAS PERFORMED");
                    Tapjoy.trackEvent("vote", "direction", 0L);
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Releases any previous Visualizer, then attaches a new one to the service's audio session
     * with the largest capture size and waveform capture at half the maximum rate, which Android
     * gives in milliHertz. Only waveform bytes are requested, and each batch goes straight to the
     * on-screen view. Any exception during setup is logged and no capture is started.
     */
    void setupVisualizerFxAndUI() {

        if(mVisualizer != null){
            mVisualizer.release();
        }

        try {
            // Create the Visualizer object and attach it to the playback audio session.
            mVisualizer = new Visualizer(audioService.getAudioSessionId());
            // getCaptureSizeRange returns a minimum and maximum; index 1 selects the maximum.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            mVisualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                          int samplingRate) {
                            audioVisualizer.updateVisualizer(bytes);
                        }

                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                                     int samplingRate) {
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
        }
        catch (Exception e) {
            Log.e("HistoryDetails", "Error initializing Visualizer for playback: " + e.getMessage());
        }
    }

    /**
     * Turns capture on only when a visualizer exists and is off; any failure hides the visualizer
     * view instead of leaving an empty one on screen.
     */
    private void enableVisualizer(){
        try{
            if(mVisualizer != null && !mVisualizer.getEnabled()) {
                mVisualizer.setEnabled(true);
            }
        }
        catch (Exception e){
            audioVisualizer.setVisibility(View.GONE);
            Log.e("Visualizer", "Could not enable: " + e.getMessage());
        }

    }

    /**
     * Turns capture off only when a visualizer exists and is on; a failure likewise hides the
     * view.
     */
    private void disableVisualizer(){
        try{
            if(mVisualizer != null && mVisualizer.getEnabled()) {
                mVisualizer.setEnabled(false);
            }
        }
        catch (Exception e){
            audioVisualizer.setVisibility(View.GONE);
            Log.e("Visualizer", "Could not enable: " + e.getMessage());
        }

    }

    /**
     * Sends the lost-token report with the reason key, free text and email; the outcome is only
     * logged or passed to ErrorUtils.
     */
    private void performReportCall(final String id, String reason_id, String explaination, String email){
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.performReportCall(id, reason_id, explaination, email);

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.v("REPORT_CALL", "Call has been reported");
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Builds the report dialog from the lost-token reasons setting, a JSON object mapping reason
     * keys to labels. Labels fill the spinner in HashMap iteration order, which is unspecified, so
     * which reason appears first is not fixed.
     */
    private void lostTokenDialog(final String id){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_lost_token, null);
        dialogBuilder.setView(dialogView);

        //Setup spinner with data
        final Spinner spinner = (Spinner)dialogView.findViewById(R.id.reasonSpinner);

        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic map type to Gson.
        final HashMap<String, String> reportReasons = gson.fromJson(settings.getLostTokenReasons(), new TypeToken<HashMap<String, String>>(){}.getType());
        List<String> reportReasonsArray = new ArrayList<String>();

        for (Map.Entry<String, String> entry: reportReasons.entrySet()) {
            reportReasonsArray.add(entry.getValue());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getBaseContext(),
                android.R.layout.simple_spinner_dropdown_item,
                reportReasonsArray);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);

        dialogBuilder.setTitle(getResources().getText(R.string.title_lost_token))
                .setMessage(getResources().getText(R.string.desc_lost_token))
                .setPositiveButton(getResources().getText(R.string.button_report), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Maps the chosen label back to its key by scanning every entry; if two
                        // keys share a label, a report is sent for each. The email argument is
                        // always empty here.
                        for (Map.Entry<String, String> e : reportReasons.entrySet()) {
                            if (e.getValue().equals(spinner.getSelectedItem().toString())) {
                                //Report the call with the key of the selected reason
                                String reason_id = e.getKey();
                                EditText explainationEditText = (EditText)dialogView.findViewById(R.id.explainationEditText);
                                String explaination = explainationEditText.getText().toString();

                                performReportCall(id, reason_id, explaination, "");
                                Tapjoy.trackEvent("reported_lost_token");
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        // Buttons exist only once the dialog is shown, so their colours are set from the show
        // listener.
        final AlertDialog d = dialogBuilder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        d.show();

    }

    /**
     * Sends the shared flag for the call (the share methods pass 1); success needs no local
     * change.
     */
    private void toggleSharedReaction(int id, int publicVar){
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.updateShareReaction(id, publicVar);

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Saves the 1 to 3 rating. On success, after 1500 ms, which leaves the 1000 ms circle
     * animation time to finish, the rating row is replaced by the confirmation. On an error or
     * failure the row stays visible, so the user can tap again.
     */
    private void updateCallQuality(Integer id, final Integer quality){
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.updateCallQuality(id, quality);

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    //Delay to complete animation...
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //Hide quality selection, show confirm selection
                            callQualitySection.setVisibility(View.GONE);
                            callQualityConfirmSection.setVisibility(View.VISIBLE);
                        }
                    }, 1500);

                    Log.v("QUALITY", "Quality of call has been updated");
                    Tapjoy.trackEvent("call_quality", quality.intValue());
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Animates the circle to an angle of 360 over 1000 ms, started at tap time and independent of
     * the request's outcome.
     */
    private void animateCallQuality(Circle circle){
        //Handle Animation
        CircleAngleAnimation animation = new CircleAngleAnimation(circle, 360);
        animation.setDuration(1000);
        circle.startAnimation(animation);
    }

    /**
     * True only on API 23 or later with RECORD_AUDIO already granted; it never requests the
     * permission, so without it playback runs with no visualizer.
     */
    private boolean showVisualizer(){
       return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share item reuses shareLink; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.share) {
            shareLink();
            handled = true;
        }
        else{
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Goes through the PermissionsDispatcher helper, which calls showContactName when
     * READ_CONTACTS is held and otherwise requests it.
     */
    private void showContactNameWrap(String phoneNumber){
        HistoryDetailActivityPermissionsDispatcher.showContactNameWithCheck(this, phoneNumber);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results must be forwarded so the helper can call showContactName or the denied and
        // never-ask handlers.
        HistoryDetailActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Show the contact name for the given phone number
     * @param phoneNumber the phone number to check
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void showContactName(String phoneNumber) {
        String name = Utilities.getContactDisplayNameByNumber(this, phoneNumber);
        // An empty name means no matching contact, so the formatted number stays.
        if(!name.isEmpty()) {
            this.phoneNumberDisplay.setText(name);
        }

    }



    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void showDeniedForContacts() {
        Toast.makeText(this, getResources().getString(R.string.permission_contact_denied), Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void showNeverAskForContacts() {
        Toast.makeText(this, getResources().getString(R.string.permission_contact_never_ask), Toast.LENGTH_SHORT).show();
    }

    /**
     * The positive button gets a null listener at build time and a real one in onShow, because
     * AlertDialog's own button handler dismisses the dialog on click. This way an unchecked terms
     * box shows an error and the dialog stays open; only a checked box submits the description and
     * dismisses.
     */
    private void displaySubmitReaction(final Integer id, String prankName){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_submit_reaction, null);
        dialogBuilder.setView(dialogView);

        final TextView prankNameTextView = (TextView)dialogView.findViewById(R.id.prankNameTextView);
        prankNameTextView.setText(prankName);


        dialogBuilder.setPositiveButton(getResources().getText(R.string.button_submit),null)
                .setNegativeButton(getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        final AlertDialog d = dialogBuilder.create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText descriptionEditText = (EditText)dialogView.findViewById(R.id.descriptionEditText);
                        String description = descriptionEditText.getText().toString();

                        CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.checkBox);
                        if (!checkBox.isChecked()){
                            checkBox.setError(getResources().getString(R.string.error_reaction_terms_must_be_checked));
                        }
                        else {
                            performSubmitReaction(id, description);
                            d.dismiss();
                        }
                    }
                });
            }
        });
        d.show();

    }

    /**
     * Marks the reaction public (1) with the given description. Success updates the local record
     * and swaps the buttons so the screen matches the server without reloading, then shows a
     * snackbar.
     */
    private void performSubmitReaction(int id, String description){
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.updatePublicReaction(id, 1, description);

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    mCallsObj.setPublic(1);
                    submitReactionButton.setVisibility(View.GONE);
                    removeReactionButton.setVisibility(View.VISIBLE);
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.snackbar_submit_reation_success), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .show();
                    Log.v("TAG", "Now public");
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Sets the reaction back to private (0) with an empty description; success updates the local
     * record and swaps the buttons the other way.
     */
    private void performRemoveReaction(int id){
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<Empty> call = requestInterface.updatePublicReaction(id, 0, "");

        call.enqueue(new retrofit2.Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    //Error response, let ErrorUtils handle it
                    try {
                        ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    mCallsObj.setPublic(0);
                    removeReactionButton.setVisibility(View.GONE);
                    submitReactionButton.setVisibility(View.VISIBLE);
                    Log.v("TAG", "Now public");
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }
    /**
     * Receives events for the interstitial loaded in getCallData. Only readiness is acted on, by
     * showing the ad immediately; the other callbacks take no action.
     */
    InterstitialListener mInterstitialListener = new InterstitialListener() {
        /**
         * Invoked when Interstitial Ad is ready to be shown after load function was called
         */
        @Override
        public void onInterstitialAdReady() {
            IronSource.showInterstitial();
        }

        /**
         * Invoked when there is no Interstitial Ad available after calling load function.
         */
        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {

        }

        /**
         * Invoked when the Interstitial Ad Unit is opened
         */
        @Override
        public void onInterstitialAdOpened() {

        }

        /**
         * Invoked when the ad is closed and the user is about to return to the application.
         */
        @Override
        public void onInterstitialAdClosed() {

        }

        /**
         * Invoked when the interstitial ad was shown.
         */
        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        /**
         * Invoked when the Interstitial Ad Unit has failed to display.
         */
        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

        }

        /**
         * Invoked when end user clicked on the interstitial ad
         */
        @Override
        public void onInterstitialAdClicked() {

        }
    };
}
