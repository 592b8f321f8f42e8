/*
 * Lets the user log in through Facebook or hand back an email address to earn tokens. The Facebook
 * callback asks first for read and then for publish permissions, and once both sets are granted it
 * passes the access token to the single pending FacebookLoginAsync. That task logs in through the
 * API, stores the session in prefs and shows a success dialog whose OK closes the screen. The
 * email path only validates the address and returns it to the caller as an activity result.
 */
package com.TeldeRia.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Utils.Utils;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.LoginObject;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

public class LoginEarnTokens extends BaseActivityWithSidePanel {
	
	LinearLayout facebook_button;
	EditText email;
	Button submit;

	/**
	 * Created once in onCreate and replaced after a failed login, so a retry has an unstarted task
	 * to execute.
	 */
	FacebookLoginAsync mFacebookLoginAsync;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_earntokens);
		
		progress.setMessage(getString(R.string.login_loading));
		
		facebook_button = (LinearLayout)findViewById(R.id.login3_facebook);
		email = (EditText)findViewById(R.id.login3_emailinput);
		submit = (Button)findViewById(R.id.login3_submit);
		
		// Pre-fills the email field with the address Utils finds for this device's user.
		email.setText(Utils.getUsersEmailAddress(this));
		

		facebook_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start Facebook Login
				Session.openActiveSession((Activity)context, true, new Session.StatusCallback() {
					// callback when session changes state
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (session.isOpened()) {
							log("session is open");

							// check scopes
							List<String> currentPermissions = session.getPermissions();
							// Read permissions are requested before publish permissions. Each
							// request ends this pass, and a later callback carrying the updated
							// permissions moves on to the next step.
							List<String> requiredReadPermissions = Arrays.asList("user_likes", "email");
							List<String> requiredPublishPermissions = Arrays.asList("publish_stream", "publish_actions");

							// check for read permissions
							if(!currentPermissions.containsAll(requiredReadPermissions)) {
								log("requesting new read permissions");
								session.requestNewReadPermissions(new Session.NewPermissionsRequest((Activity)context, requiredReadPermissions));
							}
							else {
								if(!currentPermissions.containsAll(requiredPublishPermissions)) { // check for publish permissions
									log("requesting new publish permissions");
									session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity)context, requiredPublishPermissions));
								}
								else {
									// get the access token
									if(session.getAccessToken() != null) {
										String accessToken = session.getAccessToken();
										log("access token received");
										// The callback can fire more than once, and an AsyncTask
										// instance may be executed only once, so only a task that
										// has not been started yet is executed.
										if(mFacebookLoginAsync.getStatus() == AsyncTask.Status.PENDING) mFacebookLoginAsync.execute(accessToken);
									}
								}
							}
						} 
						else {
							log("session is closed");
						}
					}
				});
			}
		});
		
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// check input first
				String regex = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$";
				if(!email.getText().toString().matches(regex)) Toast.makeText(context, R.string.choosepayment_earnprompt_emailerror, Toast.LENGTH_SHORT).show();
				else {
					Intent data = new Intent();
					data.putExtra("email", email.getText().toString().trim());
					// The caller receives the address in the "email" extra with RESULT_OK.
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		// Must exist before the Facebook callback can run, because the callback checks its status.
		mFacebookLoginAsync = new FacebookLoginAsync();
		
		// soft keyboard 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
	@Override
	public void onResume() {
		// A user who is already logged in never sees this screen again, for example after
		// returning from another login path.
		if(prefs.user.isLoggedIn()) finish();
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// session facebook
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		// Forwarding the result lets the Facebook session finish its login and permission dialogs.
		if(session != null) session.onActivityResult(this, requestCode, resultCode, data);
	}
	
	class FacebookLoginAsync extends AsyncTask<String, Void, LoginObject>
	{
		/**
		 * True from onPreExecute until the end of onPostExecute; isRunning() exposes it.
		 */
		private boolean isRunning = false;

		public FacebookLoginAsync() {}

		public boolean isRunning() { return isRunning; }
		
		@Override
		protected void onPreExecute() {
			progress.show();
			isRunning = true;
			super.onPreExecute();
		}
		@Override
		protected LoginObject doInBackground(String... params) {
			return mPrankdialAPI.loginFacebook(params[0], device_id);
		}
		@Override
		protected void onPostExecute(LoginObject mLoginObject) {
			// A null response gets the generic error, and the Facebook token is cleared so the
			// next tap starts a fresh session.
			if(mLoginObject == null) {
				mFacebookLoginAsync = new FacebookLoginAsync(); // a task runs only once, so prepare a fresh one for a retry
				progress.dismiss();
				genericErrorToast.show();
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			else if(mLoginObject.getError() != null) {
				// A server error is shown in a dialog, with a null message shown as empty text;
				// then the task is reset and the session cleared as on a null response.
				showNotSuccessMessage(mLoginObject.getError().getMessage());
				mFacebookLoginAsync = new FacebookLoginAsync();
				progress.dismiss();
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			else {
				// On success the API key, session type, token count and type, and login flags are
				// saved, and RESULT_OK is set before the success dialog appears.
				prefs.user.setApiKey(mLoginObject.getSession().getToken());
				prefs.user.setSessionType(mLoginObject.getSession().getType());
				prefs.user.setTokenCount(mLoginObject.getPerson().getTokens().getCount());
				prefs.user.setTokenType(mLoginObject.getPerson().getTokens().getType());
				prefs.user.setLoggedIn(true);
				prefs.user.setWasLoggedOut(false);
				prefs.app.setLogInDialogCanceled(false);
				((Activity) context).setResult(RESULT_OK);
				showSuccessMessage();
				progress.dismiss();
			}
			
			// reset
			isRunning = false;
		}
	}
	
	public void showNotSuccessMessage(String message)
	{
		if(message == null) message = "";
		
		// show the message
		if(!isFinishing()) {
			new AlertDialog.Builder(context)
			.setTitle(R.string.login_message_title)
			.setMessage(message)
			.setPositiveButton(R.string.login_message_ok, null)
			.create().show();
		}
	}
	
	public void showSuccessMessage()
	{
		// The dialog is not cancelable, so the only way out is OK, which finishes the activity.
		if(!isFinishing()) {
			new AlertDialog.Builder(context)
			.setTitle(R.string.login_message_title)
			.setMessage(R.string.login_message_success)
			.setCancelable(false)
			.setPositiveButton(R.string.login_message_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { finish(); }})
			.create().show();
		}
	}
}
