// Stand-in for android.net.sip (absent from android-all 15): opens local profiles and makes calls that reach no SIP server.
package android.net.sip;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SipManager {
    private final Set<String> openProfiles = Collections.synchronizedSet(new HashSet<String>());

    private SipManager() {
    }

    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    /** The stand-in API is always there. */
    public static boolean isApiSupported(Context context) {
        return true;
    }

    public static boolean isVoipSupported(Context context) {
        return true;
    }

    public void open(SipProfile localProfile) throws SipException {
        if (localProfile == null) {
            throw new SipException("No profile to open");
        }
        openProfiles.add(localProfile.getUriString());
    }

    /** Calls from an opened local profile to a sip: URI. */
    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener, int timeout)
            throws SipException {
        if (!openProfiles.contains(localProfileUri)) {
            throw new SipException("Profile is not open: " + localProfileUri);
        }
        if (peerProfileUri == null || !peerProfileUri.startsWith("sip:")) {
            throw new SipException("Not a SIP URI: " + peerProfileUri);
        }
        return new SipAudioCall(listener);
    }

    public void close(String localProfileUri) throws SipException {
        openProfiles.remove(localProfileUri);
    }
}
