/*
 * Shows one recording's details and lets the user play, share, download, vote on it or send a new
 * call from its shortname. onCreate builds the ListenObject either from a "json" intent extra or
 * by a synchronous API fetch by "prankcall_id", and finishes the activity if either throws. For an
 * owner with nothing spent it shows either a reaction countdown or a deleted-recording overlay.
 * Vote clicks run UpdateRatingAsync, which may replace mListenObject in the background and then
 * redraws the bars through updateRatingBars. SubmitPrankAsync submits a recording under a name and
 * reports the outcome through showMessage.
 */
package com.TeldeRia.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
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
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SubmitRecordingObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.VoteObject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListenDetails extends BaseActivityWithSidePanel {
	
	/**
	 * The recording being shown. Every click handler reads this field at click time, so after a
	 * counted vote replaces it they see the refreshed object.
	 */
	ListenObject mListenObject;
	ImageView thumbUp;
	ImageView thumbDown;
	View rating1color;
	View rating2color;
	TextView rating1text;
	TextView rating2text;
	ProgressImageView image;
	TextView title;
	TextView author;
	TextView date;
	TextView views;
	ImageView play;
	TextView share;
	TextView download;
	TextView send;
    LinearLayout tvGetTokens;
    TextView tvSent, tvTime;
    /**
     * Filled only in popular mode; updateRatingBars reads the rating from mListenObject, not from
     * these two fields.
     */
    int originalRating;
	int currentRating;
	RelativeLayout ratingLayout;
    RelativeLayout reactionsAvailable;
    TextView tvCountDown;
    LinearLayout lnDialog, lnDialogChild;

	PranksDB mPranksDB;
	
	/**
	 * True only when the object came from the "json" extra; it decides whether the rating bars and
	 * vote buttons are visible.
	 */
	boolean isPopular = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPranksDB = PranksDB.getInstance();
		
		setContentView(R.layout.listen_details);
		
		mListenObject = null;
		
		thumbUp = (ImageView)findViewById(R.id.listendetails_rating_thumbup);
		thumbDown = (ImageView)findViewById(R.id.listendetails_rating_thumbdown);
		rating1color = findViewById(R.id.listendetails_rating_rating1_color);
		rating2color = findViewById(R.id.listendetails_rating_rating2_color);
		rating1text = (TextView)findViewById(R.id.listendetails_rating_rating1_text);
		rating2text = (TextView)findViewById(R.id.listendetails_rating_rating2_text);
		image = (ProgressImageView)findViewById(R.id.listendetails_image);
		title = (TextView)findViewById(R.id.listendetails_title);
		author = (TextView)findViewById(R.id.listendetails_info_author);
		date = (TextView)findViewById(R.id.listendetails_info_date);
		views = (TextView)findViewById(R.id.listendetails_info_views);
		play = (ImageView)findViewById(R.id.listendetails_play);
	    share = (TextView)findViewById(R.id.listendetails_share);
	    download = (TextView)findViewById(R.id.listendetails_download);
	    send = (TextView)findViewById(R.id.listendetails_send);
        tvGetTokens = (LinearLayout) findViewById(R.id.get_tokens_layout);

        tvSent = (TextView) findViewById(R.id.tv_sent);
        tvTime = (TextView) findViewById(R.id.listen_time);

		ratingLayout = (RelativeLayout)findViewById(R.id.listendetails_rating_layout);
        reactionsAvailable= (RelativeLayout) findViewById(R.id.rlReactionsAvailable);
        tvCountDown= (TextView) findViewById(R.id.tv_countdown);

        lnDialog = (LinearLayout) findViewById(R.id.dialog_layout);
        lnDialogChild = (LinearLayout) findViewById(R.id.dialog_connected);

		// Any exception from JSON parsing or the API fetch finishes the activity and returns
		// before any listener is attached.
		try {
			if(getIntent().hasExtra("json")) {
				log("json = "+getIntent().getStringExtra("json"));
				// With excludeFieldsWithoutExposeAnnotation, Gson fills only the ListenObject
				// fields marked @Expose and ignores every other key in the JSON.
				mListenObject = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(getIntent().getStringExtra("json"), ListenObject.class);
				// Only the JSON path builds the share link from the prankcall id; the API path
				// keeps whatever link the fetched object carries.
				mListenObject.setLink(String.format("http://www.soundshare.example/listen/%s", mListenObject.getPrankcall_id()));
				isPopular = true;
			}
			else
				mListenObject = mPrankdialAPI.getPrankInfo(getIntent().getStringExtra("prankcall_id"),prefs.user.getApiKey());
        }
		catch(Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

        // This control and the get-tokens button both open ChoosePayment; their analytics labels
        // differ only to tell the two entry points apart.
        reactionsAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Payment")
                        .setAction("Choose payment hit")
                        .setLabel("From Listen - reactionsAvailable")
                        .build());
                startActivity(new Intent(ListenDetails.this, ChoosePayment.class));
            }
        });

        findViewById(R.id.btnGetTokens).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Payment")
                        .setAction("Choose payment hit")
                        .setLabel("From Listen - btnGetTokens")
                        .build());
                startActivity(new Intent(ListenDetails.this, ChoosePayment.class));
            }
        });


        // The reaction window applies only to the owner's own recording, and only while getSpent()
        // is zero.
        if (mListenObject.isOwner() && mListenObject.getSpent() == 0) {
            long current = System.currentTimeMillis();

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);

            try {

                Date mDate;

                try {
                    // The date is tried first as an English "month-abbreviation day, year" string;
                    // if that throws, the catch below retries with the full timestamp format in
                    // the default locale.
                    mDate = sdf.parse(mListenObject.getDate());
                }
                catch (Exception ex) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    mDate = sdf.parse(mListenObject.getDate());
                }

                long mRecordingCreatedInMillis = mDate.getTime();
                long recordingCreatedMillis = mRecordingCreatedInMillis;

                // reactions stay available for 15 days after sending
                if((current-recordingCreatedMillis)<(86400000*15))
                {
                    // 86400000 ms is one day, and 86400000*15 still fits in an int. Whole days
                    // elapsed are truncated, so 3.5 days gives 3 and countDown 15-3 = 12, while
                    // under one day gives 15.
                    int countDown = 15 - (int)((current-recordingCreatedMillis)/86400000);
                    // The plural resource picks the singular or plural word for countDown.
                    String days = getResources().getQuantityString(R.plurals.days_plurals, countDown);
                    reactionsAvailable.setVisibility(View.VISIBLE);

                    tvCountDown.setText(Html.fromHtml(String.format(getString(R.string.label_reaction_expires), countDown + " " + days)));


                }
                else
                {
                    // Past 15 days, an overlay replaces the countdown: the okay button is hidden
                    // and the get-tokens button opens ChoosePayment.
                    lnDialog.setVisibility(View.VISIBLE);
                    lnDialogChild.findViewById(R.id.btn_okay).setVisibility(View.GONE);
                    lnDialogChild.findViewById(R.id.btn_get_tokens).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                                    .setCategory("Payment")
                                    .setAction("Choose payment hit")
                                    .setLabel("From Listen - lnDialogChild")
                                    .build());
                            Intent i = new Intent(context, ChoosePayment.class);
                            context.startActivity(i);
                        }
                    });

                    lnDialogChild.findViewById(R.id.premium_icon).setBackgroundResource(R.drawable.recording_deleted);
                    ((TextView) lnDialogChild.findViewById(R.id.premium_text_top)).setText(getString(R.string.agtda_record_deleted_top));
                    ((TextView) lnDialogChild.findViewById(R.id.premium_text_btm)).setText(getString(R.string.agtda_record_deleted_btm));
                }
            }
            catch (ParseException ex) {
                // If neither date format parses, neither the countdown nor the overlay is shown.
                ex.printStackTrace();
            }
        }
		thumbUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true sends an up vote; the thumb-down handler sends false.
				new UpdateRatingAsync().execute(true);
			}
		});
		thumbDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateRatingAsync().execute(false);
			}
		});
		
		if(isPopular)
		{
			// The rating is truncated to an int percent.
			originalRating = (int) mListenObject.getRating();
			currentRating = originalRating;
			updateRatingBars();
		}
		else
			ratingLayout.setVisibility(View.GONE);
		
		// The image URL comes from the local PranksDB, looked up by the recording's shortname.
		String imageurl = mPranksDB.getImageByShortname(mListenObject.getShortname());
		image.setVisibility(View.VISIBLE);
		image.displayImage(imageurl, PrankdialApplication.getImageLoader());

		title.setText(mListenObject.getTitle());
		// A blank name, or the literal text "null", is shown as anonymous. getName() must not
		// return null, because trim is called on it.
		if(mListenObject.getName().trim().equals("null") || mListenObject.getName().trim().equals("")) author.setText(getString(R.string.listen_anonymous));
		else author.setText(mListenObject.getName());
		// Concatenating with "" passes a String; setText(int) would treat the count as a string
		// resource id.
		views.setText(""+mListenObject.getOverall_count());

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup player gets the sound file URL and the title as extras.
				Intent i = new Intent(context, PlayUrlPopupActivitySimple.class);
				i.putExtra("url", mListenObject.getSound_file());
				i.putExtra("title", mListenObject.getTitle());
				context.startActivity(i);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.viewprank_share_title));
				shareIntent.putExtra(Intent.EXTRA_TEXT, mListenObject.getLink());
				startActivity(Intent.createChooser(shareIntent, getString(R.string.viewprank_share_pickerlabel)));
			}
		});

		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog collects a file name. The save then runs off the UI thread, with the
				// progress dialog shown before it and dismissed after it on both success and
				// failure.
				SaveAsDialog saveAsDialog = new SaveAsDialog(ListenDetails.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, mListenObject.getPrankcall_id(), new SaveAsDialog.OnSaveClickListener() {
					@Override
					public void onSaveClick(final String name) {
						AsyncTask<Void, Void, Boolean> saveFileFromUrl = new AsyncTask<Void, Void, Boolean>() {
							@Override
							protected void onPreExecute() {
								progress.show();
								super.onPreExecute();
							}
							@Override
							protected Boolean doInBackground(Void... params) {
								return mPrankdialAPI.savePrankFile(getString(R.string.viewprank_download_folder), mListenObject, name);
							}
							@Override
							protected void onPostExecute(Boolean result) {
								// A false result from savePrankFile shows the generic error toast.
								// Only success shows the confirmation and calls
								// checkSavedPranksState.
								if(!result) genericErrorToast.show();
								else {
									Toast.makeText(context, R.string.viewprank_download_success, Toast.LENGTH_SHORT).show();
									checkSavedPranksState();
								}
		
								progress.dismiss();
								super.onPostExecute(result);
							}};
						saveFileFromUrl.execute();
					}
				});
				saveAsDialog.show();
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, CreatePrank.class);
				i.putExtra("shortname", mListenObject.getShortname());
				// With FLAG_ACTIVITY_SINGLE_TOP, an existing CreatePrank already at the top of the
				// stack is reused instead of being stacked again.
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
			}
		});

        // Without a server-supplied hour, the date is parsed as "yyyy-MM-dd hh:mm:ss" and
        // reformatted. A 09:30 time shows as "09:30 am", and the date uses the full month name.
        // The replace calls lowercase only the English AM/PM markers.
        if(TextUtils.isEmpty(mListenObject.getHour()))
        {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date mDate = sdf.parse(mListenObject.getDate());
                sdf = new SimpleDateFormat("hh:mm a");
                String mHour = sdf.format(mDate);
                mHour = mHour.replace("AM", "am");
                mHour = mHour.replace("PM", "pm");
                tvTime.setText(mHour);

                sdf = new SimpleDateFormat("MMMM d, yyyy");
                String mDate1 = sdf.format(mDate);


                tvSent.setText(String.format("Sent on %s", mDate1));
            }
            catch (ParseException e) {
                    // On a parse failure the time and "Sent on" labels keep their layout text.
                    e.printStackTrace();
            }
        }
        else
        {
            // With a server-supplied hour, both labels use the raw strings as given.
            tvTime.setText(mListenObject.getHour());
            tvSent.setText(String.format("Sent on %s", mListenObject.getDate()));
        }

		// THIS makes the hard button volume buttons control the music volume
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
		
	/**
	 * Each bar pair sums to a weight of 100, so the coloured part fills at most half the row. For
	 * rating 80, bar 1 gets colour 40 and text 60 with "80%", and bar 2 gets colour 10 and text 90
	 * with "20%". Odd percents lose half a point: 75/2 is 37.
	 */
	public void updateRatingBars()
	{
		int percent = (int)mListenObject.getRating();
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rating1color.getLayoutParams();
		params.weight = percent/2;
		rating1color.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams)rating1text.getLayoutParams();
		params.weight = 100-percent/2;
		rating1text.setLayoutParams(params);
		rating1text.setText(percent+"%");
		
		params = (LinearLayout.LayoutParams)rating2color.getLayoutParams();
		params.weight = 50-percent/2;
		rating2color.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams)rating2text.getLayoutParams();
		params.weight = percent/2+50;
		rating2text.setLayoutParams(params);
		rating2text.setText((100-percent)+"%");
	}
	
	
	
	/**
	 * Runs one vote. The background step votes with device_id and, only when the vote was added or
	 * changed, refetches the recording so updateRatingBars draws the new rating. A successful vote
	 * that was neither added nor changed counts as a duplicate.
	 */
	class UpdateRatingAsync extends AsyncTask<Boolean, Void, VoteObject>
	{
		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}
		@Override
		protected VoteObject doInBackground(Boolean... params) {
			VoteObject result = mPrankdialAPI.vote(mListenObject.getPrankcall_id(), params[0], device_id);
			// This getPrankInfo call passes only the id, unlike the fetch in onCreate, which also
			// passes the user's API key.
			if(result != null && (result.isAdded() || result.isChanged())) mListenObject = mPrankdialAPI.getPrankInfo(mListenObject.getPrankcall_id());
			return result;
		}
		@Override
		protected void onPostExecute(VoteObject result) {
			if(result == null) genericErrorToast.show();
			else if(!result.isSuccess()) genericErrorToast.show();
			else if(result.isAdded() || result.isChanged()) {
				Toast.makeText(context, R.string.listen_d_vote_success, Toast.LENGTH_SHORT).show();
				updateRatingBars();
			}
			else Toast.makeText(context, R.string.listen_d_vote_duplicate, Toast.LENGTH_SHORT).show();

			progress.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Submits a recording under a chosen name. A logged-in user is identified by API key, anyone
	 * else by device_id. A server error string is shown as it stands; otherwise the success text
	 * is shown.
	 */
	class SubmitPrankAsync extends AsyncTask<Void, Void, SubmitRecordingObject>
	{
		Context context;
		String prankcall_id;
		String name;
		public SubmitPrankAsync(Context context, String prankcall_id, String name) {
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
			if(prefs.user.isLoggedIn()) result = mPrankdialAPI.submitRecordingLoggedIn(prankcall_id, name, prefs.user.getApiKey());
			else result = mPrankdialAPI.submitRecording(prankcall_id, name, device_id);

			return result;
		}
		@Override
		protected void onPostExecute(SubmitRecordingObject result) {
			// A null result means no usable response and gets the generic toast rather than a
			// dialog.
			if(result == null) genericErrorToast.show();
			else if(result.getError() != null) showMessage(result.getError());
			else showMessage(getString(R.string.viewprank_submit_success));

			progress.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Does nothing while the activity is finishing, so no dialog is attached to a window that is
	 * going away. The OK button only dismisses.
	 */
	public void showMessage(String message)
	{
		if(!isFinishing()) {
			new AlertDialog.Builder(context)
			.setTitle(R.string.viewprank_submit_title)
			.setMessage(message)
			.setPositiveButton(R.string.viewprank_submit_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			})
			.create().show();
		}
	}
}
