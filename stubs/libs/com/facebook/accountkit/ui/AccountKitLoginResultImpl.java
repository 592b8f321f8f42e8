// Stand-in for Facebook Account Kit: the login result that AccountKitActivity hands back.
package com.facebook.accountkit.ui;

import android.os.Parcel;

import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

public final class AccountKitLoginResultImpl implements AccountKitLoginResult {
    private final String authorizationCode;
    private final AccountKitError error;
    private final boolean cancelled;

    AccountKitLoginResultImpl(String authorizationCode, AccountKitError error, boolean cancelled) {
        this.authorizationCode = authorizationCode;
        this.error = error;
        this.cancelled = cancelled;
    }

    @Override
    public AccountKitError getError() {
        return error;
    }

    @Override
    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authorizationCode);
        dest.writeString(error == null ? null : error.getErrorType().name());
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResultImpl> CREATOR = new Creator<AccountKitLoginResultImpl>() {
        @Override
        public AccountKitLoginResultImpl createFromParcel(Parcel source) {
            String code = source.readString();
            String errorType = source.readString();
            boolean cancelled = source.readInt() != 0;
            AccountKitError error = errorType == null ? null : new AccountKitError(AccountKitError.Type.valueOf(errorType));
            return new AccountKitLoginResultImpl(code, error, cancelled);
        }

        @Override
        public AccountKitLoginResultImpl[] newArray(int size) {
            return new AccountKitLoginResultImpl[size];
        }
    };
}
