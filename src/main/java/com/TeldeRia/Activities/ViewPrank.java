/*
 * Shows a single recorded prank call (image, title and date) with buttons to play, save, submit
 * and share the recording. onCreate reads the source from the launching intent: a PrankCall that
 * may already carry its ListenObject, or a HistoryObject converted to one. If neither extra is
 * present, the activity finishes. When the PrankCall has no ListenObject yet, a progress dialog is
 * shown and CallService processes the call, and the result comes back through
 * handleNotificationMessage. Both paths end in initActivity, which binds the ListenObject to the
 * views and wires every button. For non-token users arriving from a call, it also shows either a
 * reaction countdown or a deleted-recording panel.
 */
package com.TeldeRia.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Dialogs.SaveAsDialog;
import com.TeldeRia.Activities.Widgets.ProgressImageView;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.HistoryObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SubmitRecordingObject;
import com.TeldeRia.entities.PrankCall;
import com.TeldeRia.services.CallService;
import com.google.android.gms.analytics.HitBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ViewPrank extends BaseActivityWithSidePanel {

	ImageView play;
	Button download;
	ProgressImageView image;
	TextView title;
	TextView date;
	Button submit;
	ImageButton share;
	LinearLayout tvGetTokens;
	TextView tvCountDown;
	LinearLayout lnDialog, lnDialogChild;
	/**
	 * Set from the prankcall intent extra, then replaced by the PrankCall delivered in
	 * handleNotificationMessage.
	 */
	PrankCall currentCall;
	RelativeLayout reactionsAvailable;
	PranksDB mPranksDB;

	// Opened right after a call: controls the token offer and the reaction countdown
	boolean isFromCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFromCall = getIntent().getBooleanExtra("from_call", false);
		mPranksDB = PranksDB.getInstance();

		setContentView(R.layout.view_prank);

		image = (ProgressImageView) findViewById(R.id.viewprank_image);
		title = (TextView) findViewById(R.id.viewprank_title);
		date = (TextView) findViewById(R.id.viewprank_info_date);
		play = (ImageView) findViewById(R.id.viewprank_play);
		download = (Button) findViewById(R.id.viewprank_download);
		submit = (Button) findViewById(R.id.viewprank_submit);
		share = (ImageButton) findViewById(R.id.viewprank_share);
		tvGetTokens = (LinearLayout) findViewById(R.id.get_tokens_layout);
		tvCountDown = (TextView) findViewById(R.id.tv_countdown);
		lnDialog = (LinearLayout) findViewById(R.id.dialog_layout);
		lnDialogChild = (LinearLayout) findViewById(R.id.dialog_connected);
		reactionsAvailable = (RelativeLayout) findViewById(R.id.rlReactionsAvailable);
		// INVISIBLE keeps the layout space when not opened from a call. The GONE below removes the
		// view entirely whenever the features report sip_users as "all", overriding the from-call
		// choice.
		tvGetTokens.setVisibility(isFromCall ? View.VISIBLE : View.INVISIBLE);
		if (PrankdialApplication.getInstance().getAndroidFeatures().getSip_users().equals("all"))
			tvGetTokens.setVisibility(View.GONE);

		tvGetTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Payment").setAction("Choose payment hit").setLabel("From ViewPrank - tvGetTokens").build());
                startActivity(new Intent(ViewPrank.this, ChoosePayment.class));
            }
        });
		
		Intent data = getIntent();

		// When both extras are present, prankcall wins over history_object.
		if (data.hasExtra("prankcall")) {
			currentCall = (PrankCall) data.getSerializableExtra("prankcall");

			if (currentCall.getListenObject() != null)
				initActivity(currentCall.getListenObject());
			else {
				// The progress dialog stays up until initActivity dismisses it, once the processed
				// call arrives through handleNotificationMessage.
				progress.show();
				CallService.processCall(this, currentCall, 2);
			}
		} else if (data.hasExtra("history_object")) {
			HistoryObject historyObject = (HistoryObject) data
					.getSerializableExtra("history_object");
			ListenObject newObj = ListenObject.fromHistoryObject(historyObject);
			initActivity(newObj);
		} else
			finish();

	}

	private void initActivity(final ListenObject listenDetailsObject) {
		// Runs on every path into this method, including the direct ones where no progress dialog
		// was shown.
		progress.dismiss();

		// A missing listen object leaves nothing to display, so an error dialog is shown and its
		// OK button closes the activity.
		if (listenDetailsObject == null) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.sendprank_message_title)
					.setMessage(R.string.sendprank_error_parseprank)
					.setPositiveButton(R.string.sendprank_message_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();

		} else {

			// The expiry countdown and the deleted-recording panel apply only to users without
			// tokens who came straight from a call.
			if (prefs.user.isTokenUser() == false && isFromCall == true) {

				long current = System.currentTimeMillis();
				// The date is parsed with English month names and gives midnight of that day, so
				// elapsed time counts from the start of the send date.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MMM dd, yyyy", Locale.ENGLISH);
				try {
					long sendTime = formatter.parse(listenDetailsObject.getDate()).getTime();
					// Fifteen days in milliseconds is 1,296,000,000, which still fits in an int.
					// Example: a send 3.5 days ago gives 3 whole days by integer division, so days
					// = 12; a send less than a day ago gives 15.
					if (current - sendTime < 15 * 24 * 60 * 60 * 1000) {
						int days = 15 - (int) ((current - sendTime) / (24 * 60 * 60 * 1000));
						// The plural form of the day word is chosen from the same days count that
						// is shown.
						String daysString = getResources().getQuantityString(R.plurals.days_plurals, days);
                        
						tvCountDown.setText(Html.fromHtml(
                                String.format(
                                        getString(R.string.label_reaction_expires),
                                        new StringBuilder().append(days).append(" ").append(daysString).toString())
                                        ));
						reactionsAvailable.setVisibility(View.VISIBLE);

						findViewById(R.id.btnGetTokens).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                        .setCategory("Payment").setAction("Choose payment hit").setLabel("From ViewPrank - btnGetTokens").build());
                                Intent intent = new Intent(context, ChoosePayment.class);
                                context.startActivity(intent);
                            }
                        });

					} else {
						// Past the 15-day window, the dialog panel is reused as a
						// deleted-recording notice: its okay button is hidden, and only get-tokens
						// remains, with the icon and both texts replaced.
						lnDialog.setVisibility(View.VISIBLE);
						lnDialogChild.findViewById(R.id.btn_okay).setVisibility(
								View.GONE);
						lnDialogChild.findViewById(R.id.btn_get_tokens)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
                                        PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                                .setCategory("Payment").setAction("Choose payment hit").setLabel("From ViewPrank - lnDialogChild").build());
										Intent intent = new Intent(context,
												ChoosePayment.class);
										context.startActivity(intent);
									}
								});

						lnDialogChild
								.findViewById(R.id.premium_icon)
								.setBackgroundResource(
										R.drawable.recording_deleted);
						((TextView) lnDialogChild
								.findViewById(R.id.premium_text_top))
								.setText(getString(R.string.agtda_record_deleted_top));
						((TextView) lnDialogChild
								.findViewById(R.id.premium_text_btm))
								.setText(getString(R.string.agtda_record_deleted_btm));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// The image URL comes from the local prank database, looked up by the prank's
			// shortname rather than taken from the listen object.
			String imageurl = mPranksDB.getImageByShortname(listenDetailsObject
					.getShortname());

			image.setVisibility(View.VISIBLE);
			image.displayImage(imageurl, PrankdialApplication.getImageLoader());
			title.setText(listenDetailsObject.getTitle());
			date.setText(listenDetailsObject.getDate());

			play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PlayUrlPopupActivitySimple.class);
					intent.putExtra("url",
							listenDetailsObject.getSound_file());
					intent.putExtra("title",
							listenDetailsObject.getTitle());
					startActivity(intent);
				}
			});

			download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog receives the prankcall id, and only after the user confirms a
					// name does the save run off the main thread.
					SaveAsDialog saveAsDialog = new SaveAsDialog(
							ViewPrank.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
							listenDetailsObject.getPrankcall_id(),
							new SaveAsDialog.OnSaveClickListener() {
								@Override
								public void onSaveClick(final String name) {
									new AsyncTask<Void, Void, Boolean>() {
										@Override
										protected void onPreExecute() {
											progress.show();
											super.onPreExecute();
										}

										@Override
										protected Boolean doInBackground(
												Void... params) {
											// Writes into a folder whose name comes from a string
											// resource, using the user-chosen name; false means
											// the save did not succeed.
											return mPrankdialAPI.savePrankFile(
													getString(R.string.viewprank_download_folder),
													listenDetailsObject, name);
										}

										@Override
										protected void onPostExecute(
												Boolean result) {
											// On success, a confirmation is shown and
											// checkSavedPranksState is called; on failure, only
											// the generic error toast appears.
											if (result == false)
												genericErrorToast.show();
											else {
												showMessage(getString(R.string.viewprank_download_success));
												checkSavedPranksState();
											}

											// Dismissed after either outcome, so the progress
											// dialog opened in onPreExecute never stays up.
											progress.dismiss();
											super.onPostExecute(result);
										}

									}.execute();
								}
							});
					saveAsDialog.show();
				}
			});

			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog body is built in code: an HTML message with clickable links above
					// a text field for the submitter's name.
					LinearLayout layout = new LinearLayout(context);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setPadding(10, 10, 10, 10);

					TextView text = new TextView(context);
					text.setMovementMethod(LinkMovementMethod.getInstance());
					text.setText(Html
							.fromHtml(getString(R.string.viewprank_submit_message_new)));

					final EditText edit = new EditText(context);
					edit.setHint(getString(R.string.viewprank_submit_hint));

					layout.addView(text);
					layout.addView(edit);

					new AlertDialog.Builder(context)
							.setView(layout)
							.setTitle(getString(R.string.viewprank_submit_title))
							.setNegativeButton(
									R.string.viewprank_submit_cancel, null)
							.setPositiveButton(
									R.string.viewprank_submit_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The entered text is sent as the name as typed, even
											// if empty.
											new SubmitPrankAsync(context,
													listenDetailsObject.getPrankcall_id(),
													edit.getText().toString())
													.execute();
										}
									}).create().show();
				}
			});

			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shares the prank's link as plain text through the system chooser, with a
					// subject from resources.
					Intent sharingIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.viewprank_share_title));
					sharingIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							listenDetailsObject.getLink());
					startActivity(Intent.createChooser(sharingIntent,
							getString(R.string.viewprank_share_pickerlabel)));
				}
			});

			// When launched with launch_spread_dialog, the spread dialog opens over the freshly
			// bound screen and the prank is recorded as sent in app preferences.
			if (getIntent().getBooleanExtra("launch_spread_dialog", false)) {
				// Start by showing the spread dialog
				launchSpreadDialog().show();
				
				// Mark the prank as sent
				prefs.app.setSentPrank();
			}
		}
	}

	@Override
	public void handleNotificationMessage(int messageType, int arg1, int arg2,
			Object data) {
		super.handleNotificationMessage(messageType, arg1, arg2, data);
		// Type 6 must carry a PrankCall whose listen object completes the pending load. Type 7
		// shows an error and closes the screen. Other types are handled only by the superclass.
		switch (messageType) {
		case 6:
			currentCall = (PrankCall) data;
			initActivity(currentCall.getListenObject());
			break;
		case 7:
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT)
					.show();
			finish();
			break;

		}
	}

	public void showMessage(String message) {
		// Skipped while the activity is finishing, so results that arrive after the screen closes
		// do not open a dialog on it.
		if (isFinishing() == false)
			new AlertDialog.Builder(context)
					.setTitle(R.string.viewprank_submit_title)
					.setMessage(message)
					.setPositiveButton(R.string.viewprank_submit_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
	}

	/**
	 * Submits the recording under a chosen name in the background, showing the progress dialog for
	 * the duration.
	 */
	class SubmitPrankAsync extends
			AsyncTask<Void, Void, SubmitRecordingObject> {

		Context context;
		String prankcall_id;
		String name;

		public SubmitPrankAsync(Context context, String prankcall_id,
				String name) {
			this.context = context;
			this.prankcall_id = prankcall_id;
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected SubmitRecordingObject doInBackground(Void... arg0) {

			SubmitRecordingObject result;

			// Logged-in users submit with their API key; everyone else is identified by the shared
			// device id.
			if (prefs.user.isLoggedIn())
				result = mPrankdialAPI.submitRecordingLoggedIn(prankcall_id,
						name, prefs.user.getApiKey());
			else
				result = mPrankdialAPI.submitRecording(prankcall_id, name,
						BaseActivity.device_id);

			return result;
		}

		@Override
		protected void onPostExecute(SubmitRecordingObject result) {
			// A null result means the request failed outright. A non-null error string is shown as
			// returned by the server, and anything else counts as success.
			if (result == null)
				genericErrorToast.show();
			else if (result.getError() != null)
				showMessage(result.getError());
			else
				showMessage(getString(R.string.viewprank_submit_success));

			progress.dismiss();
			super.onPostExecute(result);
		}
	}

}
