// Stand-in for android.net.sip (absent from android-all 15): a SIP failure.
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }

    public SipException(String message, Throwable cause) {
        super(message, cause);
    }
}
