// Stand-in for Facebook Account Kit: why a login failed.
package com.facebook.accountkit;

public final class AccountKitError {
    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    public enum Type {
        INITIALIZATION_ERROR("Account Kit is not initialized"),
        ARGUMENT_ERROR("The login screen was started without a configuration");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
