/*
 * Wraps Android SIP to open a local profile against a given server and place audio calls through
 * it. One shared instance comes from getInstance, and setContext must be called first, since
 * initManager and initLocalProfile read the context. The order of calls is initManager, which
 * creates the SipManager once and then builds and opens the profile, then initCall, then
 * closeLocalProfile. closeLocalProfile closes any call and the profile and drops the manager, so
 * the next initManager creates a fresh one.
 */
package com.SolsaLia.components;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.util.Log;

import com.SolsaLia.ApplicationSettings;

import java.text.ParseException;

public class SipClient {

    /**
     * Created lazily by getInstance and tied to no context until setContext runs.
     */
    private static SipClient sipClient = null;
    private Context context;
    private String TAG = "SIP";

    private SipManager mSipManager = null;
    private SipProfile mSipProfile = null;
    /**
     * Holds the last call made by initCall, so closeLocalProfile can close it.
     */
    public SipAudioCall call = null;

    public void setContext(Context context) {
        this.context = context;
    }

    public static SipClient getInstance() {

        if (sipClient == null) sipClient = new SipClient();

        return sipClient;
    }

    public void initManager(String asteriskIp) throws SipException {

        // On devices without SIP support nothing is created, so initCall later returns null.
        if (SipManager.isVoipSupported(context) && SipManager.isApiSupported(context)) {

            if (mSipManager == null) {
                mSipManager = SipManager.newInstance(context);
            }

            // The manager must exist before this call, because initLocalProfile opens the profile
            // on it.
            initLocalProfile(asteriskIp);
        } else {
            Log.v(TAG, "VOIP IS NOT SUPPORTED ON THIS DEVICE!");
        }

    }

    public void initLocalProfile(String asteriskIp) throws SipException {
        // Get username and password from preferences, the domain is the given server
        ApplicationSettings settings = new ApplicationSettings(context);

        String username = settings.getSipUsername();
        String password = settings.getSipPassword();
        String domain = asteriskIp;

        Log.v(TAG, "InitLocalProfile - User: " + username + " - Domain: " + domain);

        try {
            // Create a new SIP profile
            SipProfile.Builder builder = new SipProfile.Builder(username, domain);

            builder.setPassword(password);
            builder.setSendKeepAlive(true);
            // If building the profile throws ParseException, mSipProfile keeps its earlier value
            // and nothing is opened.
            mSipProfile = builder.build();
            // Register profile with the SIP manager
            mSipManager.open(mSipProfile);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

    }

    public SipAudioCall initCall(String uri) {

        // Returns null until initManager has set up both the manager and the profile.
        if (mSipManager == null || mSipProfile == null) return null;

        SipAudioCall dummyCall = null;

        try {
            Log.v(TAG, "Trying to dial SIP: " + uri);
            // No listener is attached here, and the last argument is the timeout in seconds.
            this.call = mSipManager.makeAudioCall(mSipProfile.getUriString(), uri, null, 60);

            return call;

        } catch (SipException e) {
            Log.e(TAG, "SIP CALL WAS CAUGHT");
            e.printStackTrace();
        }

        return dummyCall;
    }

    public void closeLocalProfile() {

        if (call != null) call.close();

        if (mSipManager == null) return;

        if (mSipProfile != null) {
            try {
                mSipManager.close(mSipProfile.getUriString());
                // Clearing the manager makes a later initManager create a new one, while
                // mSipProfile is left as it is.
                mSipManager = null;
            } catch (Exception ee) {
                Log.v(TAG, "Failed to close local profile.", ee);
            }
        }
    }

}
