package com.TeldeRia.Activities.Factories;

import android.net.sip.SipProfile;

import java.text.ParseException;

/** A helper class that creates SipProfiles to use for prank calls. */
public class PrankSipProfileFactory {

    /** Returns a SipProfile to place the outbound call from. */
    public static SipProfile createLocalSip(String sipDomain, String localUsername, String sipPassword) {
        SipProfile ret;
        try {
            // SipProfile.Builder throws ParseException when the username and domain don't form a
            // valid SIP URI; the method then returns null instead of a profile.
            SipProfile.Builder builder =
                    new SipProfile.Builder(localUsername, sipDomain);
            builder.setPassword(sipPassword);
            ret = builder.build();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    /** Returns a SipProfile to act as our prank peer. */
    public static SipProfile createPeerSip(String sipDomain, String localUsername,
                                           String sipPassword, String peerUsername) {
        // The peer takes its domain and password from the local profile, so only the username
        // differs between the two.
        SipProfile localSip = createLocalSip(sipDomain, localUsername, sipPassword);
        if (localSip == null) {
            return null;
        }
        SipProfile ret;
        try {
            // Same null-on-ParseException rule as createLocalSip, here for an invalid
            // peerUsername.
            SipProfile.Builder builder =
                    new SipProfile.Builder(peerUsername, localSip.getSipDomain());
            builder.setPassword(localSip.getPassword());
            ret = builder.build();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }
}
