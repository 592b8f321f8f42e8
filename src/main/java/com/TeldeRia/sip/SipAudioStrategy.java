package com.TeldeRia.sip;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the phone in communication mode on the speaker while the call's audio streams in, and
 * restores the previous mode afterwards.
 */
public class SipAudioStrategy implements AudioStrategy {

    private final AudioManager audioManager;
    private int previousMode = AudioManager.MODE_NORMAL;
    private boolean previousSpeakerphoneOn;

    public SipAudioStrategy(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void start() {
        previousMode = audioManager.getMode();
        previousSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void end() {
        audioManager.setMode(previousMode);
        audioManager.setSpeakerphoneOn(previousSpeakerphoneOn);
    }
}
