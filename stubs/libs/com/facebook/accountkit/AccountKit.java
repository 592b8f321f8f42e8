// Stand-in for Facebook Account Kit: initialization of the local login screen.
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {
    private static volatile boolean initialized;

    private AccountKit() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
