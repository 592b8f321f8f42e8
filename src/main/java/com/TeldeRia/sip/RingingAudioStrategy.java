package com.TeldeRia.sip;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.SolsaLia.R;

/**
 * Loops the ringing tone on the voice-call stream until end() is called.
 */
public class RingingAudioStrategy implements AudioStrategy {

    private static final String TAG = RingingAudioStrategy.class.getSimpleName();

    private final Context context;
    private MediaPlayer mediaPlayer;

    public RingingAudioStrategy(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.telephone_ringing);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "Failed to play the ringing tone: " + e.getMessage());
            end();
        }
    }

    @Override
    public void end() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
