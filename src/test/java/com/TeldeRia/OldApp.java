package com.TeldeRia;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.SolsaLia.AppHost;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.Splash;
import com.TeldeRia.Preferences.PDPrefsManager;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.UUID;

/** The older app on a device of its own, started past its first run (terms agreed, tutorial seen) through Splash's sync. */
final class OldApp {

    /** A new device id for this test (the app keeps it in a static), and sounds that play 5 s. */
    static void newDevice() {
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        BaseActivity.device_id = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static Activity start(AppHost host) {
        newDevice();
        PDPrefsManager prefs = new PDPrefsManager(AppHost.app());
        prefs.app.setAgreedToTOU();
        prefs.app.setShowTurotial(false);
        host.start(new Intent(AppHost.app(), Splash.class));
        return host.followTasks();
    }
}
