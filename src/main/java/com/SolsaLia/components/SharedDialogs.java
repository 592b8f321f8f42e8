/*
 * Static helpers that build and show modal dialogs for sign-in, token purchase, call results and
 * error notices. They use two patterns. loginDialog, loginToBuyDialog, upgradeBuyDialog and
 * whyCustomizePranks inflate a layout into a plain Dialog, fill its text from ApplicationSettings
 * or the arguments, and attach click listeners that may start an activity and then dismiss. The
 * other methods configure a NotificationDialogFragment through newInstance and show it with the
 * support FragmentManager under the tag "dialog", logging any exception thrown while showing.
 * Nothing is kept between calls: each call builds a new dialog and, where needed, a new
 * ApplicationSettings.
 */
package com.SolsaLia.components;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;

/**
 * Holds no fields, so every method depends only on the Context and arguments it is given, and it
 * is safe to call repeatedly; each call stacks another dialog.
 */
public class SharedDialogs {

    /**
     * Offers three sign-up rows, each of which opens LoginActivity with a different LOGIN_METHOD
     * value, plus a "later" link that only closes the dialog. It matches loginToBuyDialog except
     * for the layout and the missing FINISH_ACTIVITY_AFTER_SUCCESS extra.
     */
    public static void loginDialog(final Context mContext)
    {
        final Dialog dialog = new Dialog(mContext);
        // Must run before setContentView; Android throws if a window feature is requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_signup_dialog);

        // Views are looked up in the layout set just above, so these ids must exist in
        // fragment_signup_dialog; a missing id yields null and the cast and setText throw.
        TextView unlockTitleTextView = (TextView) dialog.findViewById(R.id.unlockTitleTextView);
        ApplicationSettings settings = new ApplicationSettings(mContext);
        // The free-call count from settings is the format argument of label_unlock_tokens, so that
        // string resource needs a placeholder matching the returned type.
        unlockTitleTextView.setText(mContext.getString(R.string.label_unlock_tokens, settings.getCountryFreeCalls()));

        // email clicked
        LinearLayout emailButton = (LinearLayout) dialog.findViewById(R.id.emailButton);
        // The anonymous listener reads dialog and mContext, which is why both are declared final.
        emailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent login = new Intent(mContext, com.SolsaLia.ui.LoginActivity.class);
                // LoginActivity reads the login method from this key, so the key and the values
                // "email", "phone" and "facebook" must match there exactly.
                login.putExtra("LOGIN_METHOD", "email");
                mContext.startActivity(login);

                // The isShowing check avoids calling dismiss on a dialog that is already closed,
                // for example when a second tap arrives after the first has dismissed it.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        // phone login / signup
        LinearLayout phoneButton = (LinearLayout) dialog.findViewById(R.id.phoneButton);
        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent login = new Intent(mContext, com.SolsaLia.ui.LoginActivity.class);
                // Same flow as the email row, with "phone" as the method value.
                login.putExtra("LOGIN_METHOD", "phone");
                mContext.startActivity(login);

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        // facebook login / signup
        LinearLayout facebookButton = (LinearLayout) dialog.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent login = new Intent(mContext, com.SolsaLia.ui.LoginActivity.class);
                // Same flow again, with "facebook" as the method value.
                login.putExtra("LOGIN_METHOD", "facebook");
                mContext.startActivity(login);

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        // later clicked
        TextView laterButton = (TextView) dialog.findViewById(R.id.laterButton);
        // "Later" starts nothing and writes no setting; it only closes the dialog, so the prompt
        // can appear again on the next call.
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        // Shown only after every listener is attached, so no tap can reach an unwired button.
        dialog.show();
    }


