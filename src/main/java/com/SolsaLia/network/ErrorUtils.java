/*
 * Turns a failed API response, given as an HTTP status code and the raw body text, into feedback
 * shown on the given Context. Feedback is throttled through a last-error timestamp read and
 * written via ApplicationSettings. The timestamp is updated before anything is shown, so across
 * calls at most one reaction runs per throttle window. Known gateway and server codes map directly
 * to SharedDialogs helpers or to a logout. Every other code is treated as an API error body: it is
 * first matched against a fixed rate-limit string, and otherwise parsed as JSON into APIError,
 * whose tagged errors each select a dialog.
 */
package com.SolsaLia.network;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.Constants;
import com.SolsaLia.R;
import com.SolsaLia.components.SharedDialogs;
import com.SolsaLia.models.APIError;
import com.SolsaLia.models.User;
import com.google.gson.Gson;

import java.util.List;

/**
 * Has only static behaviour; the one piece of state that carries between calls is the last-error
 * timestamp kept in ApplicationSettings, not a field of this class.
 */
public class ErrorUtils {

  /**
   * Expects code to be the HTTP status and data the response body as text; because dialogs may be
   * shown, the context must be one that can host an AlertDialog. With a null context the body is
   * only logged.
   */
  public static void handleError(Context context, int code, String data) {
    if (context == null) {
      Log.e("ERRORAPI", "Could not get context.. but .." + data);
    } else {
      ApplicationSettings settings = new ApplicationSettings(context);

      // If the last error was stored at T, a call at T + NOTIFICATION_THROTTLE - 1 is ignored
      // entirely, while one at exactly T + NOTIFICATION_THROTTLE passes, because the test is >=.
      Long currentTimestamp = System.currentTimeMillis();
      // Throttle dialog boxes
      if (currentTimestamp - settings.getLastErrorTimestamp() >= Constants.NOTIFICATION_THROTTLE) {
        // Stored before the switch, so even branches that show nothing still start a new throttle
        // window, such as a 401 with no logged-in user or an invalid_token tag.
        settings.setLastErrorTimestamp(currentTimestamp);

        switch (code) {
          // 503 and 502 both lead to the maintenance dialog, while 504 leads to the network
          // connection dialog.
          case 503:
            SharedDialogs.maintenanceModeDialog(context);
            break;
          // Logout runs only while the settings report a logged-in user, so further 401s after
          // logout do nothing.
          case 401:
            if (settings.isUserLoggedIn()) {
              User.performLogout(context);
            }
            break;
          // In production a 500 shows the generic error; in any other build it shows the
          // maintenance dialog instead.
          case 500:
            if (Constants.isProduction()) {
              SharedDialogs.genericError(context, "");
            } else {
              SharedDialogs.maintenanceModeDialog(context);
            }
            break;
          case 502:
            SharedDialogs.maintenanceModeDialog(context);
            break;
          case 504:
            SharedDialogs.networkConnectionError(context);
            break;
          // Any other status goes through the body. An exact match on the rate-limit text shows a
          // localized dialog without parsing; anything else is parsed as JSON.
          default: // Handle errors from our API
            // Check if this is the api threshold error
            if (data.equals("Too Many Attempts.")) {
              // Construct a default dialog box
              new AlertDialog.Builder(context)
                  .setTitle(context.getResources().getString(R.string.title_request_throttle_limit))
                  .setMessage(
                      context.getResources().getString(R.string.desc_request_throttle_limit))
                  .setPositiveButton(android.R.string.ok,
                      new DialogInterface.OnClickListener() {
                        // The OK button only dismisses the dialog; no further action follows.
                        public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                        }
                      })
                  .setIcon(android.R.drawable.ic_dialog_alert).show();
            } else {
              APIError apierror = null;
              // A parse failure is caught and leaves apierror null, which then takes the generic
              // error path below instead of throwing to the caller.
              try {
                // The raw body is logged before parsing, so it is visible even when parsing fails.
                Log.e("ERRORAPI", data);
                Gson gson = new Gson();
                apierror = gson.fromJson(data, APIError.class);
              } catch (Exception e) {
                // Error body is not in the expected JSON format; handled as unknown below
                Log.e("ERRORAPI", "Could not parse: " + e.getMessage());
              }
              if (apierror != null) {
                // A body that parses but has no errors list is handled the same way as one that
                // cannot be parsed.
                if (apierror.getErrors() != null) {
                  List<com.SolsaLia.models.Error> errors = apierror.getErrors();
                  // Errors are handled in list order, so a body with several errors can show
                  // several dialogs one after another.
                  for (int i = 0; i < errors.size(); i++) {
                    com.SolsaLia.models.Error error = errors.get(i);
                    Log.e("ERRORAPI", error.getTag());

                    // In production, a message containing SQLSTATE replaces all feedback with the
                    // generic error and returns, so later entries are not processed. Outside
                    // production, such messages are shown like any other.
                    if (Constants.isProduction() && error.getMessage().contains("SQLSTATE")) {
                      Log.e("ERRORAPI", "SQL error in API error catch");
                      SharedDialogs.genericError(context, "");
                      return;
                    } else {
                      // The tag selects the reaction: invalid_token is silent, not_enough_tokens
                      // uses the shared no-tokens dialog, and the remaining tags show the server's
                      // message in an alert.
                      switch (error.getTag()) {
                        case "invalid_token":
                          break;
                        case "not_enough_tokens":
                          SharedDialogs.noTokensDialog(context);
                          break;
                        // Shows the server's message as it is, with no title set.
                        case "number_throttled":
                          new AlertDialog.Builder(context)
                              .setMessage(error.getMessage())
                              .setPositiveButton(android.R.string.ok,
                                  new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                    }
                                  })
                              .setIcon(android.R.drawable.ic_dialog_alert).show();
                          break;
                        case "cloudflare_block":
                          // show() is wrapped so that an exception raised while opening the alert
                          // is logged rather than thrown out of handleError.
                          try {
                            new AlertDialog.Builder(context)
                                .setTitle("")
                                .setMessage(error.getMessage())
                                .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                      }
                                    })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                          } catch (Exception e) {
                            Log.e("ERRORAPI", "Could not open alertdialog: " + e.getMessage());
                          }
                        // Any unrecognised tag shows the server-provided message verbatim under an
                        // empty title, with the same log-instead-of-throw guard.
                        default:
                          try {
                            new AlertDialog.Builder(context)
                                .setTitle("")
                                .setMessage(error.getMessage())
                                .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                      }
                                    })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                          } catch (Exception e) {
                            Log.e("ERRORAPI", "Could not open alertdialog: " + e.getMessage());
                          }
                      }
                    }
                  }
                } else {
                  Log.e("ERRORAPI", "Unknown error in API error catch");
                  SharedDialogs.genericError(context, "");
                  return;
                }
              } else {
                // Reached when the body could not be parsed at all; the return ends handling at
                // once.
                Log.e("ERRORAPI", "Unknown error in API error catch");
                SharedDialogs.genericError(context, "");
                return;
              }
            }
        }
      }
    }
  }
}
