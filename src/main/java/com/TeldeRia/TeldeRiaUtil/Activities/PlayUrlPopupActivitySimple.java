/*
 * Plays audio from a URL in a popup with a play/pause button and a seek bar. onCreate needs an
 * intent extra "url" and may take "title"; it wires the views, then prepares a MediaPlayer
 * asynchronously. When preparation ends, playback starts and UpdateProgressAsyncTask polls the
 * player position into the seek bar until onDestroy stops it. The prepared flag guards pause and
 * stop, which only make sense on a prepared player. Touching outside the body, leaving the
 * activity, or any uncaught exception finishes the popup.
 */
package com.TeldeRia.TeldeRiaUtil.Activities;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.TeldeRia.TeldeRiaUtil.R;

import java.io.IOException;

public class PlayUrlPopupActivitySimple extends Activity  implements Thread.UncaughtExceptionHandler{

	UpdateProgressAsyncTask mUpdateProgressAsyncTask;
	
	Thread.UncaughtExceptionHandler previousHandler;
	boolean prepared = false;
	
	MediaPlayer mp;
	SeekBar mSeekBar;
	ProgressBar mProgressBar;
	ImageButton play;
	LinearLayout root;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	
		// Makes this activity the process-wide default handler while it exists, so an uncaught
		// exception on any thread finishes the popup and is then passed to the previous handler.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		setTitle("Prank Player");
	
		Bundle b = getIntent().getExtras();
		
		// Without a url extra the activity finishes at once and no player is created.
		if(b==null || !b.containsKey("url")){
			Log.e(getLocalClassName(), "Intent must contain  a \"url\" key");
			finish();
		}else{
			String url = b.getString("url");
			if(b.containsKey("title")){
				setTitle(b.getString("title"));
			}
			setContentView(R.layout.play_url_popup_layout_simple);
			
			WindowManager.LayoutParams params = getWindow().getAttributes();
	  		// Stretches the popup window to the full screen width.
	  		params.width = WindowManager.LayoutParams.MATCH_PARENT;
	  		getWindow().setAttributes(params);
			
	  		root =  (LinearLayout) findViewById(R.id.play_url_popup_layout_simple_root);
			mSeekBar = (SeekBar)findViewById(R.id.play_url_popup_layout_simple_progress);
			mProgressBar = (ProgressBar)findViewById(R.id.play_url_popup_layout_simple_loading);
			play = (ImageButton) findViewById(R.id.play_url_popup_layout_simple_play);
			
			// Swallow clicks on the popup body so they don't reach onTouchEvent
			root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			// Stays disabled until onPrepared, so mp is never started before it is ready.
			play.setClickable(false);
			
			play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mp.isPlaying()){
						mp.pause();
						play.setImageResource(android.R.drawable.ic_media_play);
					}else{
						// After playback has reached the end, the position equals the duration, so
						// play starts again from 0.
						if(mp.getCurrentPosition() == mp.getDuration()){
							mp.seekTo(0);
							mp.start();
							
						}else{
							mp.start();
						}
							
						play.setImageResource(android.R.drawable.ic_media_pause);
					}
				}
			});
			
			mSeekBar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
				
					// While the finger is down the progress task stops publishing, so the thumb
					// follows the finger; on release the player seeks to the chosen millisecond.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						mUpdateProgressAsyncTask.dragging = true;
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						mp.seekTo(mSeekBar.getProgress());
						mUpdateProgressAsyncTask.dragging = false;
					}
					
					return false;
				}
			});
			
			// Create a new MediaPlayer to play this track
			setVolumeControlStream(AudioManager.STREAM_MUSIC); 
			
			mp = new MediaPlayer();
			
			// Resets the new player to its idle state before setDataSource.
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			mp
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer player) {
							
							// Lets onPause and onDestroy know that pause and stop are now valid
							// calls.
							prepared = true;
							player.start();
							
							mSeekBar.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							
							play.setClickable(true);
							play.setImageResource(android.R.drawable.ic_media_pause);
							
							// The task starts only now because onPreExecute reads the duration,
							// which is known only after preparation.
							mUpdateProgressAsyncTask.execute();
						}
					});

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
							play.setImageResource(android.R.drawable.ic_media_play);
				}
			});

			
			// Created before prepareAsync, so the touch and prepared listeners find it set.
			mUpdateProgressAsyncTask = new UpdateProgressAsyncTask();
			
			try {
				mp.setDataSource(url);
				// Returns immediately; onPrepared fires later, and the loading bar stays visible
				// until then.
				mp.prepareAsync();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				finish();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				finish();
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			}
		}
	}
	
	/**
	 * Reports the playback position to the seek bar about every 300 ms; the seek bar maximum is
	 * the duration in milliseconds, so progress and position share units.
	 */
	class UpdateProgressAsyncTask extends AsyncTask<Void, Integer, Integer>{

		boolean kill = false;
		boolean dragging = false;
		
		@Override
		protected void onPreExecute() {
			
			mSeekBar.setMax(mp.getDuration());
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// kill is the only way out of the loop; an interrupt from cancel is caught and the
			// loop checks kill again.
			while(!kill){
				
				if(!dragging)
					publishProgress(mp.getCurrentPosition());
					
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			return 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			mSeekBar.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Restores the old handler only if no other code replaced this one meanwhile.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		}
		if (mUpdateProgressAsyncTask != null) {
			// Setting kill before cancel lets the polling loop end after its current sleep.
			mUpdateProgressAsyncTask.kill = true;
			mUpdateProgressAsyncTask.cancel(true);
		}
		
		if (mp != null) {
			// Stop is only called on a player that finished preparing.
			if (prepared)
				mp.stop();
			mp.release();
			mp = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (prepared)
			mp.pause();
		// Any pause, such as leaving the screen, closes the popup instead of keeping it in the
		// background.
		finish();
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clicks on the popup body are consumed by root, so only touches outside it reach here and
		// close the popup.
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// The handler can run on any thread, so the toast is posted to the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(PlayUrlPopupActivitySimple.this, "Can't start mediaplayer", Toast.LENGTH_SHORT).show();
			}
		});
		throwable.printStackTrace();
		
		finish();
		// Passing the throwable on keeps the earlier handler's behavior, such as the platform
		// crash handling.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}
}
