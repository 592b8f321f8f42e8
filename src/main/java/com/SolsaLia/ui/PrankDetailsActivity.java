package com.SolsaLia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.AppDeepLink;
import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.Constants;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.WebDeepLink;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.components.SipPermissionDialogFragment;
import com.SolsaLia.components.Styles;
import com.SolsaLia.components.TextWatcherForPhoneNumber;
import com.SolsaLia.components.sharednumberpicker.SharedNumberPicker;
import com.SolsaLia.components.sharednumberpicker.SharedNumberPickerListener;
import com.SolsaLia.models.CallRate;
import com.SolsaLia.models.CallsRequest;
import com.SolsaLia.models.Empty;
import com.SolsaLia.models.PranksDatum;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.services.AudioService;
import com.bumptech.glide.Glide;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One prank, opened from a prank row, a call's details, a reaction or the deep link
 * "/pranks/{URI_NAME}": the prank with its audio preview and votes, and the form that sends it. The
 * number called is typed or taken from the contacts; the caller id is typed or one of the shared
 * numbers. The call is priced first, then placed, and CallActivity follows it.
 */
@RuntimePermissions
@AppDeepLink("/pranks/{URI_NAME}")
@WebDeepLink("/pranks/{URI_NAME}")
public class PrankDetailsActivity extends AppCompatActivity implements SharedNumberPickerListener,
        SipPermissionDialogFragment.NoticeDialogListener, AudioService.OnStartPlayListener,
        AudioService.OnPlaybackPositionChangedListener {

    private static final String TAG = PrankDetailsActivity.class.getName();
    /**
     * Activity request codes; the dispatcher's permission request codes are separate.
     */
    private static final int REQUEST_CONTACT = 10;
    private static final int REQUEST_CUSTOMIZE = 11;

    private ApplicationSettings settings;
    private PranksDatum mPrankObj;
    private AudioService audioService;
    private boolean isAudioPlaying = false;

    private ProgressBar mProgressBar;
    private LinearLayout mContentWrapper;
    private ImageView mToggleAudioButton;
    private ProgressBar mAudioProgressBar;
    private Button mVoteUpButton;
    private Button mVoteDownButton;
    private TextInputEditText mDestinationEditText;
    private TextInputEditText mCallerIdEditText;
    private Button mSharedNumberButton;
    private CheckBox mRecordCheckBox;
    private CheckBox mRemovePrankedByCheckBox;
    private Button mCustomizeButton;
    private TextView mCallCostTextView;
    private Button mSendPrankButton;

    /**
     * Area code of the number called, the first filter of the shared numbers.
     */
    private String mAreaCode = "";
    /**
     * Phrase id to option id, as CustomizePrankActivity returns it; sent only when mCustomizeSet.
     */
    private HashMap<Integer, Integer> mTimeline = new HashMap<>();
    private boolean mCustomizeSet = false;

    /**
     * The call being prepared, kept while a dialog or a permission request is open.
     */
    private String mPendingDestination;
    private String mPendingCallerId;

    private ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioService.PlayServiceBinder binder = (AudioService.PlayServiceBinder) service;
            audioService = binder.getServiceInstance();
            audioService.registerOnPlaybackPositionChangedListener(PrankDetailsActivity.this);
            audioService.registerOnStartPlayListener(PrankDetailsActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prank_details);

        settings = new ApplicationSettings(this);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mContentWrapper = (LinearLayout) findViewById(R.id.contentWrapper);
        mToggleAudioButton = (ImageView) findViewById(R.id.toggleAudioButton);
        mAudioProgressBar = (ProgressBar) findViewById(R.id.audioProgressBar);
        mVoteUpButton = (Button) findViewById(R.id.voteUpButton);
        mVoteDownButton = (Button) findViewById(R.id.voteDownButton);
        mDestinationEditText = (TextInputEditText) findViewById(R.id.destinationEditText);
        mCallerIdEditText = (TextInputEditText) findViewById(R.id.callerIdEditText);
        mSharedNumberButton = (Button) findViewById(R.id.sharedNumberButton);
        mRecordCheckBox = (CheckBox) findViewById(R.id.recordCheckBox);
        mRemovePrankedByCheckBox = (CheckBox) findViewById(R.id.removePrankedByCheckBox);
        mCustomizeButton = (Button) findViewById(R.id.customizeButton);
        mCallCostTextView = (TextView) findViewById(R.id.callCostTextView);
        mSendPrankButton = (Button) findViewById(R.id.sendPrankButton);

        setupCallForm();

        mPrankObj = getIntent().getParcelableExtra("PRANK_OBJ");
        if (mPrankObj != null) {
            showPrank();
        } else {
            // Deep links carry the prank's uri name only
            String uriName = getIntent().getStringExtra("URI_NAME");
            if (uriName == null || uriName.isEmpty()) {
                finish();
                return;
            }
            getPrank(uriName);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, AudioService.class);
        bindService(intent, mServerConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The preview stops once the screen is left
        if (audioService != null) {
            audioService.stopAudio();
            audioService.unRegisterOnPlaybackPositionChangedListener(this);
            audioService.unRegisterOnStartPlayListener(this);
            unbindService(mServerConn);
            audioService = null;
        }
        resetPlayback();
    }

    private void getPrank(String uriName) {
        mProgressBar.setVisibility(View.VISIBLE);
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<PranksDatum> call = requestInterface.getPrank(uriName);
        call.enqueue(new Callback<PranksDatum>() {
            @Override
            public void onResponse(Call<PranksDatum> call, Response<PranksDatum> response) {
                mProgressBar.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(PrankDetailsActivity.this, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    mPrankObj = response.body();
                    showPrank();
                }
            }

            @Override
            public void onFailure(Call<PranksDatum> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void showPrank() {
        setTitle(mPrankObj.getName());

        ImageView prankImageView = (ImageView) findViewById(R.id.prankImageView);
        try {
            Glide.with(this)
                    .load(mPrankObj.getPrankImages().getFull())
                    .placeholder(R.drawable.default_prank_full)
                    .error(R.drawable.default_prank_full)
                    .into(prankImageView);
        } catch (Exception e) {
            Log.e("GlideImageLoad", "Could not load image of prank: " + e.getMessage());
        }

        ((TextView) findViewById(R.id.prankTitle)).setText(mPrankObj.getName());
        ((TextView) findViewById(R.id.prankDescription)).setText(mPrankObj.getDescription());
        ((TextView) findViewById(R.id.sentCount)).setText(getResources().getString(R.string.label_sent_s,
                Utilities.shortNumberFormat(mPrankObj.getSent(), 0)));

        mToggleAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOnPlaybackTouch();
            }
        });

        showVoteCounts(0, 0);
        Styles.toggleVoteButtons(this, mVoteUpButton, mVoteDownButton, mPrankObj.getVoted() != null ? mPrankObj.getVoted() : 0);
        mVoteUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVote(true);
            }
        });
        mVoteDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVote(false);
            }
        });

        // Customizing needs the server to allow it, a customizable prank and a character whose
        // phrases can be loaded
        if (settings.getDisplayCustomizePranks() && mPrankObj.isCustomizable() && getCharacterId() != null) {
            mCustomizeButton.setVisibility(View.VISIBLE);
            mCustomizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PrankDetailsActivity.this, CustomizePrankActivity.class);
                    intent.putExtra("uri_name", mPrankObj.getUriName());
                    intent.putExtra("character_id", getCharacterId().intValue());
                    intent.putExtra("CUSTOMIZE_COST", mPrankObj.getCustomCost() != null ? mPrankObj.getCustomCost() : 1);
                    intent.putExtra("CUSTOMIZE_SET", mCustomizeSet);
                    intent.putExtra("CUSTOMIZE_TIMELINE", mTimeline);
                    startActivityForResult(intent, REQUEST_CUSTOMIZE);
                }
            });
        }

        mContentWrapper.setVisibility(View.VISIBLE);
    }

    private void setupCallForm() {
        String countryCode = "+" + settings.getServerCountryCode();

        // The watcher formats the number and hands its area code to setSharedPhoneNumber
        mDestinationEditText.addTextChangedListener(new TextWatcherForPhoneNumber(countryCode, mDestinationEditText, this));
        mCallerIdEditText.addTextChangedListener(new TextWatcherForPhoneNumber(countryCode, mCallerIdEditText, null));
        mDestinationEditText.setText(settings.getEnteredDestinationNumber());
        mCallerIdEditText.setText(settings.getEnteredCalleridNumber());

        findViewById(R.id.contactsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrankDetailsActivityPermissionsDispatcher.showContactForDestinationNumberWithCheck(PrankDetailsActivity.this);
            }
        });

        mSharedNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedNumberPicker picker = SharedNumberPicker.newInstance(getResources().getString(R.string.title_shared_numbers));
                picker.setListener(PrankDetailsActivity.this);
                picker.setAreaCode(mAreaCode);
                picker.show(getSupportFragmentManager(), "SHARED_NUMBER_PICKER");
            }
        });

        mRemovePrankedByCheckBox.setChecked(settings.getPreferredPrankByCheckbox());
        mRemovePrankedByCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setPreferredPrankByCheckbox(isChecked);
            }
        });

        mSendPrankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptCall();
            }
        });
    }

    /**
     * Called by the number's watcher once the number called is valid: the shared numbers can now
     * start from its area code, and the call is priced.
     */
    public void setSharedPhoneNumber(String areaCode) {
        mAreaCode = areaCode;
        mSharedNumberButton.setVisibility(View.VISIBLE);

        String destination = toE164(mDestinationEditText.getText().toString());
        if (destination != null) {
            getCallRate(destination, null, false);
        }
    }

    @Override
    public void onSelectNumber(String phoneNumber, String areaCode, String dialCode) {
        mCallerIdEditText.setText(toNationalNumber(phoneNumber));
    }

    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void showContactForDestinationNumber() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            startActivityForResult(intent, REQUEST_CONTACT);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No contact picker: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONTACT && data.getData() != null) {
            String number = getContactNumber(data.getData());
            if (number != null) {
                mDestinationEditText.setText(toNationalNumber(number));
            }
        } else if (requestCode == REQUEST_CUSTOMIZE) {
            try {
                @SuppressWarnings("unchecked")
                HashMap<Integer, Integer> timeline = (HashMap<Integer, Integer>) data.getSerializableExtra("CUSTOMIZE_TIMELINE");
                if (timeline != null) {
                    mTimeline = timeline;
                }
            } catch (ClassCastException e) {
                Log.e("CustomizeTimeline", "There was an issue getting the timeline");
            }
            mCustomizeSet = data.getBooleanExtra("CUSTOMIZE_SET", false);
            mCustomizeButton.setText(mCustomizeSet ? R.string.button_customized : R.string.button_customize);

            // A customized call may cost more, so the price is asked again
            String destination = toE164(mDestinationEditText.getText().toString());
            if (destination != null) {
                getCallRate(destination, null, false);
            }
        }
    }

    private String getContactNumber(Uri contactUri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the contact: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PrankDetailsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Checks the form and the balance, then prices the call; the checks that need the price
     * follow in checkCall.
     */
    private void attemptCall() {
        if (mPrankObj == null) {
            return;
        }

        String destinationText = mDestinationEditText.getText().toString();
        if (destinationText.replaceAll("[^0-9]", "").isEmpty()) {
            mDestinationEditText.setError(getResources().getString(R.string.error_enter_phone_number));
            return;
        }
        String destination = toE164(destinationText);
        if (destination == null) {
            mDestinationEditText.setError(getResources().getString(R.string.error_invalid_phone_number));
            return;
        }

        // The caller id may be left empty; a typed one must be a real number
        String callerId = null;
        if (!mCallerIdEditText.getText().toString().replaceAll("[^0-9]", "").isEmpty()) {
            callerId = toE164(mCallerIdEditText.getText().toString());
            if (callerId == null) {
                mCallerIdEditText.setError(getResources().getString(R.string.error_invalid_phone_number));
                return;
            }
        }

        if (settings.getCallTokens() <= 0 && settings.getFreeCalls() <= 0) {
            showNoCallsLeftDialog();
            return;
        }

        mSendPrankButton.setEnabled(false);
        getCallRate(destination, callerId, true);
    }

    private void getCallRate(final String destination, final String callerId, final boolean placeCall) {
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<CallRate> call = requestInterface.getCallRate(destination, getTimelineParams());
        call.enqueue(new Callback<CallRate>() {
            @Override
            public void onResponse(Call<CallRate> call, Response<CallRate> response) {
                if (!response.isSuccessful()) {
                    // A price asked for while typing fails quietly; the send button reports it
                    if (placeCall) {
                        mSendPrankButton.setEnabled(true);
                        try {
                            ErrorUtils.handleError(PrankDetailsActivity.this, response.code(), response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.body() != null) {
                    CallRate rate = response.body();
                    showCallCost(rate);
                    if (placeCall) {
                        mPendingDestination = destination;
                        mPendingCallerId = callerId;
                        if (!checkCall(rate)) {
                            mSendPrankButton.setEnabled(true);
                        }
                    }
                } else if (placeCall) {
                    mSendPrankButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<CallRate> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
                if (placeCall) {
                    mSendPrankButton.setEnabled(true);
                    SharedDialogs.networkConnectionError(PrankDetailsActivity.this);
                }
            }
        });
    }

    private void showCallCost(CallRate rate) {
        if (!rate.isAvailable()) {
            mCallCostTextView.setText(getResources().getString(R.string.label_call_not_available));
        } else if (settings.getCallTokens() < rate.getTokenCost() && settings.getFreeCalls() > 0) {
            mCallCostTextView.setText(getResources().getString(R.string.label_call_cost_free, settings.getFreeCalls()));
        } else {
            mCallCostTextView.setText(getResources().getString(R.string.label_call_cost_tokens, rate.getTokenCost(), settings.getCallTokens()));
        }
        mCallCostTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The checks that need the price. A call the tokens don't cover uses a free call, which keeps
     * to the home country, the calling hours and the "pranked by" message, and can't be customized.
     * Returns false when the call stops here.
     */
    private boolean checkCall(CallRate rate) {
        if (!rate.isAvailable()) {
            SharedDialogs.unsupportedCountryDialog(new Locale("", rate.getIso3166() != null ? rate.getIso3166() : "").getDisplayCountry(), this);
            return false;
        }

        if (settings.getCallTokens() < rate.getTokenCost()) {
            if (settings.getFreeCalls() <= 0) {
                showNoCallsLeftDialog();
                return false;
            }
            if (rate.getIso3166() != null && !settings.getServerCountry().isEmpty() && !rate.getIso3166().equals(settings.getServerCountry())) {
                SharedDialogs.internationalDialog(this);
                return false;
            }
            if (!checkCallingHours(rate)) {
                return false;
            }
            if (mRemovePrankedByCheckBox.isChecked()) {
                mRemovePrankedByCheckBox.setChecked(false);
                SharedDialogs.removePrankByAudioDialog(this);
                return false;
            }
            if (mCustomizeSet) {
                SharedDialogs.noTokensDialog(this);
                return false;
            }
        }

        // Recording a call to a state where both parties must agree gets a warning first
        if (mRecordCheckBox.isChecked() && rate.isTwoPartyState() && !settings.getTwoPartyIgnoreFlag()) {
            showTwoPartyDialog();
            return false;
        }

        requestStreaming();
        return true;
    }

    /**
     * Free calls go out only from the country's start time on (and before its end time, when that
     * is later), in the local time of the number called.
     */
    private boolean checkCallingHours(CallRate rate) {
        try {
            DateTimeZone zone = rate.getTimezone() != null ? DateTimeZone.forID(rate.getTimezone()) : DateTimeZone.getDefault();
            LocalTime now = LocalTime.now(zone);
            LocalTime tooEarly = LocalTime.parse(settings.getTooEarlyTime());
            LocalTime tooLate = LocalTime.parse(settings.getTooLateTime());
            if (now.isBefore(tooEarly)) {
                SharedDialogs.tooEarlyDialog(this);
                return false;
            }
            if (tooLate.isAfter(tooEarly) && !now.isBefore(tooLate)) {
                SharedDialogs.tooLateDialog(this);
                return false;
            }
        } catch (IllegalArgumentException e) {
            // No readable hours or zone: there are no hours to keep
            Log.d(TAG, "No calling hours: " + e.getMessage());
        }
        return true;
    }

    private void showNoCallsLeftDialog() {
        // A visitor who used up the free calls is asked to sign up or buy
        if (!settings.isUserLoggedIn() || settings.isUserAnonymous()) {
            SharedDialogs.anonymousThrottleReachedDialog(this);
        } else {
            SharedDialogs.noTokensDialog(this);
        }
    }

    private void showTwoPartyDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.title_two_party_state))
                .setMessage(getResources().getString(R.string.desc_two_party_state))
                .setPositiveButton(getResources().getString(R.string.button_call_anyway), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mSendPrankButton.setEnabled(false);
                        requestStreaming();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.button_dont_ask_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        settings.setTwoPartyIgnoreFlag(true);
                        mSendPrankButton.setEnabled(false);
                        requestStreaming();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), null)
                .show();
    }

    /**
     * Listening in over SIP needs its permissions; the user is asked once, and the call goes out
     * either way.
     */
    private void requestStreaming() {
        if (Constants.useSIP() && !Utilities.hasSipPermissions(this) && settings.getSipPermissionDisplay()) {
            SipPermissionDialogFragment.newInstance().show(getSupportFragmentManager(), "SIP_PERMISSION");
        } else {
            performCall();
        }
    }

    @Override
    public void onSipPermissionDialogPositiveClick(DialogFragment dialog) {
        PrankDetailsActivityPermissionsDispatcher.requestSipPermissionWithCheck(this);
    }

    @Override
    public void onSipPermissionDialogNegativeClick(DialogFragment dialog) {
        settings.setSipPermissionDisplay(false);
        performCall();
    }

    @NeedsPermission({Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO})
    void requestSipPermission() {
        performCall();
    }

    @OnPermissionDenied({Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO})
    void showDeniedForSip() {
        settings.setSipPermissionDisplay(false);
        Toast.makeText(this, getResources().getString(R.string.toast_sip_denied), Toast.LENGTH_LONG).show();
        performCall();
    }

    private void performCall() {
        if (mPendingDestination == null) {
            mSendPrankButton.setEnabled(true);
            return;
        }
        mSendPrankButton.setEnabled(false);

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<CallsRequest> call = requestInterface.performCall(mPrankObj.getId(), mPendingDestination, mPendingCallerId,
                mRecordCheckBox.isChecked() ? 1 : 0, mRemovePrankedByCheckBox.isChecked() ? 0 : 1,
                getCharacterId(), getTimelineParams());
        call.enqueue(new Callback<CallsRequest>() {
            @Override
            public void onResponse(Call<CallsRequest> call, Response<CallsRequest> response) {
                mSendPrankButton.setEnabled(true);
                if (!response.isSuccessful()) {
                    try {
                        ErrorUtils.handleError(PrankDetailsActivity.this, response.code(), response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (response.body() != null) {
                    CallsRequest callObj = response.body();

                    // A visitor's first call makes an anonymous account; its token signs the
                    // calls that follow
                    if (!settings.isUserLoggedIn() && callObj.getJwt() != null && !callObj.getJwt().isEmpty()) {
                        settings.setJwtToken(callObj.getJwt());
                        settings.setUserAnonymous(true);
                        if (callObj.getUser() != null && callObj.getUser().getId() != null) {
                            settings.setUserId(callObj.getUser().getId());
                        }
                    }

                    settings.setEnteredDestinationNumber(mDestinationEditText.getText().toString());
                    settings.setEnteredCalleridNumber(mCallerIdEditText.getText().toString());
                    settings.setCallsSent(settings.getCallsSent() + 1);
                    mPendingDestination = null;
                    mPendingCallerId = null;

                    Intent intent = new Intent(PrankDetailsActivity.this, CallActivity.class);
                    intent.putExtra("CALL_OBJ", callObj);
                    intent.putExtra("PRANK_OBJ", mPrankObj);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<CallsRequest> call, Throwable t) {
                mSendPrankButton.setEnabled(true);
                Log.d("Error", String.valueOf(t.getMessage()));
                SharedDialogs.networkConnectionError(PrankDetailsActivity.this);
            }
        });
    }

    /**
     * The character whose phrases are customized; null when the prank names none.
     */
    private Integer getCharacterId() {
        if (mPrankObj == null || mPrankObj.getCharacters() == null || mPrankObj.getCharacters().getData() == null
                || mPrankObj.getCharacters().getData().isEmpty()) {
            return null;
        }
        return mPrankObj.getCharacters().getData().get(0).getId();
    }

    /**
     * The customization as the server reads it: timeline[phrase id] = option id.
     */
    private HashMap<String, Integer> getTimelineParams() {
        HashMap<String, Integer> params = new HashMap<>();
        if (mCustomizeSet) {
            for (Map.Entry<Integer, Integer> entry : mTimeline.entrySet()) {
                params.put("timeline[" + entry.getKey() + "]", entry.getValue());
            }
        }
        return params;
    }

    /**
     * A typed number in E.164: one that starts with "+" with its own country code, any other in the
     * server country's numbering; null when it is not valid.
     */
    private String toE164(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse((text.trim().startsWith("+") ? "+" : "+" + settings.getServerCountryCode()) + digits, "");
            if (phoneUtil.isValidNumber(number)) {
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException e) {
            Log.d(TAG, "Not a phone number: " + e.getMessage());
        }
        return null;
    }

    /**
     * A stored or picked number without the server country's code, as the number fields take it.
     */
    private String toNationalNumber(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = phoneUtil.parse(number, phoneUtil.getRegionCodeForCountryCode(settings.getServerCountryCode()));
            if (parsed.getCountryCode() == settings.getServerCountryCode()) {
                return phoneUtil.getNationalSignificantNumber(parsed);
            }
        } catch (NumberParseException e) {
            Log.d(TAG, "Not a phone number: " + e.getMessage());
        }
        return number;
    }

    private void showVoteCounts(int addUp, int addDown) {
        if (mPrankObj.getTotal() == null || mPrankObj.getTotal().getVotes() == null) {
            return;
        }
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        Integer up = mPrankObj.getTotal().getVotes().getAllUp();
        Integer down = mPrankObj.getTotal().getVotes().getAllDown();
        mVoteUpButton.setText(format.format((up != null ? up : 0) + addUp));
        mVoteDownButton.setText(format.format((down != null ? down : 0) + addDown));
    }

    private void performVote(final boolean up) {
        // Voting needs an account; the login dialog is offered instead
        if (!settings.isUserLoggedIn()) {
            SharedDialogs.loginDialog(this);
            return;
        }
        Styles.toggleVoteButtons(this, mVoteUpButton, mVoteDownButton, up ? 1 : -1);

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = up ? requestInterface.performPrankUpVote(mPrankObj.getUriName()) : requestInterface.performPrankDownVote(mPrankObj.getUriName());
        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (response.isSuccessful()) {
                    int voted = mPrankObj.getVoted() != null ? mPrankObj.getVoted() : 0;
                    showVoteCounts((up ? 1 : 0) - (voted == 1 ? 1 : 0), (up ? 0 : 1) - (voted == -1 ? 1 : 0));
                }
                Log.v("VOTING", (up ? "UPVOTE" : "DOWNVOTE") + " WAS PERFORMED " + String.valueOf(response.code()));
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The preview plays from the start on each touch and stops on the next.
     */
    private void handleOnPlaybackTouch() {
        if (audioService == null) {
            return;
        }
        if (!isAudioPlaying) {
            audioService.playAudio(mPrankObj.getAudio() != null ? mPrankObj.getAudio() : "");
            mToggleAudioButton.setVisibility(View.INVISIBLE);
            mAudioProgressBar.setVisibility(View.VISIBLE);
            Tapjoy.trackEvent("playback_prank");
            isAudioPlaying = true;
        } else {
            audioService.stopAudio();
            resetPlayback();
        }
    }

    private void resetPlayback() {
        isAudioPlaying = false;
        mAudioProgressBar.setVisibility(View.GONE);
        mToggleAudioButton.setVisibility(View.VISIBLE);
        mToggleAudioButton.setImageResource(R.drawable.ic_play_circle_outline);
    }

    @Override
    public void onPlay(int duration) {
        mAudioProgressBar.setVisibility(View.GONE);
        mToggleAudioButton.setVisibility(View.VISIBLE);
        mToggleAudioButton.setImageResource(R.drawable.ic_pause);
    }

    @Override
    public void onChanged(int position) {
    }

    @Override
    public void onCompletion() {
        resetPlayback();
    }

    @Override
    public void onError(int what, int extra) {
        resetPlayback();
        Log.e("MediaPlayback", "Failed to stream audio - what: " + String.valueOf(what) + " - extra: " + String.valueOf(extra));
        Toast.makeText(this, getResources().getString(R.string.toast_media_playback_error), Toast.LENGTH_SHORT).show();
    }
}
