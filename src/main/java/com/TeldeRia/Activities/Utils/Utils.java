package com.TeldeRia.Activities.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.TeldeRia.Preferences.PDPrefsManager;

public class Utils {

    /**
     * The first email address among the device's accounts, or "" when there is none or the
     * accounts can't be read.
     */
    public static String getUsersEmailAddress(Context context) {
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Validator.checkEmail(account.name)) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            // no permission to read the accounts
        }
        return "";
    }

    /**
     * The address the user last gave, else the one of the device's accounts.
     */
    public static String getUsersEmailAddress(PDPrefsManager prefs, Context context) {
        String lastUsed = prefs.app.getLastUsedEmail();
        return TextUtils.isEmpty(lastUsed) ? getUsersEmailAddress(context) : lastUsed;
    }

    public static void alarmManagerSetExact(Context context, int type, long triggerAtMillis, PendingIntent operation) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }
}