    /**
     * Variant of loginDialog for a purchase context. It uses fragment_signup_to_buy_dialog and
     * adds FINISH_ACTIVITY_AFTER_SUCCESS = true to each of its three login intents. The title uses
     * the same format and settings value as loginDialog.
     */
    public static void loginToBuyDialog(final Context mContext)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_signup_to_buy_dialog);

        TextView unlockTitleTextView = (TextView) dialog.findViewById(R.id.unlockTitleTextView);
        ApplicationSettings settings = new ApplicationSettings(mContext);
        unlockTitleTextView.setText(mContext.getString(R.string.label_unlock_tokens, settings.getCountryFreeCalls()));

        // email clicked
        LinearLayout emailButton = (LinearLayout) dialog.findViewById(R.id.emailButton);
        emailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent login = new Intent(mContext, com.SolsaLia.ui.LoginActivity.class);
                login.putExtra("LOGIN_METHOD", "email");
                // This boolean extra is set on all three intents in this method and never in
                // loginDialog. That is the only difference in what LoginActivity receives from the
                // two dialogs.
                login.putExtra("FINISH_ACTIVITY_AFTER_SUCCESS", true);
                mContext.startActivity(login);

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        // phone login / signup
        LinearLayout phoneButton = (LinearLayout) dialog.findViewById(R.id.phoneButton);
        phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent login = new Intent(mContext, com.SolsaLia.ui.LoginActivity.class);
                login.putExtra("LOGIN_METHOD", "phone");
                login.putExtra("FINISH_ACTIVITY_AFTER_SUCCESS", true);
                mContext.startActivity(login);

                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        // facebook login / signup
        LinearLayout facebookButton = (LinearLayout) dialog.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent login = new Intent(mContext, com.SolsaLia.ui.LoginActivity.class);
                login.putExtra("LOGIN_METHOD", "facebook");
                login.putExtra("FINISH_ACTIVITY_AFTER_SUCCESS", true);
                mContext.startActivity(login);

                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        // later clicked
        TextView laterButton = (TextView) dialog.findViewById(R.id.laterButton);
        // As in loginDialog, this only dismisses the dialog.
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }


    /**
     * Shows the user's current token balance and a button that opens BuyTokensActivity. The
     * "later" link only closes the dialog.
     */
    public static void upgradeBuyDialog(final Context mContext)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_upgrade_buy_tokens);

        // current token count, or "NO" when negative
        TextView unlockTitleTextView = (TextView) dialog.findViewById(R.id.unlockTitleTextView);
        ApplicationSettings settings = new ApplicationSettings(mContext);
        // Negative balances are replaced by the uppercased button_no label. For example, 0 shows
        // "0", 5 shows "5", and -1 shows that label instead of a number. getFreeCalls is read
        // twice, once for the test and once for the text.
        String curTokens = ((settings.getFreeCalls() >= 0) ? String.valueOf(settings.getFreeCalls()) : mContext.getResources().getString(R.string.button_no).toUpperCase());
        // The chosen text, number or word, is the single format argument of
        // label_you_have_x_tokens.
        unlockTitleTextView.setText(mContext.getString(R.string.label_you_have_x_tokens, curTokens));

        // later clicked
        TextView laterButton = (TextView) dialog.findViewById(R.id.laterButton);
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        // upgrade clicked
        Button buyTokensButton = (Button) dialog.findViewById(R.id.buyTokensButton);
        // Starts BuyTokensActivity with no extras and then closes this dialog, so returning from
        // the purchase screen does not bring the dialog back.
        buyTokensButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent buy = new Intent(mContext, com.SolsaLia.ui.BuyTokensActivity.class);
                mContext.startActivity(buy);

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        dialog.show();
    }


    /**
     * Welcome notice with a single button. Like the other single-button notices here, it passes 0
     * with a null activity name and a null second label.
     */
    public static void welcomeDialog(Context mContext)
    {
        // Argument order for newInstance is: background colour id, illustration drawable, title,
        // description, first button label, an int, an activity class name, and a second button
        // label. In this class, 1 is always paired with "com.SolsaLia.ui.BuyTokensActivity" and a
        // second label, while 0 and 3 are always paired with two nulls.
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.ill_welcome,
                        mContext.getResources().getString(R.string.title_welcome_to_prankdial),
                        mContext.getResources().getString(R.string.desc_welcome_to_prankdial),
                        mContext.getResources().getString(R.string.button_awesome),
                        0,
                        null,
                        null);
        // All these fragment dialogs share the tag "dialog". show commits a fragment transaction,
        // which throws IllegalStateException if the activity has already saved its state; the
        // catch turns that into a log line.
        try {
            if (mContext instanceof FragmentActivity) {
                // FragmentActivity covers AppCompatActivity as well, since the latter extends it,
                // so any support-library activity is handled here.
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                // This branch is reached only when mContext is not a FragmentActivity. The cast
                // then throws ClassCastException, the catch logs it, and no dialog is shown.
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and the caller gets no
            // sign that the dialog was not shown.
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }


    /**
     * Two-button notice. The first button is paired with BuyTokensActivity and the int 1, and the
     * second is labelled "cancel".
     */
    public static void noTokensDialog(Context mContext)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.no_tokens,
                        mContext.getResources().getString(R.string.title_not_enough_tokens),
                        mContext.getResources().getString(R.string.desc_not_enough_tokens),
                        mContext.getResources().getString(R.string.button_get_tokens),
                        1,
                        "com.SolsaLia.ui.BuyTokensActivity",
                        mContext.getResources().getString(R.string.button_cancel));
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }


    /**
     * Single-button notice that uses the int 3, the same value passed by the call-result and
     * purchase notices below.
     */
    public static void maintenanceModeDialog(Context mContext)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.maintenance,
                        mContext.getResources().getString(R.string.title_maintenance_mode),
                        mContext.getResources().getString(R.string.desc_maintenance_mode),
                        mContext.getResources().getString(R.string.button_ok),
                        3,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Free and paid voicemail notices share the drawable, title, button and int 3. They differ
     * only in the description string.
     */
    public static void callVoicemailFreeDialog(Context mContext)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.voicemail,
                        mContext.getResources().getString(R.string.title_call_voicemail),
                        mContext.getResources().getString(R.string.desc_call_voicemail_free),
                        mContext.getResources().getString(R.string.button_ok),
                        3,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Paid counterpart of callVoicemailFreeDialog; only desc_call_voicemail_paid differs.
     */
    public static void callVoicemailPaidDialog(Context mContext)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.voicemail,
                        mContext.getResources().getString(R.string.title_call_voicemail),
                        mContext.getResources().getString(R.string.desc_call_voicemail_paid),
                        mContext.getResources().getString(R.string.button_ok),
                        3,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Shares the call_fail drawable with callMissedDialog. The two differ only in title and
     * description.
     */
    public static void callFailedDialog(Context mContext)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.call_fail,
                        mContext.getResources().getString(R.string.title_call_failed),
                        mContext.getResources().getString(R.string.desc_call_failed),
                        mContext.getResources().getString(R.string.button_ok),
                        3,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Missed-call notice that reuses the call_fail illustration with its own title and
     * description.
     */
    public static void callMissedDialog(Context mContext)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.call_fail,
                        mContext.getResources().getString(R.string.title_call_missed),
                        mContext.getResources().getString(R.string.desc_call_missed),
                        mContext.getResources().getString(R.string.button_ok),
                        3,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * duration is inserted unchanged as the format argument of desc_call_completed, so the caller
     * must supply it already formatted for display.
     */
    public static void callSuccessDialog(Context mContext, String duration)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.call_completed,
                        mContext.getResources().getString(R.string.title_call_completed),
                        mContext.getResources().getString(R.string.desc_call_completed, duration),
                        mContext.getResources().getString(R.string.button_ok),
                        0,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Two-button notice pointing to BuyTokensActivity. It passes the app's own
     * R.color.background_light id, where most methods here pass the platform android.R.color id.
     */
    public static void removePrankByAudioDialog(Context mContext)
    {
        ApplicationSettings settings = new ApplicationSettings(mContext);

        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        R.color.background_light,
                        R.drawable.login_required,
                        mContext.getResources().getString(R.string.title_remove_prankedby),
                        mContext.getResources().getString(R.string.desc_remove_prankedby),
                        mContext.getResources().getString(R.string.button_get_tokens),
                        1,
                        "com.SolsaLia.ui.BuyTokensActivity",
                        mContext.getResources().getString(R.string.button_cancel));
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Same buttons, drawable and colour id as removePrankByAudioDialog; only the title and
     * description resources differ.
     */
    public static void internationalDialog(Context mContext)
    {
        ApplicationSettings settings = new ApplicationSettings(mContext);

        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        R.color.background_light,
                        R.drawable.login_required,
                        mContext.getResources().getString(R.string.title_internatinal_dialing),
                        mContext.getResources().getString(R.string.desc_internatinal_dialing),
                        mContext.getResources().getString(R.string.button_get_tokens),
                        1,
                        "com.SolsaLia.ui.BuyTokensActivity",
                        mContext.getResources().getString(R.string.button_cancel));
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * amount is the format argument of desc_successful_purchase; the boxed Integer is passed as is
     * to the formatter.
     */
    public static void successfulPurchase(Context mContext, Integer amount)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.success,
                        mContext.getResources().getString(R.string.title_successful_purchase),
                        mContext.getResources().getString(R.string.desc_successful_purchase, amount),
                        mContext.getResources().getString(R.string.button_ok),
                        3,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Shows a notice that embeds the given error text in its description.
     */
    public static void genericError(Context mContext, String error)
    {
        // A null context returns at once without logging, so callers may pass a context that might
        // already be gone.
        if(mContext != null) {
            DialogFragment myDialog =
                    NotificationDialogFragment.newInstance(
                            android.R.color.background_light,
                            R.drawable.error,
                            mContext.getResources().getString(R.string.title_generic_error),
                            mContext.getResources().getString(R.string.desc_generic_error, error),
                            mContext.getResources().getString(R.string.button_ok),
                            0,
                            null,
                            null);
            try {
                if (mContext instanceof FragmentActivity) {
                    myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
                } else {
                    myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
                }
            } catch (Exception e) {
                Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
            }

        }
    }

    /**
     * No-network notice with a single OK button; it passes 0 and two nulls, like the welcome and
     * call-completed notices.
     */
    public static void networkConnectionError(Context mContext)
    {
        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.no_internet,
                        mContext.getResources().getString(R.string.title_no_network),
                        mContext.getResources().getString(R.string.desc_no_network),
                        mContext.getResources().getString(R.string.button_ok),
                        0,
                        null,
                        null);
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Two-button notice pointing to BuyTokensActivity. Here the second button is labelled OK
     * rather than cancel.
     */
    public static void tooLateDialog(Context mContext)
    {
        ApplicationSettings settings = new ApplicationSettings(mContext);

        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.too_late,
                        mContext.getResources().getString(R.string.title_too_late),
                        mContext.getResources().getString(R.string.desc_too_late, settings.getTooLateTime()),
                        mContext.getResources().getString(R.string.button_get_tokens),
                        1,
                        "com.SolsaLia.ui.BuyTokensActivity",
                        mContext.getResources().getString(R.string.button_ok));
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Mirror of tooLateDialog that uses title_too_early, desc_too_early and getTooEarlyTime. It
     * keeps the too_late drawable and the OK second button.
     */
    public static void tooEarlyDialog(Context mContext)
    {
        ApplicationSettings settings = new ApplicationSettings(mContext);

        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        android.R.color.background_light,
                        R.drawable.too_late,
                        mContext.getResources().getString(R.string.title_too_early),
                        mContext.getResources().getString(R.string.desc_too_early, settings.getTooEarlyTime()),
                        mContext.getResources().getString(R.string.button_get_tokens),
                        1,
                        "com.SolsaLia.ui.BuyTokensActivity",
                        mContext.getResources().getString(R.string.button_ok));
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * Two-button notice shown with the too_many_anon drawable. It has no format arguments, so its
     * text is fixed by the resources.
     */
    public static void anonymousThrottleReachedDialog(Context mContext)
    {
        ApplicationSettings settings = new ApplicationSettings(mContext);

        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        R.color.background_light,
                        R.drawable.too_many_anon,
                        mContext.getResources().getString(R.string.title_anon_throttle_reached),
                        mContext.getResources().getString(R.string.desc_anon_throttle_reached),
                        mContext.getResources().getString(R.string.button_get_tokens),
                        1,
                        "com.SolsaLia.ui.BuyTokensActivity",
                        mContext.getResources().getString(R.string.button_cancel));
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    /**
     * The country name is the first parameter here, and the context is second, unlike the other
     * methods.
     */
    public static void unsupportedCountryDialog(String countryName, Context mContext)
    {
        ApplicationSettings settings = new ApplicationSettings(mContext);

        DialogFragment myDialog =
                NotificationDialogFragment.newInstance(
                        R.color.background_light,
                        R.drawable.not_supported,
                        mContext.getResources().getString(R.string.title_unsupported_country),
                        mContext.getResources().getString(R.string.desc_unsupported_country, countryName, countryName),
                        mContext.getResources().getString(R.string.button_get_tokens),
                        1,
                        "com.SolsaLia.ui.BuyTokensActivity",
                        mContext.getResources().getString(R.string.button_cancel));
        try {
            if (mContext instanceof FragmentActivity) {
                myDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
            } else {
                myDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "dialog");
            }
        } catch (Exception e) {
            Log.e("SharedDialogs", "Error using FragmentManager to show dialog: " + e.getMessage());
        }
    }

    // info dialogs
    public static void whyCustomizePranks(Context mContext, Integer customizeTokenCost) {
        // Shows a plain Dialog describing what customizing a call offers and what it costs, closed
        // by a single OK link. customizeTokenCost is the format argument of the cost label; the
        // four feature labels are fixed resources rendered as HTML.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_why_customize_pranks);

        TextView customizeCallCost = (TextView) dialog.findViewById(R.id.customizeCostTextView);
        // customizeTokenCost fills label_customize_cost_per_token, so a cost of 2 appears wherever
        // that string's placeholder sits.
        customizeCallCost.setText(mContext.getResources().getString(R.string.label_customize_cost_per_token, customizeTokenCost));

        TextView featureOne = (TextView) dialog.findViewById(R.id.featureOneTextView);
        // getText may return a styled CharSequence, but toString drops those spans. Html.fromHtml
        // then turns only the markup present as plain text into new styling.
        featureOne.setText(Html.fromHtml(mContext.getResources().getText(R.string.label_customize_feature_one).toString()));

        TextView featureTwo = (TextView) dialog.findViewById(R.id.featureTwoTextView);
        featureTwo.setText(Html.fromHtml(mContext.getResources().getText(R.string.label_customize_feature_two).toString()));

        TextView featureThree = (TextView) dialog.findViewById(R.id.featureThreeTextView);
        featureThree.setText(Html.fromHtml(mContext.getResources().getText(R.string.label_customize_feature_three).toString()));

        TextView featureFour = (TextView) dialog.findViewById(R.id.featureFourTextView);
        featureFour.setText(Html.fromHtml(mContext.getResources().getText(R.string.label_customize_feature_four).toString()));

        // done clicked
        TextView okButton = (TextView) dialog.findViewById(R.id.okButton);
        // OK only dismisses; no setting is changed and no activity is started.
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }
        });

        // Shown after the texts and the listener are in place, so the dialog opens fully
        // populated.
        dialog.show();
    }
}
