/*
 * Presents a login screen that offers email, phone, token and Facebook login, and turns whichever
 * credential it gets into one server login call. Email and phone go through AccountKitActivity,
 * and its result comes back in onActivityResult, which hands the authorization code to
 * performLogin; a Facebook success and the token dialog call performLogin directly. performLogin
 * sends the method name, the credential and device details, then on success stores the returned
 * JWT and profile in ApplicationSettings and routes to username selection, a reminder dialog or
 * the main screen via sendToMain. Intent extras read in onCreate can start one method at once,
 * hide phone login, or make success simply finish this activity.
 */
package com.SolsaLia.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.Utilities;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.models.APIError;
import com.SolsaLia.models.Empty;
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
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.tapjoy.Tapjoy;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * Together with mActivity, holds this activity so the anonymous callbacks below can pass it as
     * a Context or an AppCompatActivity without writing LoginActivity.this.
     */
    private Context mContext;
    /**
     * Set the first time onLoginToken runs and null before that, which is why most response paths
     * check it before dismissing it.
     */
    private AlertDialog mTokenLoginDialog;
    private Button mTokenButton;
    private TextInputEditText mTokenEditText;
    private TextInputLayout mTokenInputLayout;
    private TextInputLayout mUsernameInputLayout;
    /**
     * Last token typed into the token dialog, kept so the message for a non-authenticatable
     * session can show it; it stays "" until a token has been entered.
     */
    private String mTempTokenId = "";
    /**
     * Read from the FINISH_ACTIVITY_AFTER_SUCCESS extra; when true, sendToMain only finishes this
     * screen and opens no MainActivity.
     */
    private Boolean mFinishActivtiyAfterSuccess = false;
    private AppCompatActivity mActivity;

    /**
     * Request code for both AccountKit launches; onActivityResult uses it to tell their results
     * apart from other results.
     */
    public static int APP_REQUEST_CODE = 99;
    /**
     * Routes Facebook login results to the callback registered on facebookButton, so it has to
     * receive the results passed to onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced by a new spinner on each performLogin call; the response callbacks dismiss
     * whichever dialog the field holds at that moment.
     */
    private ProgressDialog progress;
    private ApplicationSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mActivity = this;

        // Crashlytics and AccountKit are set up before any button can start a login; the email and
        // phone handlers initialize AccountKit again if it is not yet initialized.
        Fabric.with(this, new Crashlytics());
        AccountKit.initialize(this);

        // Created before registerCallback below, which needs this manager.
        callbackManager = CallbackManager.Factory.create();
        AppEventsLogger.activateApp(this);
        settings = new ApplicationSettings(this);

        // The layout has to be set before the findViewById lookups that follow.
        setContentView(R.layout.activity_login);

        final Button emailButton = (Button) findViewById(R.id.loginEmailButton);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginEmail();
            }
        });
        final Button phoneButton = (Button) findViewById(R.id.loginPhoneButton);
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

        // A success passes the Facebook access token string to performLogin as method "facebook";
        // cancel and error only log.
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("FACEBOOK", "Facebook login success");
                performLogin("facebook", loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.e("FACEBOOK", "Facebook login was cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("FACEBOOK", String.valueOf(exception.getMessage()));
            }
        });

        Log.e("FACEBOOK", "Facebook check login" + AccessToken.getCurrentAccessToken());

        // A null or empty extra is mapped to "nothing" because switching on a null String throws a
        // NullPointerException; any value without a case starts no login. Example: "phone" clicks
        // phoneButton, and onLoginPhone opens AccountKit at once.
        String loginMethod = getIntent().getStringExtra("LOGIN_METHOD");
        if(loginMethod == null || loginMethod.isEmpty()) loginMethod = "nothing";
        switch (loginMethod) {
            case "email":
                emailButton.performClick();
                break;
            case "phone":
                phoneButton.performClick();
                break;
            case "facebook":
                facebookButton.performClick();
                break;
        }

        // A returning user gets no phone login and reworded instructions.
        Boolean returningUser = getIntent().getBooleanExtra("RETURNING_OLD_USER", false);
        mFinishActivtiyAfterSuccess = getIntent().getBooleanExtra("FINISH_ACTIVITY_AFTER_SUCCESS", false);
        if(returningUser) {
            phoneButton.setVisibility(View.GONE);
            // Reword login instructions
            TextView loginInstructions = (TextView) findViewById(R.id.loginInstructionTextView);
            loginInstructions.setText(getResources().getString(R.string.label_how_old_prankdial));
        }

        // When settings report no logged-in user, any cached Facebook session is logged out, so
        // the Facebook button starts a new login.
        if(settings.isUserLoggedIn() == false) {
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * E-mail login through AccountKit
     */
    private void onLoginEmail() {
        // Starts the AccountKit email flow asking for an authorization code (ResponseType.CODE);
        // onActivityResult sends that code to the server as method "accountkit".
        if (!AccountKit.isInitialized()) {
            AccountKit.initialize(this);
        }
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.EMAIL,
                AccountKitActivity.ResponseType.CODE);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * Phone number login through AccountKit
     */
    private void onLoginPhone() {
        // Same flow as email login but with LoginType.PHONE; both use APP_REQUEST_CODE, so
        // onActivityResult treats their results alike.
        if (!AccountKit.isInitialized()) {
            AccountKit.initialize(this);
        }
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                LoginType.PHONE,
                AccountKitActivity.ResponseType.CODE);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * Shows the AccountKit error message as a short toast.
     */
    private void onFailedAccountKitLogin(String toastMessage) {
        Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The Verify button gets a null listener here and a real one after show(), because getButton
     * returns the button only once the dialog is shown, and a listener set on the view itself
     * keeps a click from closing the dialog, so a validation error stays visible.
     */
    private void onLoginToken() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_token, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setTitle(getResources().getText(R.string.dialog_title_token_login))
                .setMessage(getResources().getText(R.string.dialog_label_token_desc))
                .setPositiveButton(getResources().getText(R.string.button_verify), null)
                .setNegativeButton(getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelled
                    }
                });

        mTokenLoginDialog = dialogBuilder.create();
        mTokenLoginDialog.show();

        // Set listener on positive button
        mTokenLoginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input views are looked up from dialogView on each click and kept in fields.
                mTokenInputLayout = (TextInputLayout) dialogView.findViewById(R.id.tokenTextInputLayout);
                mTokenEditText = (TextInputEditText) dialogView.findViewById(R.id.tokenEditText);

                mTempTokenId = mTokenEditText.getText().toString();

                // Validate first
                if (mTempTokenId.isEmpty()) {
                    mTokenInputLayout.setError(getResources().getString(R.string.error_required_field));
                } else {
                    // Log in with the entered token
                    performLogin("token", mTokenEditText.getText().toString());
                }
            }
        });
    }

    /**
     * Shows a spinner, builds the service with the JWT currently stored in settings, and enqueues
     * the login call with the method, the credential and device fields; the platform value is
     * fixed as "android". The callback runs on the main thread, so it can update views directly.
     */
    private void performLogin(final String method, String token) {
        progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.progress_logging_in));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());

        Call<User> call = requestInterface.getLogin(
                method,
                token,
                settings.getDeviceName(),
                settings.getDeviceId(),
                String.valueOf(settings.getAppVersion()),
                "android",
                settings.getPlatformVersion(),
                settings.getAdvertisingId(),
                settings.getDeviceLanguage());

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(progress != null) progress.dismiss();

                if (!response.isSuccessful()) {
                    try {
                        // A 401 on a token login closes the dialog and swaps in the token-used
                        // instructions instead of the shared error handling; every other failure
                        // goes to ErrorUtils.handleError with the status and body text, and
                        // reading that body can throw the IOException caught below.
                        if (response.code() == 401 && method.equals("token")) {
                            // Dismiss dialog
                            mTokenLoginDialog.dismiss();
                            // Reword login instructions
                            TextView loginInstructions = (TextView) findViewById(R.id.loginInstructionTextView);
                            loginInstructions.setText(getResources().getString(R.string.label_token_used_instructions));
                        } else {
                            // Dismiss dialog if it's showing
                            if(mTokenLoginDialog != null && mTokenLoginDialog.isShowing()) {
                                mTokenLoginDialog.dismiss();
                            }
                            ErrorUtils.handleError(mActivity, response.code(), response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Dismiss dialog if it's showing
                    if(mTokenLoginDialog != null && mTokenLoginDialog.isShowing()) {
                        mTokenLoginDialog.dismiss();
                    }

                    final User jsonResponse = response.body();

                    // The JWT is stored before the authenticatable check, so it is kept even for a
                    // token session that saves no profile; later ServiceGenerator calls such as
                    // updateUsername read it.
                    settings.setJwtToken(jsonResponse.getToken());

                    // Is user authenticatable?
                    if(!jsonResponse.getAuthenticatable()) {
                        // Reword login instructions for the token session
                        TextView loginInstructions = (TextView) findViewById(R.id.loginInstructionTextView);
                        loginInstructions.setText(Html.fromHtml(getResources().getString(R.string.label_token_instructions, mTempTokenId, jsonResponse.getTokens())));
                    } else {
                        // Save authenticated user details
                        settings.setUserId(jsonResponse.getId());
                        settings.setEmail(jsonResponse.getEmail());
                        settings.setFacebookId(jsonResponse.getFacebookUserId());
                        settings.setPhoneNumber(jsonResponse.getPhoneNumber());
                        settings.setUsername(jsonResponse.getUsername());
                        settings.setCallTokens(jsonResponse.getTokens());
                        settings.setFreeCalls(jsonResponse.getFreeCalls().getAvailable());
                        settings.setUserAnonymous(false);
                        if(jsonResponse.getLinks() != null && jsonResponse.getLinks().getPartial() != null) {
                            settings.setProfileLink(jsonResponse.getLinks().getPartial());
                        }
                        settings.setProfileAvatar(jsonResponse.getAvatar());
                        settings.setVideoRewardCurrentCount(jsonResponse.getRewards().getVideo().getCount());
                        settings.setVideoRewardRequiredCount(jsonResponse.getRewards().getVideo().getRewardAt());
                        settings.setServerCountryCode(jsonResponse.getCountry().getCountryCallingCode());
                        settings.setServerCountry(jsonResponse.getCountry().getIso3166());

                        // Runs after settings are filled because it reads the user id, email and
                        // username back from settings.
                        logCrashlyticsUser(settings);

                        // Track new user signup
                        if(jsonResponse.getNewUser()) {
                            final Map<String, Object> newUserProps = new HashMap<String, Object>();
                            newUserProps.put("Method", method);
                            Appsee.addEvent("NewUser", newUserProps);
                        }

                        final Map<String, Object> loginProps = new HashMap<String, Object>();
                        loginProps.put("Method", method);
                        Appsee.addEvent("Login", loginProps);

                        // A new user, or one whose username is present but empty, is sent to
                        // UsernameActivity and this activity is not finished; a null username does
                        // not count. Example: getNewUser false and username "" opens
                        // UsernameActivity.
                        if(jsonResponse.getNewUser() || (jsonResponse.getUsername() != null && jsonResponse.getUsername().isEmpty()) ) {
                            // Send to choose a username
                            Intent usernameIntent = new Intent(mContext, UsernameActivity.class);
                            startActivity(usernameIntent);
                        } else {
                            // Token login on an authenticatable account
                            if(method.equals("token") && jsonResponse.getAuthenticatable()) {
                                // Get login identity
                                String loginItem = "";
                                // Email is preferred over phone number; if both are empty the
                                // reminder shows an empty identity.
                                if(!jsonResponse.getEmail().isEmpty()) {
                                    loginItem = jsonResponse.getEmail();
                                } else if (!jsonResponse.getPhoneNumber().isEmpty()) {
                                    loginItem = jsonResponse.getPhoneNumber();
                                }

                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                                dialogBuilder.setTitle(getResources().getText(R.string.title_remember))
                                        .setMessage(Html.fromHtml(String.format(getString(R.string.label_remember_method), loginItem)))
                                        .setPositiveButton(getResources().getText(R.string.button_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                sendToMain();
                                            }

                                        });

                                AlertDialog b = dialogBuilder.create();
                                b.show();
                            } else {
                                // Just send to main
                                sendToMain();

                                // Save new firebase token should there be a new one
                                Utilities.updateFirebaseToken(mContext);
                                Log.v("JWTTOKEN", "JWT token received");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // A network failure closes the dialogs and only logs the message; the user sees no
                // error text.
                if (mTokenLoginDialog != null) mTokenLoginDialog.dismiss();
                progress.dismiss();
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * With the finish flag set this only closes the screen; otherwise it finishes this activity
     * and opens MainActivity with SHOW_WELCOME set to true.
     */
    private void sendToMain() {
        if(mFinishActivtiyAfterSuccess) {
            finish();
        } else {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("SHOW_WELCOME", true);
            finish();
            startActivity(i);
        }
    }

    private void usernameDialog() {
        // Only show the dialog while the activity is not finishing
        if (!isFinishing() ) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_username, null);
            dialogBuilder.setView(dialogView);

            TextInputEditText mUsernameEditText = (TextInputEditText) dialogView.findViewById(R.id.usernameEditText);
            mUsernameEditText.setText(settings.getUsername());

            dialogBuilder.setTitle(getResources().getText(R.string.label_choose_username))
                    .setMessage(null)
                    .setPositiveButton(getResources().getText(R.string.button_submit), null)
                    .setCancelable(false);

            final AlertDialog b = dialogBuilder.create();
            b.show();

            // Set listener on positive button
            b.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUsernameInputLayout = (TextInputLayout) dialogView.findViewById(R.id.usernameTextInputLayout);
                    TextInputEditText usernameEditText = (TextInputEditText) dialogView.findViewById(R.id.usernameEditText);

                    String username = usernameEditText.getText().toString();

                    // Validate first
                    if (username.isEmpty()) {
                        mUsernameInputLayout.setError(getResources().getString(R.string.error_required_field));
                    } else if (settings.getUsername().equals(username)) {
                        // Username unchanged, no server update needed
                        sendToMain();
                    } else {
                        // Update username on server
                        updateUsername(username, b);
                    }
                }
            });
        }
    }

    private void updateUsername(final String username, final AlertDialog dialog) {
        // Uses the JWT stored by performLogin; the username is sent with two null arguments.
        RequestInterface requestInterface = ServiceGenerator.createService(RequestInterface.class, settings.getJwtToken());
        Call<Empty> call = requestInterface.updateUsername(
                username,
                null,
                null);

        call.enqueue(new Callback<Empty>() {
            @Override
            public void onResponse(Call<Empty> call, Response<Empty> response) {
                if (!response.isSuccessful()) {
                    try {
                        String errorBody = response.errorBody().string();
                        // On a 400 whose first parsed error has the tag "username", the field
                        // shows the taken-name error and the method returns with the dialog still
                        // open for another try; any parse problem, including an empty error list,
                        // is logged and falls through to the shared handler.
                        if (response.code() == 400) {

                            try {
                                Gson gson = new Gson();
                                APIError errors = gson.fromJson(errorBody, APIError.class);
                                if (errors.getErrors().get(0).getTag().equals("username")) {
                                    mUsernameInputLayout.setError(getResources().getString(R.string.error_username_taken));
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e("ERRORAPI", "Could not set username error: " + e.getMessage());
                            }
                        }

                        // Handle error by Api Error
                        ErrorUtils.handleError(mActivity, response.code(), errorBody);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Any other error closes the username dialog after the shared handler runs.
                    dialog.dismiss();
                } else {
                    // Success!
                    Log.v("Username", "Username has been updated");

                    // The new name is stored locally only after the server accepts it.
                    settings.setUsername(username);

                    // Send user to main class
                    sendToMain();
                }
            }

            @Override
            public void onFailure(Call<Empty> call, Throwable t) {
                // A network failure closes the dialog if it is still showing and logs the message.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Only when settings report a logged-in user, tags crash reports, Tapjoy (with the level set
     * to 1) and Appsee with the stored user id, and crash reports also with the email and
     * username.
     */
    private void logCrashlyticsUser(ApplicationSettings settings) {
        if ( settings.isUserLoggedIn() ) {
            Crashlytics.setUserIdentifier(String.valueOf(settings.getUserId()));
            Crashlytics.setUserEmail(settings.getEmail());
            Crashlytics.setUserName(settings.getUsername());

            // Do tapjoy logging here
            Tapjoy.setUserLevel(1);
            Tapjoy.setUserID(String.valueOf(settings.getUserId()));

            // Appsee Tracking
            Appsee.setUserId(String.valueOf(settings.getUserId()));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook Login callback
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // AccountKit Callback
        if (requestCode == APP_REQUEST_CODE) {
            // Without result data a generic error dialog is shown; otherwise an error shows a
            // toast, a cancel does nothing, and a non-null authorization code is sent to
            // performLogin as "accountkit".
            if (data == null) {
                SharedDialogs.genericError(this, "Accountkit verification not available");
            } else {
                final AccountKitLoginResult loginResult = (AccountKitLoginResult) data.getParcelableExtra("account_kit_log_in_result");
                final String toastMessage;

                if (loginResult.getError() != null) {
                    toastMessage = loginResult.getError().getErrorType().getMessage();
                    onFailedAccountKitLogin(toastMessage);
                } else if (loginResult.wasCancelled()) {
                    // Cancelled, nothing to do
                } else {
                    if (loginResult.getAuthorizationCode() != null) {
                        performLogin("accountkit", loginResult.getAuthorizationCode());
                    }
                }
            }
        }
    }
}
