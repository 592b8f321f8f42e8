/*
 * Performs one of four login or signup requests and stores an accepted result in preferences.
 * login makes the API call on the calling thread, then posts the result to the main thread for the
 * callback. saveLoginObjectIntoPrefs is a separate step that callers run on a result.
 */
package com.TeldeRia.Activities.Utils;

import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.LoginObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.TeldeRia.WebAPIs.PrankdialAPI;

public class LoginHelper {

    /**
     * loginParams is positional: EMAIL and REGISTER read two values, FACEBOOK reads one and
     * TOKEN_ID reads three. Passing fewer throws ArrayIndexOutOfBoundsException before any request
     * is made.
     */
    public static void login(final PrankdialAPI mPrankdialAPI, final String oAuthKey,
                             final LoginType loginType, final LoginCallback callback, final String... loginParams) {
        final LoginObject loginObject;
        switch (loginType) {
            case EMAIL:
                loginObject = mPrankdialAPI.loginEmail(loginParams[0], loginParams[1], oAuthKey);
                break;
            case FACEBOOK:
                loginObject = mPrankdialAPI.loginFacebook(loginParams[0], oAuthKey);
                break;
            case TOKEN_ID:
                loginObject = mPrankdialAPI.loginTokenID(loginParams[0], loginParams[1], loginParams[2], oAuthKey);
                break;
            case REGISTER:
                loginObject = mPrankdialAPI.signup(loginParams[0], loginParams[1], oAuthKey);
                break;
            // Unreachable with the current four constants; it falls back to an email login.
            default:
                loginObject = mPrankdialAPI.loginEmail(loginParams[0], loginParams[1], oAuthKey);
                break;
        }
        PrankdialApplication.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // A null callback is allowed; the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onLoginResult(loginObject, loginType);
                }
            }
        });
    }

    public static void saveLoginObjectIntoPrefs(LoginObject loginObject, PDPrefsManager prefs) {
        // Requires session, person and the person's tokens to be non-null, since each is
        // dereferenced.
        prefs.user.setApiKey(loginObject.getSession().getToken());
        prefs.user.setSessionType(loginObject.getSession().getType());
        prefs.user.setPersonId(loginObject.getSession().getPerson_id());
        prefs.user.setTokenId(loginObject.getPerson().getToken_id());
        prefs.user.setTokenCount(loginObject.getPerson().getTokens().getCount());
        prefs.user.setTokenType(loginObject.getPerson().getTokens().getType());
        // Runs only for a non-free token type and a person id with no stored entry. An existing
        // value is never overwritten, so this seeds false once per person.
        if (!TokenObject.TokenType.free.name().equals(loginObject.getPerson().getTokens().getType()) && !prefs.app.containsAddYouveBeenPranked(loginObject.getSession().getPerson_id())) {
            prefs.app.setAddYouveBeenPranked(loginObject.getSession().getPerson_id(), false);
        }
        prefs.user.setLoggedIn(true);
        prefs.user.setWasLoggedOut(false);
        prefs.app.setLogInDialogCanceled(false);
        // A negative reset timestamp leaves the stored timer start unchanged.
        if (loginObject.getPerson().getTokens().getReset_timestamp() >= 0) {
            prefs.user.setTimerStart(loginObject.getPerson().getTokens().getReset_timestamp());
        }
    }

    public enum LoginType {
        EMAIL, FACEBOOK, TOKEN_ID, REGISTER
    }

    public static interface LoginCallback {
        public void onLoginResult(LoginObject result, LoginType loginType);
    }
}
