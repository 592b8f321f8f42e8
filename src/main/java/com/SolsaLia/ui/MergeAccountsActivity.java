/*
 * Lets a signed-in user attach another email address, phone number, Facebook account or token to
 * their profile. onCreate starts the crash-reporting, Account Kit and Facebook SDKs, then disables
 * the buttons for identities that ApplicationSettings already holds. Email and phone go through
 * AccountKitActivity and come back in onActivityResult, while Facebook and the token dialog
 * produce their credential directly. Every route ends in performLogin with a method name
 * ("facebook", "token" or "accountkit") and a credential. On success, performLogin copies the
 * returned User into settings, registers the user id with the analytics SDKs and closes the
 * screen.
 */
package com.SolsaLia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.models.User;
import com.SolsaLia.network.ErrorUtils;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.appsee.Appsee;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.tapjoy.Tapjoy;

import io.fabric.sdk.android.Fabric;

import retrofit2.Call;
import retrofit2.Response;

/**
 * MergeAccounts activity allows user to add another email, phone or fb to his profile
 */
public class MergeAccountsActivity extends AppCompatActivity {

    private Button mTokenButton;
    /**
     * Token dialog kept as a field so performLogin can close it when the response arrives; it
     * stays null until onLoginToken runs, which is why every use checks for null.
     */
    private AlertDialog mTokenLoginDialog;
    /**
     * mTokenInputLayout is only assigned when the dialog's verify button is pressed, and
     * performLogin writes the invalid-token error into it on a 401.
     */
    private TextInputLayout mTokenInputLayout, mUsernameInputLayout;
    private TextInputEditText mTokenEditText;
    private String mTempTokenId = "";
    /**
     * Kept so the Retrofit callback can hand an Activity to ErrorUtils, since inside the anonymous
     * callback "this" is the callback object.
     */
    private Activity mActivity;

    /**
     * Replaced on every performLogin call and dismissed by whichever Retrofit callback fires.
     */
    private ProgressDialog progress;
    private ApplicationSettings settings;
    /**
     * Only receives the Facebook login result because onActivityResult forwards every result to
     * it.
     */
    private CallbackManager callbackManager;

    /**
     * Initialize the activity(fabric logging, facebook sdk)
     * set the job for every button
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merge_accounts);
        mActivity = this;

        settings = new ApplicationSettings(MergeAccountsActivity.this);
        settings.setDesiredMainTab(4);

        // The SDKs are started before the buttons are wired, because the Facebook button registers
        // its callback with callbackManager further down.
        Fabric.with(this, new Crashlytics());
        AccountKit.initialize(this);
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        AppEventsLogger.activateApp(this);

        Button emailButton = (Button) findViewById(R.id.loginEmailButton);
        // An identity already stored cannot be added again, so its button is disabled and grayed
        // out.
        if (!settings.getEmail().isEmpty()) {
            emailButton.setEnabled(false);
            emailButton.setBackgroundResource(R.drawable.button_gray);
        }
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginEmail();
            }
        });

        Button phoneButton = (Button) findViewById(R.id.loginPhoneButton);
        if (!settings.getPhoneNumber().isEmpty()) {
            phoneButton.setEnabled(false);
            phoneButton.setBackgroundResource(R.drawable.button_gray);
        }
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginPhone();
            }
        });

        mTokenButton = (Button) findViewById(R.id.loginTokenButton);
        mTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginToken();
            }
        });

        final LoginButton facebookButton = (LoginButton) findViewById(R.id.loginFacebookButton);
        Log.d("MergeAccount","Facebook id from API: " + settings.getFacebookId());
        // An id of "0" counts as having no Facebook account, just like an empty id; unlike the
        // other buttons, this one keeps its background.
        if (!settings.getFacebookId().isEmpty() && !settings.getFacebookId().equals("0")){
            facebookButton.setEnabled(false);
        }
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("FACEBOOK", "Facebook login success");
                // The Facebook access token string is the credential sent with method "facebook".
                performLogin("facebook", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                // A cancel or an error is only logged, and no request is sent.
                Log.e("FACEBOOK", "Facebook login was cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("FACEBOOK", String.valueOf(exception.getMessage()));
            }
        });


        Log.e("FACEBOOK", "Facebook check login" + AccessToken.getCurrentAccessToken());
    }

    /**
     * initialize accountkit SDK for one specific login type(email, phone)
     */

