package com.TeldeRia.Activities.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.SolsaLia.R;

public class Validator {

    public static boolean checkEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Like checkEmail, and tells the user when the address is not valid.
     */
    public static boolean checkEmailWithToast(Context context, String email) {
        if (checkEmail(email)) {
            return true;
        }
        Toast.makeText(context, R.string.emailnapper_invalidemail, Toast.LENGTH_SHORT).show();
        return false;
    }
}
