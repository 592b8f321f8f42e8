package com.TeldeRia.sip;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.util.Log;

import com.TeldeRia.Activities.Factories.PrankSipProfileFactory;

/**
 * The SIP leg that lets the sender listen to a prank live: a local profile on the call's Asterisk
 * server, and a call to the peer named by the call's SIP token while the prank is in progress.
 */
public class SipController {

    private static final String TAG = SipController.class.getSimpleName();
    private static final int CALL_TIMEOUT_SECONDS = 30;

    private final SipManager sipManager;
    private SipProfile localProfile;
    private String localUser;
    private SipAudioCall audioCall;

    private final SipAudioCall.Listener listener = new SipAudioCall.Listener() {
        @Override
        public void onCallEstablished(SipAudioCall call) {
            call.startAudio();
        }

        @Override
        public void onCallEnded(SipAudioCall call) {
            if (call == audioCall) {
                audioCall = null;
            }
        }

        @Override
        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
            if (call == audioCall) {
                audioCall = null;
                call.close();
            }
        }
    };

    private SipController(SipManager sipManager) {
        this.sipManager = sipManager;
    }

    /**
     * Opens the local profile user@ip. The controller is returned even when that fails; the
     * profile is then opened again when the call starts.
     */
    public static SipController create(Context context, String ip, String user, String pass) {
        SipController controller = new SipController(SipManager.newInstance(context));
        controller.openLocalProfile(ip, user, pass);
        return controller;
    }

    private boolean openLocalProfile(String ip, String user, String pass) {
        if (sipManager == null) {
            return false;
        }
        if (localProfile != null) {
            return true;
        }
        SipProfile profile = PrankSipProfileFactory.createLocalSip(ip, user, pass);
        if (profile == null) {
            return false;
        }
        try {
            sipManager.open(profile);
            localProfile = profile;
            localUser = user;
            return true;
        } catch (SipException e) {
            Log.e(TAG, "Failed to open the SIP profile: " + e.getMessage());
            return false;
        }
    }

    /**
     * Calls the token's peer when the prank is in progress and no call is up; hangs up when it is
     * not.
     */
    public void setIsCallInProgress(boolean isCallInProgress, String ip, String user, String pass, String token) {
        if (!isCallInProgress) {
            endCall();
            return;
        }
        if (audioCall != null || !openLocalProfile(ip, user, pass)) {
            return;
        }
        // The peer is built from the open profile, so the server's values of the first update hold
        SipProfile peer = PrankSipProfileFactory.createPeerSip(localProfile.getSipDomain(), localUser, localProfile.getPassword(), token);
        if (peer == null) {
            return;
        }
        try {
            audioCall = sipManager.makeAudioCall(localProfile.getUriString(), peer.getUriString(), listener, CALL_TIMEOUT_SECONDS);
        } catch (SipException e) {
            Log.e(TAG, "Failed to call " + peer.getUriString() + ": " + e.getMessage());
        }
    }

    private void endCall() {
        if (audioCall != null) {
            audioCall.close();
            audioCall = null;
        }
    }

    public void destroy() {
        endCall();
        if (sipManager != null && localProfile != null) {
            try {
                sipManager.close(localProfile.getUriString());
            } catch (SipException e) {
                Log.e(TAG, "Failed to close the SIP profile: " + e.getMessage());
            }
            localProfile = null;
        }
    }
}
