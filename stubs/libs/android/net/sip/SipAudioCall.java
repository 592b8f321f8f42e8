// Stand-in for android.net.sip (absent from android-all 15): an outgoing call that reaches no SIP server; its listener hears that it is calling.
package android.net.sip;

import android.os.Handler;
import android.os.Looper;

public class SipAudioCall {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Listener listener;
    private volatile boolean closed;
    private volatile boolean audioStarted;

    SipAudioCall(Listener listener) {
        setListener(listener);
    }

    /** Sets the listener and tells it, on the main thread, that the call is calling out. */
    public void setListener(final Listener listener) {
        this.listener = listener;
        if (listener == null || closed) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!closed && SipAudioCall.this.listener == listener) {
                    listener.onCalling(SipAudioCall.this);
                }
            }
        });
    }

    public void startAudio() {
        audioStarted = !closed;
    }

    public void close() {
        closed = true;
        audioStarted = false;
    }

    public static class Listener {
        public Listener() {
        }

        public void onCalling(SipAudioCall call) {
        }

        public void onRinging(SipAudioCall call, SipProfile caller) {
        }

        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }

        public void onCallBusy(SipAudioCall call) {
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }
    }
}
