/*
 * Shows a non-cancelable progress dialog while a prank call is being sent, and reacts to events
 * pushed through NotificationManager, which it joins in onCreate and leaves on dismiss.
 * handleNotificationMessage matches each event's call against currentCall and, by event and state
 * code, updates the status text, dismisses, or opens ViewPrank. While the app is in the background
 * that launch is held in pendingIntent and replayed by onResume. On a qualifying status update it
 * may play a video ad from AdColony or Flurry, marking the call as having shown a video in the
 * CallService call map. Between onStart and onStop it also replaces the process-wide
 * uncaught-exception handler.
 */
package com.TeldeRia.Activities.Dialogs;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.Receivers.NotificationWayReceiver;
import com.TeldeRia.Activities.Utils.Utils;
import com.TeldeRia.Activities.ViewPrank;
import com.TeldeRia.Advertisements.AdvertisementManager;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.TeldeRiaUtil.Widgets.BlinkingDots;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.TokenObject;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.TeldeRia.entities.PrankCall;
import com.TeldeRia.services.CallService;
import com.TeldeRia.services.NotificationManager;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public class SendPrankDialog extends Dialog implements NotificationManager.Client, Thread.UncaughtExceptionHandler
{

	BlinkingDots dots;
	Button		 autoCallin;
	TextView	 statusText;
	FrameLayout  root;
	PrankCall 	 currentCall;
	Handler		 closeDialog;

	/**
	 * Captured at construction; onStop restores it, and uncaughtException forwards to it every
	 * throwable that it does not handle itself.
	 */
	Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * The translucent overlay built by showLetsWatchVideoDialog. isDialogAttached follows its
	 * window attachment so the delayed dismiss in displayAdColony only runs while it is attached.
	 */
	Dialog dialog;
	boolean isDialogAttached = false;
	boolean isStarted;
	/**
	 * ViewPrank launch held while the app is in the background; finish() will not dismiss while it
	 * is set, so the dialog stays open until onResume starts it.
	 */
	Intent 	pendingIntent;

	PDPrefsManager prefs;
	PrankdialAPI   prankdialAPI;


	public SendPrankDialog(Context context, @NotNull PrankCall call, @NotNull PDPrefsManager prefs, @NotNull PrankdialAPI prankdialAPI)
	{
		super(context);
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.currentCall 	= call;
		this.prefs 		 	= prefs;
		this.prankdialAPI 	= prankdialAPI;
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_prank);
		// This layout is never added to the content view; it only serves as the container handed
		// to Flurry's fetchAd and displayAd.
		root = new FrameLayout(getContext());

		statusText = (TextView) findViewById(R.id.sendprank_text);
		
		autoCallin = (Button)findViewById(R.id.sendprank_autocallin);
		dots 	   = (BlinkingDots)findViewById(R.id.sendprank_dots);
		dots.setDots(8);
		dots.setDelay(200);
		dots.setOffColor(0xFF797979);
		dots.setOnColor(0xFFFFFFFF);

		statusText.setText(R.string.sendprank_sending);

		// Paired with the unregister in the dismiss listener, so events stop arriving once the
		// dialog is gone.
		NotificationManager.registerClient(this);

		setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// - if the call has a send state, keep it in the service's call map
				if(currentCall != null && currentCall.getSendPrankObject() != null)
					CallService.addCallToMap(getContext(), currentCall);
					
				// - unregister client
				NotificationManager.unregisterClient(SendPrankDialog.this);
			}
		});

		// Back presses and outside taps cannot close it; it closes only through dismiss from event
		// handling, onResume or finish.
		setCancelable(false);
	}

	public PrankCall getCurrentCall()
	{
		return currentCall;
	}

	/**
	 * Events whose data is a PrankCall are acted on only when it equals currentCall; events with
	 * other data react only to code 4, by dismissing. For example, event 3 whose state code is 6
	 * first shows the state's message, then calls finish.
	 */
	public void handleNotificationMessage(int eventCode, int param0, int param1, Object data)
	{
		if(data instanceof PrankCall)
		{
			PrankCall call = (PrankCall)data;
				
			if(call.equals(currentCall))
			{
				switch(eventCode)
				{
					// call failed
					case 1:
					{
						Toast.makeText(getContext(), getContext().getString(R.string.base_generic_error), Toast.LENGTH_LONG).show();
						dismiss();
						break;
					}
					case 2:
					{
						if(call.equals(currentCall))
						{
							// The received instance replaces the stored one, since an equal call
							// can carry a newer send state.
							currentCall = call;
							finish();
						}

						break;
					}
					// status update
					case 3:
					{
						if(call.equals(currentCall))
						{
							// offer a video ad to free users who already sent a prank
							if (currentCall.getSendPrankObject() != null && currentCall.getSendPrankObject().getState().getCode() == 0)
							{
								if (PrankdialApplication.getInstance().getAndroidFeatures().isVideo_ads())
								{
									if (prefs.app.getSentPrank())
									{
										if (prefs.user.getTokenType().equals(TokenObject.TokenType.free.name()))
										{
											if (AdvertisementManager.shouldShowVideoAdvertisement(prefs) && !PrankdialApplication.getInstance().getAndroidFeatures().getSip_users().equals("all"))
											{
												showLetsWatchVideoDialog();
											}
										}
									}
								}
							}

							currentCall = call;
							SendPrankObject state = call.getSendPrankObject();
																		
							statusText.setText(state.getState().getMessage());

							switch(state.getState().getCode())
							{
								case 4:
									finish();
									break;

								case 5:
								{
									// if emailnapper was never shown this week then show
									Calendar calendar = Calendar.getInstance();
									// EmailNapper appears when the stored week number differs from
									// the current WEEK_OF_YEAR and the user was not already
									// napped; only the week number is compared, not the year.
									if(calendar.get(Calendar.WEEK_OF_YEAR) != prefs.app.getEmailnapperLastShown() && !prefs.app.getEmailNapped())
									{
										EmailNapper napper = new EmailNapper(getContext(), prefs, prankdialAPI);
										napper.show();
									}

									// Recorded calls open ViewPrank with the call; free-token
									// users get from_call, and launch_spread_dialog is set while
									// no prank has been sent before.
									if(call.isRecord())
									{
										final Intent intent = new Intent(getContext(), ViewPrank.class);
										intent.putExtra("prankcall", call);
										if(prefs.user.getTokenType().equals(TokenObject.TokenType.free.name()))
											intent.putExtra("from_call", true);

										if(!prefs.app.getSentPrank())
											intent.putExtra("launch_spread_dialog", true);

										// In the background the intent is only stored, and the
										// dialog stays open because finish skips dismiss while
										// pendingIntent is set.
										if(PrankdialApplication.getInstance().isActivityBackground())
											pendingIntent = intent;
										else
										{
											getContext().startActivity(intent);
											dismiss();
										}
									}
									else
									{
										finish();
									}

									break;
								}
								
								case 6:
									finish();
									break;
							}
						}
					}
					break;
					
					case 5:
					{
						dismiss();
						break;
					}
				}
			}
		}
		else
		{
			switch(eventCode)
			{
				case 4:
				{
					dismiss();
					break;
				}
			}
		}
	}

	/**
	 * A NullPointerException or ClassCastException schedules a broadcast to
	 * NotificationWayReceiver 100 ms later carrying currentCall, then ends the process, so the
	 * receiver runs in a fresh process. Every other throwable goes to the handler captured at
	 * construction.
	 */
	public void uncaughtException(Thread thread, Throwable ex)
	{
		if (ex instanceof NullPointerException || ex instanceof ClassCastException)
		{
			// startup alarm, kill the app
			// - this exception wont be bubbled up
			Intent i = new Intent(NotificationWayReceiver.ACTION_NOTIFICATION_WAY, null, getContext(), NotificationWayReceiver.class);
			i.putExtra("prankCall", currentCall);
			// Request code 0 and flags 0 mean a matching existing PendingIntent is reused rather
			// than replaced.
			PendingIntent pi = PendingIntent.getBroadcast(getContext(), 0, i, 0);
			Utils.alarmManagerSetExact(getContext(),AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
			System.exit(0);

		}
		else
			defaultHandler.uncaughtException(thread, ex);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Installed only while the dialog is started; onStop puts the previous handler back.
		Thread.setDefaultUncaughtExceptionHandler(this);

		isStarted = true;
	}

	/**
	 * Dialog has no onResume callback of its own, so this runs only when called explicitly.
	 * dismiss runs before the field is cleared, and the dismiss listener then stores the call in
	 * the service map.
	 */
	public void onResume()
	{
		if(pendingIntent != null)
		{
			getContext().startActivity(pendingIntent);
			dismiss();
			pendingIntent = null;
		}
	}

	@Override
	protected void onStop()
	{
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

		isStarted = false;

		super.onStop();
	}
	
	/**
	 * Does nothing while a ViewPrank launch is pending, so a held launch is not lost by closing
	 * early.
	 */
	public void finish()
	{
		if(pendingIntent == null)
			dismiss();
	}

	/**
	 * Builds the overlay without showing it; displayAdColony shows it. closeDialog is created here
	 * and used by displayAdColony, so this method must run first. With no AdColony views, Flurry
	 * is tried without a fallback.
	 */
	private void showLetsWatchVideoDialog()
	{
		dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar)
		{
			@Override
			public void onAttachedToWindow()
			{
				super.onAttachedToWindow();
				isDialogAttached = true;
			}

			@Override
			public void onDetachedFromWindow()
			{
				super.onDetachedFromWindow();
				isDialogAttached = false;
			}
		};
		TextView textView = new TextView(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(20, 0, 20, 0);
		textView.setLayoutParams(layoutParams);
		textView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent_black));
		textView.setText(getContext().getString(R.string.lets_watch_ads));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setGravity(Gravity.CENTER);

		dialog.setContentView(textView);

		final AdColonyVideoAd videoAd = new AdColonyVideoAd();
		closeDialog = new Handler(getContext().getMainLooper());
		if (videoAd.getAvailableViews() <= 0)
		{
			BaseActivity.log("no adcolony");
			showFlurryAd(false);
		}
		else
			maybeShowSomeVideoAds();
	}

	/**
	 * shouldAskOther enables fallback to AdColony on fetch failure, on render failure, or after
	 * 1500 ms if the call still has no video shown.
	 */
	private void showFlurryAd(final boolean shouldAskOther)
	{
		FlurryAds.setAdListener(new FlurryAdListener()
		{
			@Override
			public void spaceDidReceiveAd(String s)
			{
				BaseActivity.log("received flurry ad " + s);

				FlurryAds.displayAd(getContext(), "Prankdial G-Play Video Ad", root);

				// Marking the video as shown here also stops the 1500 ms fallback from calling
				// AdColony.
				updateVideoShown();
			}

			@Override
			public void spaceDidFailToReceiveAd(String s)
			{
				BaseActivity.log("spaceDidFailToReceiveAd " + s);

				if(shouldAskOther)
					displayAdColony();
			}

			@Override
			public boolean shouldDisplayAd(String s, FlurryAdType flurryAdType)
			{
				BaseActivity.log("shouldDisplayAd " + s + " " + flurryAdType);
				return true;
			}

			@Override
			public void onVideoCompleted(String s)
			{
				BaseActivity.log("onVideoCompleted");
			}

			@Override
			public void onRendered(String s)
			{
				BaseActivity.log("onRendered " + s);
			}

			@Override
			public void onRenderFailed(String s)
			{
				BaseActivity.log("onRenderFailed " + s);

				if(shouldAskOther)
					displayAdColony();
			}

			@Override
			public void onApplicationExit(String s)
			{
				BaseActivity.log("app exit " + s);
			}

			@Override
			public void onAdOpened(String s)
			{
				BaseActivity.log("add opened " + s);
			}

			@Override
			public void onAdClosed(String s)
			{
				BaseActivity.log("add closed " + s);
			}

			@Override
			public void onAdClicked(String s)
			{
				BaseActivity.log("add opened " + s);
			}
		});
		FlurryAds.fetchAd(getContext(), "Prankdial G-Play Video Ad", root, FlurryAdSize.FULLSCREEN);

		Handler handler = new Handler(getContext().getMainLooper());

		// fall back to AdColony if no video was shown in time
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!currentCall.isVideoShown() && shouldAskOther)
				{
					displayAdColony();
				}
			}
		}, 1500);
	}

	/**
	 * The code from AdvertisementManager picks the network: 1 and 4 go to AdColony, 5 to Flurry
	 * with AdColony fallback, and any other value shows nothing.
	 */
	private void maybeShowSomeVideoAds()
	{
		int show = AdvertisementManager.getVideoAdvertisement(prefs);

		BaseActivity.log("displaying video ad = " + show);

		if(show == 1)
			displayAdColony();
		else if(show == 5)
			showFlurryAd(true);
		else if (show == 4)
			displayAdColony();
	}

	/**
	 * Checks available views again. If any are left, it marks the call, shows the overlay, and
	 * after 1000 ms plays the video if ready and dismisses the overlay if still attached.
	 */
	private void displayAdColony()
	{
		final AdColonyVideoAd videoAd = new AdColonyVideoAd();
		BaseActivity.log("adcolony views = " + videoAd.getAvailableViews());
		if (videoAd.getAvailableViews() > 0)
		{
			updateVideoShown();
			dialog.show();
			closeDialog.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (videoAd.isReady())
					{
						videoAd.show();
					}
					if (dialog != null && dialog.isShowing() && isDialogAttached)
						dialog.dismiss();
				}
			}, 1000);
		}
		else
			BaseActivity.log("no adcolony");
	}

	/**
	 * Sets the flag locally, then binds CallService, creating it if needed, to store the call
	 * under its key in the service's map, and unbinds inside the callback once the store is done.
	 */
	private void updateVideoShown()
	{
		currentCall.setVideoShown(true);

		getContext().bindService(new Intent(getContext(), CallService.class), new CallService.BindServiceConnection(getContext(), new CallService.OnGetServiceCallback()
		{
			@Override
			public void onGetService(CallService service, ServiceConnection serviceConnection)
			{
				service.getCallsMap().put(currentCall.getKey(), currentCall);

				getContext().unbindService(serviceConnection);
			}
		}), Context.BIND_AUTO_CREATE);
	}
}
