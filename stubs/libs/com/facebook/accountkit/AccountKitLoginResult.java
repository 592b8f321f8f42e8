// Stand-in for Facebook Account Kit: the result that AccountKitActivity returns under RESULT_KEY.
package com.facebook.accountkit;

import android.os.Parcelable;

public interface AccountKitLoginResult extends Parcelable {
    /** The intent extra holding the result. */
    String RESULT_KEY = "account_kit_log_in_result";

    AccountKitError getError();

    boolean wasCancelled();

    String getAuthorizationCode();
}