    private void onLoginEmail () {
        if (!AccountKit.isInitialized()) {
            AccountKit.initialize(this);
        }
        // ResponseType.CODE makes Account Kit return an authorization code, which onActivityResult
        // passes to performLogin as "accountkit".
        final Intent intent = new Intent(MergeAccountsActivity.this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.EMAIL,
                        AccountKitActivity.ResponseType.CODE);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        // The request code is shared with LoginActivity, and onActivityResult matches on it for
        // both the email and the phone flow.
        startActivityForResult(intent, LoginActivity.APP_REQUEST_CODE);
    }

    /**
     * Same flow as onLoginEmail but with LoginType.PHONE; both results arrive under the same
     * request code and are handled alike.
     */
    private void onLoginPhone () {
        if (!AccountKit.isInitialized()) {
            AccountKit.initialize(this);
        }
        final Intent intent = new Intent(MergeAccountsActivity.this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.CODE);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, LoginActivity.APP_REQUEST_CODE);
    }

    /**
     * Shows the Account Kit error text as a short toast and sends no request.
     */
    private void onFailedAccountKitLogin(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void onLoginToken () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_token, null);
        builder.setView(dialogView);
        builder.setTitle(getResources().getText(R.string.dialog_title_token_login))
                .setMessage(getResources().getText(R.string.dialog_label_token_desc))
                .setPositiveButton(getResources().getText(R.string.button_verify), null)
                .setNegativeButton(getResources().getText(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            // Empty listener: the dialog closes itself when Cancel is pressed.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

        // The positive button was given a null listener above, because getButton only returns the
        // button after show(), so the real listener can only be attached below.
        mTokenLoginDialog = builder.create();
        mTokenLoginDialog.show();
        // Own click listener keeps the dialog open while the token is checked
        mTokenLoginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are looked up on each press and stored in fields so performLogin's 401
                // branch can mark the field as invalid.
                mTokenInputLayout = (TextInputLayout) dialogView.findViewById(R.id.tokenTextInputLayout);
                mTokenEditText = (TextInputEditText) dialogView.findViewById(R.id.tokenEditText);

                mTempTokenId = mTokenEditText.getText().toString();
                // A blank token shows a required-field error and sends no request, and the dialog
                // stays open.
                if (mTempTokenId.isEmpty()) {
                    mTokenInputLayout.setError(getResources().getString(R.string.error_required_field));
                } else {
                    performLogin("token", mTokenEditText.getText().toString());
                }
            }
        });
    }

    /**
     * method is "facebook", "token" or "accountkit", and token is the matching credential; a new
     * spinner is shown for each call.
     */
    private void performLogin (final String method, final String token) {
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.progress_logging_in));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // The service carries the stored JWT token, so the request is made as the account
        // currently signed in.
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        // Device details from settings go with the credential; the app version is converted to a
        // string and the platform is fixed as "android".
        Call<User> call = requestInterface.getLogin(method, token, settings.getDeviceName(),
                settings.getDeviceId(), String.valueOf(settings.getAppVersion()),
                "android", settings.getPlatformVersion(), settings.getAdvertisingId(),
                settings.getDeviceLanguage());
        // Asynchronous call; on Android, Retrofit delivers these callbacks on the main thread, so
        // they can touch views.
        call.enqueue(new retrofit2.Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progress.dismiss();

                if (response.isSuccessful()) {
                    // The token dialog exists only on the token route; for Facebook or Account Kit
                    // it is null or already closed.
                    if (mTokenLoginDialog != null && mTokenLoginDialog.isShowing())
                        mTokenLoginDialog.dismiss();

                    User jsonResponse = response.body();

                    // Overwrites the stored email, phone and Facebook id with the server's values,
                    // so the next onCreate disables the matching buttons.
                    settings.setEmail(jsonResponse.getEmail());
                    settings.setPhoneNumber(jsonResponse.getPhoneNumber());
                    settings.setFacebookId(jsonResponse.getFacebookUserId());
                    settings.setUsername(jsonResponse.getUsername());
                    settings.setCallTokens(jsonResponse.getTokens());
                    settings.setFreeCalls(jsonResponse.getFreeCalls().getAvailable());
                    settings.setUserAnonymous(false);
                    // The profile link is only replaced when the response has links with a partial
                    // value; otherwise the old link is kept.
                    if (jsonResponse.getLinks() != null && jsonResponse.getLinks().getPartial() != null) {
                        settings.setProfileLink(jsonResponse.getLinks().getPartial());
                    }
                    settings.setProfileAvatar(jsonResponse.getAvatar());
                    settings.setVideoRewardCurrentCount(jsonResponse.getRewards().getVideo().getCount());
                    settings.setVideoRewardRequiredCount(jsonResponse.getRewards().getVideo().getRewardAt());
                    settings.setServerCountryCode(jsonResponse.getCountry().getCountryCallingCode());
                    settings.setServerCountry(jsonResponse.getCountry().getIso3166());

                    // Tapjoy gets the response id here, and logCrashlyticsUser sets it again from
                    // settings.getUserId when the user is logged in.
                    Tapjoy.setUserID(String.valueOf(jsonResponse.getId()));
                    logCrashlyticsUser(settings);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_accounts_merged),
                            Toast.LENGTH_LONG).show();

                    finish();
                }
                else {
                    try {

                        // A 401 on the token route keeps the dialog open with an invalid-token
                        // error so the user can retry; mTokenEditText is set, because "token" is
                        // only sent from that dialog.
                        if (response.code() == 401 && method.equals("token")) {
                            mTempTokenId = mTokenEditText.getText().toString();
                            mTokenInputLayout.setError(getResources().getString(R.string.error_token_invalid));
                        } else {
                            if (mTokenLoginDialog != null && mTokenLoginDialog.isShowing())
                                mTokenLoginDialog.dismiss();

                            // Every other failure closes the dialog and passes the HTTP code and
                            // the error body text to ErrorUtils; reading the body can throw, which
                            // the catch below absorbs.
                            ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // On a network failure the spinner closes and the message is logged; any open
                // token dialog stays up.
                progress.dismiss();

                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the Facebook callback manager first; Account Kit results are
        // then recognised by request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LoginActivity.APP_REQUEST_CODE) { // confirm that this response matches your request
            // With no result intent, a generic error dialog is shown.
            if (data == null) {
                SharedDialogs.genericError(this, "Accountkit verification not available");
            } else {
                AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");

                // An Account Kit error becomes a toast; a cancelled login or a missing code does
                // nothing.
                if (loginResult.getError() != null) {
                    String toastMessage = loginResult.getError().getErrorType().getMessage();
                    onFailedAccountKitLogin(toastMessage);
                } else if (!loginResult.wasCancelled() && loginResult.getAuthorizationCode() != null) {
                    performLogin("accountkit", loginResult.getAuthorizationCode());
                }
            }
        }

    }

    /**
     * Set server user id, email, name to fabric logging
     */

    private void logCrashlyticsUser(ApplicationSettings settings){
        // Identifiers go to Crashlytics, Tapjoy and Appsee only when settings report a logged-in
        // user.
        if(settings.isUserLoggedIn()) {
            Crashlytics.setUserIdentifier(String.valueOf(settings.getUserId()));
            Crashlytics.setUserEmail(settings.getEmail());
            Crashlytics.setUserName(settings.getUsername());

            Tapjoy.setUserID(String.valueOf(settings.getUserId()));

            Appsee.setUserId(String.valueOf(settings.getUserId()));
        }
    }

}
