package com.TeldeRia.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Dialogs.PremiumPrankDialog;
import com.TeldeRia.Activities.Dialogs.SendPrankDialog;
import com.TeldeRia.Activities.Widgets.BaseInputLayout;
import com.TeldeRia.Activities.Widgets.PrankdialAreacodeInputLayout;
import com.TeldeRia.Activities.Widgets.PrankdialCallerInputLayout;
import com.TeldeRia.Activities.Widgets.PrankdialPhoneInputLayout;
import com.TeldeRia.Activities.Widgets.ProgressImageView;
import com.TeldeRia.Advertisements.AdvertisementManager;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.TeldeRiaUtil.Activities.Contacts.TelderiaContactPickerNativeWrapper;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.TeldeRia.entities.PrankCall;
import com.TeldeRia.services.CallService;
import com.TeldeRia.services.SipService;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColonyVideoAd;

import org.jetbrains.annotations.NotNull;

/**
 * The prank call form: the prank, the number to call, the caller ID (any number for token users,
 * a US area code for the others), recording, and the send button. A sent call is followed by
 * CallService and shown in SendPrankDialog.
 *
 * Extras: "shortname" preselects a prank, "prankCall" reopens a call that was being followed,
 * EXTRA_SHOW_LOGIN opens the login and "from_splash" marks the app start, which may show a start
 * advertisement.
 */
public class CreatePrank extends BaseActivityWithSidePanel {

    public static String EXTRA_SHOW_LOGIN = "show_login";

    private static final int REQUEST_SELECT_PRANK = 99;
    private static final int REQUEST_CONTACT_PHONE = 100;
    private static final int REQUEST_CONTACT_CALLER = 101;

    private static final String START_AD_SPACE = "Start Ad";

    PranksDB mPranksDB;

    FrameLayout adLayout;
    FrameLayout prankPager;
    ProgressImageView prankImage;
    ImageView prankImageNew, prankPreview, prankMoreArrow;
    TextView prankText, rating1Text, rating2Text;
    View rating1Color, rating2Color;

    PrankdialPhoneInputLayout phoneInput;
    PrankdialCallerInputLayout callerInput;
    PrankdialAreacodeInputLayout areacodeInput;
    CheckBox recordToggle, prankedToggle;
    LinearLayout prankedLayout;
    Button sendButton;

    SendPrankDialog sendPrankDialog;

    /**
     * The chosen prank; shortname is null while none is chosen.
     */
    String prankShortname, prankTitle, prankMp3;
    int prankPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPranksDB = PranksDB.getInstance();
        setContentView(R.layout.create_prank);

        adLayout = (FrameLayout) findViewById(R.id.ad_layout);
        prankPager = (FrameLayout) findViewById(R.id.createprank_prankpager);
        LayoutInflater.from(context).inflate(R.layout.create_prank_prankpager_item, prankPager, true);
        prankImage = (ProgressImageView) findViewById(R.id.createprank_prankPagerItem_image);
        prankImageNew = (ImageView) findViewById(R.id.createprank_prankPagerItem_image_new);
        prankPreview = (ImageView) findViewById(R.id.createprank_prankPagerItem_previewButton);
        prankMoreArrow = (ImageView) findViewById(R.id.createprank_prankPagerItem_moreArrow);
        prankText = (TextView) findViewById(R.id.createprank_prankPagerItem_text);
        rating1Color = findViewById(R.id.createprank_prankPagerItem_rating1_color);
        rating1Text = (TextView) findViewById(R.id.createprank_prankPagerItem_rating1_text);
        rating2Color = findViewById(R.id.createprank_prankPagerItem_rating2_color);
        rating2Text = (TextView) findViewById(R.id.createprank_prankPagerItem_rating2_text);

        phoneInput = (PrankdialPhoneInputLayout) findViewById(R.id.createprank_phoneInputLayout);
        callerInput = (PrankdialCallerInputLayout) findViewById(R.id.createprank_callerInputLayout);
        areacodeInput = (PrankdialAreacodeInputLayout) findViewById(R.id.createprank_areacodeInputLayout);
        recordToggle = (CheckBox) findViewById(R.id.createprank_recordToggle);
        prankedLayout = (LinearLayout) findViewById(R.id.you_ve_been_pranked_layout);
        prankedToggle = (CheckBox) findViewById(R.id.createprank_pranked_toggle);
        sendButton = (Button) findViewById(R.id.createprank_sendButton);

