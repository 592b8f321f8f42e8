/*
 * Runs a login screen that switches a ViewFlipper among a chooser, an email-and-password form, a
 * token-ID form with a captcha image, and a registration form. Each submit shows the shared
 * progress dialog and calls LoginHelper.login on a new thread with the same loginCallback. That
 * callback shows the error and resets the inputs or session for that login type, or saves the
 * result to prefs and shows a success dialog. Facebook login runs through the Facebook SDK
 * session, and onActivityResult hands activity results back to it. The token-ID path sends the sid
 * stored by TokenIDLoadNewCaptchaAsync, which runs at creation and again after each failed
 * token-ID login.
 */
package com.TeldeRia.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Utils.LoginHelper;
import com.TeldeRia.Activities.Utils.LoginHelper.LoginCallback;
import com.TeldeRia.Activities.Utils.LoginHelper.LoginType;
import com.TeldeRia.Activities.Utils.Utils;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.GetCaptchaObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.LoginObject;
import com.facebook.Session;
import com.facebook.SessionState;
import com.mobileapptracker.MobileAppTracker;
import com.russainUtil.OutValue;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class LoginMulti extends BaseActivityWithSidePanel
{
	/**
	 * Marks which flipper panel is showing, so that onKeyDown can tell whether Back should return
	 * to the chooser.
	 */
	enum Mode
	{
		Choose, Facebook, Email, TokenID,
	}

	Mode				currentMode;
	ViewFlipper			flipper;
	ViewFlipper			tokenid_Flipper;
	EditText			email_Email, email_Password;
	LinearLayout		choice_Layout, choice_Facebook, choice_orText, choice_Email, choice_TokenID, choice_Register;
	LinearLayout		email_Layout;
	LinearLayout		tokenid_Layout;
	LinearLayout		register_Facebook;

	LinearLayout		register_Layout;
	EditText			register_Email, register_Password, register_PasswordConfirm;
	Button				email_forgot, tokenid_forgot, email_Submit, register_submit, tokenid_Submit;
	ImageView			tokenid_Image;
	EditText			tokenid_TokenID, tokenid_Captcha;
	/**
	 * Written by TokenIDLoadNewCaptchaAsync on its background thread and read by the token-ID
	 * login thread. It keeps its previous value when a captcha load returns no object.
	 */
	String				tokenid_sid;

	/**
	 * A fresh instance is made for each load because an AsyncTask can be executed only once.
	 */
	TokenIDLoadNewCaptchaAsync	mTokenIDLoadNewCaptchaAsync;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		BaseActivity.log("Login onCreate");
		setContentView(R.layout.login_multi);
		
		// The progress dialog comes from the base activity and is shared by every login path;
		// loginCallback dismisses it at the end of each result.
		progress.setMessage(getString(R.string.login_loading));

		// Choose
		choice_Layout = (LinearLayout) findViewById(R.id.login_choicelayout);
		choice_Facebook = (LinearLayout) findViewById(R.id.login_choicelayout_facebook);
		choice_orText = (LinearLayout) findViewById(R.id.login_choicelayout_or);
		choice_Email = (LinearLayout) findViewById(R.id.login_choicelayout_email);
		choice_TokenID = (LinearLayout) findViewById(R.id.login_choicelayout_tokenid);
		choice_Register = (LinearLayout) findViewById(R.id.login_choicelayout_register);

		// Build.VERSION.SDK is a string, so it is parsed to compare API levels.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

		BaseActivity.log("sdk version = " + sdkVersion);

		// Below level 8 the Facebook option and the "or" separator are hidden together, so the
		// chooser does not show a separator with nothing before it.
		if (sdkVersion < 8)
		{
			choice_Facebook.setVisibility(View.GONE);
			choice_orText.setVisibility(View.GONE);
		}
		choice_Facebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// openActiveSession may call the status callback more than once per click, for
				// example after a permission request. This flag makes sure publish permissions are
				// requested at most once for each click.
				final OutValue<Boolean> isPermissionsAsked = new OutValue<Boolean>(false);
				Session.openActiveSession((Activity) context, true, new Session.StatusCallback()
				{
					@Override
					public void call(Session session, SessionState state, Exception exception)
					{
						if (session.isOpened())
						{
							BaseActivity.log("session is open");

							List<String> currentPermissions = session.getPermissions();
							List<String> requiredPublishPermissions = Arrays.asList("publish_stream", "publish_actions");

							// Both publish permissions must already be granted to skip the
							// request. If they are missing but were already asked for, the flow
							// falls through and logs in with whatever token the session holds.
							if (!currentPermissions.containsAll(requiredPublishPermissions) && !isPermissionsAsked.value)
							{
								// publish permissions are requested only once per click
								BaseActivity.log("requesting new publish permissions");
								session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) context, requiredPublishPermissions));
								isPermissionsAsked.value = true;
							}
							else
							{
								// permissions granted or already requested, continue...
								if (session.getAccessToken() != null)
								{
									final String accessToken = session.getAccessToken();

									BaseActivity.log("access token received");

									progress.show();
									new Thread(new Runnable()
									{

										@Override
										public void run()
										{
											// The access token is captured in a final local
											// because the thread runs after the callback returns.
											LoginHelper.login(mPrankdialAPI, device_id, LoginHelper.LoginType.FACEBOOK, loginCallback, accessToken);
										}
									}).start();
								}
								else
								{
									BaseActivity.log("login failed");
								}
							}
						}
						else
						{
							BaseActivity.log("session is closed");
						}
					}
				});
			}
		});
		choice_Email.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				flipper.setDisplayedChild(flipper.indexOfChild(email_Layout));
				currentMode = Mode.Email;
			}
		});
		choice_TokenID.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				flipper.setDisplayedChild(flipper.indexOfChild(tokenid_Layout));
				currentMode = Mode.TokenID;
			}
		});
		choice_Register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				flipper.setDisplayedChild(flipper.indexOfChild(register_Layout));
				currentMode = Mode.TokenID;
			}
		});

		// The flipper is looked up only after the chooser listeners are attached. This works
		// because those listeners read the field only when clicked, after onCreate has finished.
		flipper = (ViewFlipper) findViewById(R.id.login_flipper);

		// BY Email
		email_Layout = (LinearLayout) findViewById(R.id.login_emaillayout);
		email_Email = (EditText) findViewById(R.id.login_emaillayout_emailinput);
		email_Password = (EditText) findViewById(R.id.login_emaillayout_passwordinput);
		email_forgot = (Button) findViewById(R.id.login_emaillayout_forgot);
		email_Submit = (Button) findViewById(R.id.login_emaillayout_submit);
		email_forgot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String url = "http://www.service.example/account/recover";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		email_Submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				progress.show();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// The input text is read on the worker thread when it runs, not at click
						// time.
						LoginHelper.login(mPrankdialAPI, device_id, LoginHelper.LoginType.EMAIL, loginCallback, email_Email.getText().toString(),
								email_Password.getText().toString());
					}
				}).start();
			}
		});

		// By TokenID
		tokenid_Layout = (LinearLayout) findViewById(R.id.login_tokenlayout);
		tokenid_TokenID = (EditText) findViewById(R.id.login_tokenlayout_tokenidinput);
		tokenid_forgot = (Button) findViewById(R.id.login_tokenlayout_forgot);
		tokenid_Flipper = (ViewFlipper) findViewById(R.id.login_tokenlayout_flipper);
		tokenid_Image = (ImageView) findViewById(R.id.login_tokenlayout_image);
		tokenid_Captcha = (EditText) findViewById(R.id.login_tokenlayout_captchainput);
		tokenid_Submit = (Button) findViewById(R.id.login_tokenlayout_submit);
		tokenid_forgot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String url = "http://www.service.example/account/recover";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		tokenid_Submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When the token field holds exactly "test", the click does nothing. Any other
				// text, empty included, starts a token-ID login with the captcha answer and the
				// sid from the latest captcha load.
				if (!(tokenid_TokenID.getText().toString().equals("test")))
				{
					progress.show();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// call login function
							LoginHelper.login(mPrankdialAPI, device_id, LoginHelper.LoginType.TOKEN_ID, loginCallback, tokenid_TokenID.getText().toString(),
									tokenid_Captcha.getText().toString(), tokenid_sid);
						}
					}).start();
				}
			}
		});

		// Loads the first captcha now, so a sid is normally in place before the user can submit
		// the token-ID form.
		mTokenIDLoadNewCaptchaAsync = new TokenIDLoadNewCaptchaAsync();
		mTokenIDLoadNewCaptchaAsync.execute();

		// Register
		register_Layout = (LinearLayout) findViewById(R.id.login_registerlayout);
		register_Facebook = (LinearLayout) findViewById(R.id.login_registerLayout_facebook);
		register_Email = (EditText) findViewById(R.id.login_registerlayout_emailinput);
		register_Password = (EditText) findViewById(R.id.login_registerlayout_passwordinput);
		register_PasswordConfirm = (EditText) findViewById(R.id.login_registerlayout_passwordconfirminput);
		register_submit = (Button) findViewById(R.id.login_registerlayout_submit);
		register_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A mismatch shows a dialog and returns before the progress dialog is shown, so no
				// login thread starts.
				if (!register_Password.getText().toString().equals(register_PasswordConfirm.getText().toString()))
				{
					showNotSuccessMessage("Passwords do not match");
					return;
				}
				progress.show();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						LoginHelper.login(mPrankdialAPI, device_id, LoginHelper.LoginType.REGISTER, loginCallback, register_Email.getText().toString(),
								register_Password.getText().toString());
					}
				}).start();
			}
		});
		register_Facebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Reuses the chooser's Facebook flow, including its one-time permission request.
				choice_Facebook.performClick();
			}
		});
		
		// Pre-fills registration with an address obtained from the device through Utils.
		register_Email.setText(Utils.getUsersEmailAddress(LoginMulti.this));

		flipper.setDisplayedChild(flipper.indexOfChild(choice_Layout));
		currentMode = Mode.Choose;

		// The incoming panel slides from one full width to the right of its own position to its
		// place while fading in over 500 ms.
		TranslateAnimation inTransAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float) 1.0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		inTransAnim.setDuration(500);
		AlphaAnimation inAlphaAnim = new AlphaAnimation(0, 1);
		inAlphaAnim.setDuration(500);
		// Passing true makes the translate and alpha animations share one interpolator, so the
		// slide and the fade stay in step.
		AnimationSet inAnimSet = new AnimationSet(true);
		inAnimSet.addAnimation(inTransAnim);
		inAnimSet.addAnimation(inAlphaAnim);
		flipper.setInAnimation(inAnimSet);

		// The outgoing panel slides one width to the left while fading out, the mirror of the
		// in-animation.
		TranslateAnimation outTransAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -(float) 1.0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		outTransAnim.setDuration(500);
		AlphaAnimation outAlphaAnim = new AlphaAnimation(1, 0);
		outAlphaAnim.setDuration(500);
		AnimationSet outAnimSet = new AnimationSet(true);
		outAnimSet.addAnimation(outTransAnim);
		outAnimSet.addAnimation(outAlphaAnim);
		flipper.setOutAnimation(outAnimSet);
	}

	@Override
	public void onResume()
	{
		// A user who is already logged in, for example after returning from another screen, leaves
		// this activity at once.
		if (prefs.user.isLoggedIn())
		{
			finish();
		}
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook login dialogs return through here. The session must receive the result to
		// finish opening and to fire the status callback set in onCreate.
		Session session = Session.getActiveSession();
		if (session != null)
			session.onActivityResult(LoginMulti.this, requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, @NotNull KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back from any form returns to the chooser and consumes the key. Only on the chooser
			// does Back reach the default handling.
			if (currentMode != Mode.Choose)
			{
				flipper.setDisplayedChild(flipper.indexOfChild(choice_Layout));
				currentMode = Mode.Choose;
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	LoginCallback	loginCallback	= new LoginCallback()
									{
										@Override
										public void onLoginResult(LoginObject loginObject, LoginType loginType)
										{
											// A null result is treated as a failed request, not a
											// rejected login, so only the generic toast is shown.
											if (loginObject == null)
											{
												genericErrorToast.show();
												if (LoginType.FACEBOOK.equals(loginType))
												{
													// Clearing the token makes the next Facebook click
													// start a new session, not reuse the failed one.
													Session.getActiveSession().closeAndClearTokenInformation();
												}
												else if (LoginType.EMAIL.equals(loginType))
												{
													// Nothing
												}
												else if (LoginType.TOKEN_ID.equals(loginType))
												{
													// Fetches a new captcha and sid for the next
													// attempt.
													mTokenIDLoadNewCaptchaAsync = new TokenIDLoadNewCaptchaAsync();
													mTokenIDLoadNewCaptchaAsync.execute();
												}
											}
											else
											{
												if (loginObject.getError() != null)
												{
													showNotSuccessMessage(loginObject.getError().getMessage());
													if (LoginType.FACEBOOK.equals(loginType))
													{
														Session.getActiveSession().closeAndClearTokenInformation();
													}
													else if (LoginType.EMAIL.equals(loginType))
													{
														email_Email.setText("");
														email_Password.setText("");
													}
													else if (LoginType.TOKEN_ID.equals(loginType))
													{
														mTokenIDLoadNewCaptchaAsync = new TokenIDLoadNewCaptchaAsync();
														mTokenIDLoadNewCaptchaAsync.execute();
														// An InvalidCaptcha error keeps the entered token ID
														// and clears only the captcha answer. Every other
														// error type clears both fields.
														if ("InvalidCaptcha".equals(loginObject.getError().getType()))
														{
															tokenid_Captcha.setText("");
														}
														else if ("InvalidLogin".equals(loginObject.getError().getType()))
														{
															tokenid_TokenID.setText("");
															tokenid_Captcha.setText("");
														}
														else
														{
															tokenid_TokenID.setText("");
															tokenid_Captcha.setText("");
														}
													}
												}
												else
												{
													// Long.parseLong throws NumberFormatException on a
													// non-numeric person id, and that exception is not
													// caught here. The token id parse below is wrapped,
													// so a bad token id only prints a stack trace.
													long personId = Long.parseLong(loginObject.getSession().getPerson_id());
													try
													{
														long tokenId = Long.parseLong(loginObject.getPerson().getToken_id());
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}

													// Saving to prefs before the dialog appears means
													// onResume sees a logged-in user if the activity
													// comes back to the front.
													LoginHelper.saveLoginObjectIntoPrefs(loginObject, prefs);
													((Activity) context).setResult(Activity.RESULT_OK);
													showSuccessMessage();
												}
											}
											// Reached on every path that returns normally, so the
											// progress dialog shown by each submit is closed.
											progress.dismiss();
										}
									};

	/**
	 * Uses the session's person id as the tracker user id and records a "login" action.
	 */
	private void sendMobileAppTrackingLoginEvent(LoginObject mLoginObject)
	{
		MobileAppTracker mobileAppTracker = MobileAppTracker.getInstance();
		mobileAppTracker.setUserId(mLoginObject.getSession().getPerson_id());
		mobileAppTracker.measureAction("login");
	}

	public void showNotSuccessMessage(String message)
	{
		// A null server message becomes an empty string, so the dialog still shows its title and
		// OK button.
		if (message == null)
			message = "";

		// A dialog is built only while the activity is not finishing, because a result can arrive
		// after the user has left.
		if (!isFinishing())
		{
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setTitle(R.string.login_message_title).setMessage(message).setPositiveButton(R.string.login_message_ok, null);
			b.create().show();
		}
	}

	public void showSuccessMessage()
	{
		if (!isFinishing())
		{
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			// Not cancelable, so the only way out is OK, which always finishes the activity.
			b.setTitle(R.string.login_message_title).setMessage(R.string.login_message_success).setCancelable(false).setPositiveButton(R.string.login_message_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The keyboard is hidden for each form field before finishing, so the soft
					// keyboard does not stay open on the next screen.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(email_Email.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(email_Password.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(tokenid_Captcha.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(tokenid_TokenID.getWindowToken(), 0);
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							boolean reminder = false;
							String result = mPrankdialAPI.remindEmail(null, prefs.user.getApiKey(), device_id);
							// The API result is compared with the literal text "null". Any parse
							// failure or missing key leaves reminder false, and false is still
							// stored.
							if (!"null".equals(result))
							{
								try
								{
									JSONObject jObj = new JSONObject(result);
									reminder = jObj.getInt("reminder_setting") == 1 ? true : false;
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							prefs.app.setReminderEmail(reminder);
						}
					}).start();
					// finish() runs at once without waiting for the reminder thread, which writes
					// prefs whenever it completes.
					finish();
				}
			});
			b.create().show();
		}
	}

	/**
	 * Shows the first child of tokenid_Flipper while loading, then advances to the next child with
	 * the fetched captcha image.
	 */
	class TokenIDLoadNewCaptchaAsync extends AsyncTask<String, Void, Bitmap>
	{
		@Override
		protected void onPreExecute()
		{
			tokenid_Flipper.setDisplayedChild(0);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			// Returns null when no captcha object comes back. In that case the sid is not updated
			// and onPostExecute clears the image.
			GetCaptchaObject mGetCaptchaObject = mPrankdialAPI.getCaptchaUrlWithSid();
			if (mGetCaptchaObject == null)
			{
				return null;
			}
			else
			{
				// The sid is stored before the image download, so it is kept even when the
				// download fails.
				tokenid_sid = mGetCaptchaObject.getSid();
				Bitmap bitmap = null;
				try
				{
					// Any Throwable from the download is caught and printed, and the task then
					// returns a null bitmap.
					bitmap = mPrankdialAPI.connection.getBitmapFromURL(mGetCaptchaObject.getUrl());
				}
				catch (Throwable mThrowable)
				{
					mThrowable.printStackTrace();
				}
				return bitmap;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			// A null bitmap clears the image; the flipper still advances, so the loading state
			// always ends.
			tokenid_Image.setImageBitmap(result);
			tokenid_Flipper.showNext();
			super.onPostExecute(result);
		}
	}
}
