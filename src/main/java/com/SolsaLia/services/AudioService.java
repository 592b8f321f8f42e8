/*
 * Plays one audio URL at a time inside a bound Android service and reports playback progress to
 * registered listeners. Clients bind through bindService, get the instance from the binder,
 * register listeners and then call playAudio. The player prepares asynchronously, and onPrepared
 * starts it and announces the duration. A handler loop started in onCreate polls the position
 * every 250 ms while audio plays, and onDestroy ends the loop and releases the player. Stopping
 * hands the old MediaPlayer to a separate thread for stop and release, and the mediaPlayer field
 * is cleared at once.
 */
package com.SolsaLia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.SolsaLia.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    /**
     * Interval of the progress polling loop; at 250 ms listeners get about four position updates
     * per second.
     */
    private static final int DELAY_MILLIS = 250;
    private MediaPlayer mediaPlayer = null;
    private PlayServiceBinder binder = new PlayServiceBinder();
    private List<OnStartPlayListener> onStartPlayListenerList = new ArrayList<>();
    private List<OnPlaybackPositionChangedListener> onPlaybackPositionChangedListenerList = new ArrayList<>();
    /**
     * Set as soon as preparation starts, before the player really plays, so playAudio can still
     * stop a player that is only preparing; stopAudio clears it.
     */
    private boolean isPlaying;
    /**
     * Last toast shown, kept so a new error cancels it instead of queueing behind it.
     */
    private Toast toast;
    /**
     * Built with the looper of the thread that creates the service. Each message notifies position
     * listeners when something is playing and then posts the next message, so the loop keeps
     * running while idle until onDestroy removes pending messages.
     */
    private Handler postProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (mediaPlayer != null && mediaPlayer.isPlaying() && onPlaybackPositionChangedListenerList != null) {
                for (OnPlaybackPositionChangedListener onPlaybackPositionChangedListener : onPlaybackPositionChangedListenerList) {
                    onPlaybackPositionChangedListener.onChanged(mediaPlayer.getCurrentPosition());
                }
            }

            postProgressHandler.sendEmptyMessageDelayed(-1, DELAY_MILLIS);
            return false;
        }
    });

    /**
     * Static method so we can easily bind to this service.
     */
    public static <C extends Context> void bindService(C context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, AudioService.class);
        // BIND_AUTO_CREATE creates the service if it is not running, which runs onCreate and
        // starts the polling loop.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        postProgressHandler.sendEmptyMessageDelayed(-1, DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        postProgressHandler.removeCallbacksAndMessages(null);
        // Runs after pending progress messages are removed, so no poll touches the player being
        // released.
        stopAudio();
    }

    /**
     * Create and return a new MediaPlayer with the given url
     *
     * @param url the audio source
     * @return the created MediaPlayer
     */
    private MediaPlayer initializeMediaPlayer(String url) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The partial wake lock keeps the CPU running during playback with the screen off.
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // If setDataSource fails the error is only logged and the player is returned without a
            // source; the prepareAsync that follows in playAudio then throws
            // IllegalStateException, which that method catches.
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }

    /**
     * Prepares the given url asynchronously; playback starts once it is prepared.
     */
    public void playAudio(String url) {
        // Checks both the real player state and the flag, so a second call during preparation also
        // stops the first player.
        if (isPlaying() || isPlaying) {
            stopAudio();
        }

        if(url.isEmpty()){
            showErrorToast(R.string.app_name);
        } else {

            try {
                mediaPlayer = initializeMediaPlayer(url);
                // Returns at once; onPrepared starts playback later from the listener callback.
                mediaPlayer.prepareAsync();
                isPlaying = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                showErrorToast(R.string.app_name);
            }

        }
    }

    /**
     * Pause audio playback
     */
    public void pauseAudio() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Resume audio playback
     */
    public void resumeAudio() {
        // Only requires a player to exist, since a paused player reports isPlaying() as false and
        // a check like pauseAudio's would block resuming.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Stop audio playback
     */
    public void stopAudio() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Stop and release run on their own thread so the caller does not wait on them; the
            // field is nulled right after so later calls see no player.
            new TaskToReleaseMediaPlayer(mediaPlayer).start();
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    /**
     * Seek audio to given position
     */
    public void seekTo(int msec) {
        if (isPlaying()) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public int getDuration() {
        // Falls back to 100 when nothing is playing, e.g. while still preparing or after
        // stopAudio.
        return (mediaPlayer != null && mediaPlayer.isPlaying()) ? mediaPlayer.getDuration() : 100;
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    private void showErrorToast(@StringRes int resId) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starting before notifying lets getDuration see a playing player and report the real
        // length rather than the 100 fallback.
        mediaPlayer.start();
        if (onStartPlayListenerList != null) {
            for (OnStartPlayListener onStartPlayListener : onStartPlayListenerList)
                onStartPlayListener.onPlay(getDuration());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (onPlaybackPositionChangedListenerList != null) {
            for (OnPlaybackPositionChangedListener onPlaybackPositionChangedListener : onPlaybackPositionChangedListenerList)
                onPlaybackPositionChangedListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (onPlaybackPositionChangedListenerList != null) {
            for (OnPlaybackPositionChangedListener onPlaybackPositionChangedListener : onPlaybackPositionChangedListenerList)
                onPlaybackPositionChangedListener.onError(what, extra);
        }
        // Returning false marks the error as unhandled, which makes MediaPlayer call onCompletion
        // too, so listeners get onError followed by onCompletion.
        return false;
    }


    public void registerOnPlaybackPositionChangedListener(OnPlaybackPositionChangedListener listener) {
        // The lists allow duplicates, so registering a listener twice notifies it twice; each
        // unregister call removes one occurrence.
        this.onPlaybackPositionChangedListenerList.add(listener);
    }

    public void registerOnStartPlayListener(OnStartPlayListener onStartPlayListener) {
        this.onStartPlayListenerList.add(onStartPlayListener);
    }

    public void unRegisterOnPlaybackPositionChangedListener(OnPlaybackPositionChangedListener listener) {
        this.onPlaybackPositionChangedListenerList.remove(listener);
    }

    public void unRegisterOnStartPlayListener(OnStartPlayListener onStartPlayListener) {
        this.onStartPlayListenerList.remove(onStartPlayListener);
    }

    /**
     * Gives us a way to bind to this service.
     */
    public class PlayServiceBinder extends Binder {
        /**
         * Lets a client in the same process cast the IBinder from onServiceConnected and call
         * service methods directly.
         */
        public AudioService getServiceInstance() {
            return AudioService.this;
        }
    }

    class TaskToReleaseMediaPlayer extends Thread {
        MediaPlayer mediaPlayerToRelease;

        public TaskToReleaseMediaPlayer(MediaPlayer mediaPlayer) {
            setPriority(Thread.MAX_PRIORITY);
            mediaPlayerToRelease = mediaPlayer;
        }

        public void run() {
            try {
                // A failed stop is only logged, so release still runs for the player.
                mediaPlayerToRelease.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayerToRelease.release();
            mediaPlayerToRelease = null;
        }
    }

    public interface OnPlaybackPositionChangedListener {
        public void onChanged(int position);

        public void onCompletion();

        public void onError(int what, int extra);
    }

    public interface OnStartPlayListener {
        public void onPlay(int duration);
    }


}
