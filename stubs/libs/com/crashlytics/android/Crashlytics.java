// Stand-in for Crashlytics: a Fabric kit keeping user details in memory; no crash is recorded or sent.
package com.crashlytics.android;

import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
    }

    @Override
    protected void onStart(Context context) {
        synchronized (Crashlytics.class) {
            instance = this;
        }
    }

    /** The kit started last, or a new one when none was started. */
    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void setUserIdentifier(String id) {
        getInstance().core.setString("userIdentifier", id);
    }

    public static void setUserEmail(String email) {
        getInstance().core.setString("userEmail", email);
    }

    public static void setUserName(String name) {
        getInstance().core.setString("userName", name);
    }

    /** The pre-Fabric start call. */
    public static void start(Context context) {
        Fabric.with(context, new Crashlytics());
    }
}