        View.OnClickListener selectPrank = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, SelectPrankList.class), REQUEST_SELECT_PRANK);
            }
        };
        prankPager.setOnClickListener(selectPrank);
        prankMoreArrow.setOnClickListener(selectPrank);

        prankPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prankMp3 == null) return;
                Intent intent = new Intent(context, PlayUrlPopupActivitySimple.class);
                intent.putExtra("url", prankMp3);
                intent.putExtra("title", prankTitle);
                startActivity(intent);
            }
        });

        phoneInput.getContactsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, TelderiaContactPickerNativeWrapper.class), REQUEST_CONTACT_PHONE);
            }
        });
        callerInput.getContactsButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, TelderiaContactPickerNativeWrapper.class), REQUEST_CONTACT_CALLER);
            }
        });

        // A US victim's area code becomes the area code of the caller ID, and the phone input
        // tells so when its dialpad closes.
        phoneInput.setOnPhoneNumberChangedListener(new BaseInputLayout.PhoneNumberChangedListener() {
            @Override
            public void onNumberChanged(String number) {
                if (number.length() == 3 && phoneInput.getCountryCode() == 1
                        && areacodeInput.getVisibility() == View.VISIBLE
                        && areacodeInput.setAreaCodeIfExisits(number)) {
                    phoneInput.autosetAreaSinceExpansion = true;
                }
            }
        });

        prankedToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.app.setAddYouveBeenPranked(prefs.user.getPersonId(), isChecked);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPrank();
            }
        });

        // Reaching this screen means the tutorial was seen or skipped.
        prefs.app.setShowTurotial(false);

        showRandomPrank();

        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra("from_splash", false)) {
                showStartAdvertisement();
            }
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String shortname = intent.getStringExtra("shortname");
        if (shortname != null) {
            showPrankByShortname(shortname);
        }

        if (intent.getSerializableExtra("prankCall") instanceof PrankCall) {
            resumeCall((PrankCall) intent.getSerializableExtra("prankCall"));
        }

        if (intent.getBooleanExtra(EXTRA_SHOW_LOGIN, false) && !prefs.user.isLoggedIn()) {
            startActivity(new Intent(context, LoginMulti.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a ViewPrank that the dialog parked while the app was in the background.
        if (sendPrankDialog != null) {
            sendPrankDialog.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (sendPrankDialog != null && sendPrankDialog.isShowing()) {
            sendPrankDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Token users pick any caller number and country and may drop the closing "You've been
     * pranked"; the others pick a US area code.
     */
    @Override
    public void loginStateChanged(boolean isLoggedIn) {
        super.loginStateChanged(isLoggedIn);

        boolean tokenUser = prefs.user.isTokenUser();
        phoneInput.updateCountrySpinner();
        callerInput.updateCountrySpinner();
        callerInput.setVisibility(tokenUser ? View.VISIBLE : View.GONE);
        areacodeInput.setVisibility(tokenUser ? View.GONE : View.VISIBLE);
        prankedLayout.setVisibility(tokenUser ? View.VISIBLE : View.GONE);
        // Only a token user's choice is stored; the login stores its default.
        if (tokenUser) {
            prankedToggle.setChecked(prefs.app.getAddYouveBeenPranked(prefs.user.getPersonId()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        // Back first closes an open dialpad.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (phoneInput.isExpanded()) {
                phoneInput.close();
                return true;
            }
            if (callerInput.isExpanded()) {
                callerInput.close();
                return true;
            }
            if (areacodeInput.isExpanded()) {
                areacodeInput.close();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;

        switch (requestCode) {
            case REQUEST_SELECT_PRANK:
                Cursor c = mPranksDB.getPrankByID(data.getIntExtra(PranksDB.Tables.Pranks.PRANK_ID, -1));
                if (c.moveToFirst()) {
                    showPrank(c);
                }
                c.close();
                break;
            case REQUEST_CONTACT_PHONE:
                if (data.getStringExtra("number") != null) {
                    phoneInput.setNumber(data.getStringExtra("number"));
                }
                break;
            case REQUEST_CONTACT_CALLER:
                if (data.getStringExtra("number") != null) {
                    callerInput.setNumber(data.getStringExtra("number"));
                }
                break;
        }
    }

    private void showRandomPrank() {
        if (mPranksDB.getEntryCount() == 0) return;
        Cursor c = mPranksDB.getPrankByID(mPranksDB.getRandomPrankID());
        if (c.moveToFirst()) {
            showPrank(c);
        }
        c.close();
    }

    private void showPrankByShortname(String shortname) {
        Cursor c = mPranksDB.getPranks();
        int shortnameColumn = c.getColumnIndex(PranksDB.Tables.Pranks.SHORTNAME);
        while (c.moveToNext()) {
            if (shortname.equals(c.getString(shortnameColumn))) {
                showPrank(c);
                break;
            }
        }
        c.close();
    }

    /**
     * Shows the prank of the cursor's current row; the cursor stays open.
     */
    private void showPrank(Cursor c) {
        int prankId = c.getInt(c.getColumnIndex(PranksDB.Tables.Pranks.PRANK_ID));
        prankShortname = c.getString(c.getColumnIndex(PranksDB.Tables.Pranks.SHORTNAME));
        prankTitle = c.getString(c.getColumnIndex(PranksDB.Tables.Pranks.TITLE));
        prankMp3 = c.getString(c.getColumnIndex(PranksDB.Tables.Pranks.MP3));
        prankPremium = c.getInt(c.getColumnIndex(PranksDB.Tables.Pranks.PREMIUM));
        int percent = (int) c.getFloat(c.getColumnIndex(PranksDB.Tables.Pranks.RATING));

        prankImage.displayImage(c.getString(c.getColumnIndex(PranksDB.Tables.Pranks.IMAGE)), PrankdialApplication.getImageLoader());
        prankImageNew.setVisibility(prankId == mPranksDB.getNewestPrankID() ? View.VISIBLE : View.GONE);
        prankText.setText(prankPremium == 0 ? Html.fromHtml(prankTitle)
                : Character.toString((char) 0x2605) + " " + Html.fromHtml(prankTitle));

        // The same bars as the prank list: thumbs up in the first, thumbs down in the second.
        ((LinearLayout.LayoutParams) rating1Color.getLayoutParams()).weight = percent / 2;
        ((LinearLayout.LayoutParams) rating1Text.getLayoutParams()).weight = 100 - percent / 2;
        ((LinearLayout.LayoutParams) rating2Color.getLayoutParams()).weight = 50 - percent / 2;
        ((LinearLayout.LayoutParams) rating2Text.getLayoutParams()).weight = percent / 2 + 50;
        rating1Text.setText(percent + "%");
        rating2Text.setText((100 - percent) + "%");
        rating1Color.requestLayout();
    }

    private void sendPrank() {
        if (prankShortname == null) {
            Toast.makeText(context, R.string.createprank_noprank, Toast.LENGTH_SHORT).show();
            return;
        }

        final String phone = phoneInput.getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            showSendError(getString(R.string.createprank_senderror_phone));
            return;
        }

        final boolean tokenUser = prefs.user.isTokenUser();
        final String phoneCountry = String.valueOf(phoneInput.getCountryCode());
        // An empty caller ID calls anonymously.
        final String callerId = tokenUser ? callerInput.getPhoneNumber() : areacodeInput.getPhoneNumber();
        final String callerCountry = tokenUser ? String.valueOf(callerInput.getCountryCode()) : areacodeInput.getCountry();
        if (callerId.equals(phone) && callerCountry.equals(phoneCountry)) {
            showSendError(getString(R.string.createprank_senderror_pcmatch));
            return;
        }

        // The same premium check as the prank list.
        if (prankPremium == 1 && (prefs.user.getTokenCount() < 1 && prefs.user.getTokenType().equals(TokenObject.TokenType.premium.name())
                || prefs.user.getTokenType().equals(TokenObject.TokenType.free.name()))) {
            new PremiumPrankDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, 0, R.drawable.premium_icon,
                    getString(R.string.agtda_premium_top), getString(R.string.agtda_premium_btm), null).show();
            return;
        }

        // A call costs the country's price, and at least one token.
        if (prefs.user.getTokenCount() < Math.max(1, phoneInput.getCost())) {
            launchGetTokensDialog(getString(R.string.createprank_senderror_tokens), getString(R.string.agtda_get_tokens_btm), R.drawable.coins).show();
            return;
        }

        final boolean record = recordToggle.isChecked();
        // Only token users can drop the closing "You've been pranked".
        final boolean prankEndAudio = !tokenUser || prefs.app.getAddYouveBeenPranked(prefs.user.getPersonId());
        final String shortname = prankShortname;

        new AsyncTask<Void, Void, SendPrankObject>() {
            @Override
            protected void onPreExecute() {
                progress.show();
            }

            @Override
            protected SendPrankObject doInBackground(Void... params) {
                return mPrankdialAPI.sendPrank(shortname, phoneCountry, phone, callerCountry, callerId, false, "", "",
                        record, prefs.user.isLoggedIn(), prefs.user.getApiKey(), device_id, prankEndAudio);
            }

            @Override
            protected void onPostExecute(SendPrankObject result) {
                progress.dismiss();
                if (result == null) {
                    genericErrorToast.show();
                    return;
                }
                if (result.getError() != null) {
                    showSendError(TextUtils.isEmpty(result.getError().getMessage())
                            ? getString(R.string.base_generic_error) : result.getError().getMessage());
                    return;
                }
                // The first status change is compared with the state the call started in.
                if (result.getState() == null) {
                    result.setState(new SendPrankObject.StateObject(SendPrankObject.StateObject.CODE_CALL_STARTED));
                }
                PrankCall call = new PrankCall(record);
                call.setSendPrankObject(result);
                showSendPrankDialog(call);
                // Users the server's SIP setting admits listen to the call live.
                if (SipService.sipPossible(context)) {
                    startService(SipService.createPrankIntent(context, call));
                }
                loadUpdateTokens();
            }
        }.execute();
    }

    /**
     * A call still running gets its status dialog back; a finished recorded call opens its
     * recording.
     */
    private void resumeCall(PrankCall call) {
        if (call.getSendPrankObject() == null) return;
        SendPrankObject.StateObject state = call.getSendPrankObject().getState();
        int code = state == null ? SendPrankObject.StateObject.CODE_CALL_STARTED : state.getCode();
        if (code >= SendPrankObject.StateObject.CODE_CALL_STARTED && code <= SendPrankObject.StateObject.CODE_CALL_IN_PROGRESS) {
            showSendPrankDialog(call);
        } else if (code == SendPrankObject.StateObject.CODE_FINISH_SUCCESSFUL && call.isRecord()) {
            Intent intent = new Intent(context, ViewPrank.class);
            intent.putExtra("prankcall", call);
            startActivity(intent);
        }
    }

    private void showSendPrankDialog(PrankCall call) {
        if (sendPrankDialog != null && sendPrankDialog.isShowing()) {
            sendPrankDialog.dismiss();
        }
        sendPrankDialog = new SendPrankDialog(context, call, prefs, mPrankdialAPI);
        sendPrankDialog.show();
        CallService.addCallToMap(context, call);
    }

    private void showSendError(String message) {
        if (isFinishing()) return;
        new AlertDialog.Builder(context)
                .setTitle(R.string.createprank_send)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * At the app start, users without tokens may get a full-screen ad, as often and from the
     * provider the advertisement settings say.
     */
    private void showStartAdvertisement() {
        if (prefs.user.isTokenUser() || !AdvertisementManager.shouldShowStartAdvertisement(prefs)) return;

        switch (AdvertisementManager.getStartAdvertisement(prefs)) {
            case AdvertisementManager.ADCOLONY_TFC:
                AdColonyVideoAd videoAd = new AdColonyVideoAd();
                if (videoAd.isReady()) {
                    videoAd.show();
                }
                break;
            case AdvertisementManager.FLURRY_TFC:
                FlurryAds.setAdListener(new FlurryAdListener() {
                    @Override
                    public void spaceDidReceiveAd(String s) {
                        FlurryAds.displayAd(context, s, adLayout);
                    }

                    @Override
                    public void spaceDidFailToReceiveAd(String s) {
                        log("start ad not received " + s);
                    }

                    @Override
                    public boolean shouldDisplayAd(String s, FlurryAdType flurryAdType) {
                        return true;
                    }

                    @Override
                    public void onVideoCompleted(String s) {
                    }

                    @Override
                    public void onRendered(String s) {
                    }

                    @Override
                    public void onRenderFailed(String s) {
                        log("start ad not rendered " + s);
                    }

                    @Override
                    public void onApplicationExit(String s) {
                    }

                    @Override
                    public void onAdOpened(String s) {
                    }

                    @Override
                    public void onAdClosed(String s) {
                    }

                    @Override
                    public void onAdClicked(String s) {
                    }
                });
                FlurryAds.fetchAd(context, START_AD_SPACE, adLayout, FlurryAdSize.FULLSCREEN);
                break;
        }
    }
}
