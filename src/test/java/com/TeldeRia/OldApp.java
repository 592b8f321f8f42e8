package com.TeldeRia;

import android.app.Activity;
import android.content.Intent;

import com.SolsaLia.AppHost;
import com.TeldeRia.Activities.Splash;
import com.TeldeRia.Preferences.PDPrefsManager;

import org.robolectric.shadows.ShadowMediaPlayer;

/** The older app started past its first run (terms agreed, tutorial seen), then Splash's sync; sounds play 5 s. */
final class OldApp {

    static Activity start(AppHost host) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PDPrefsManager prefs = new PDPrefsManager(AppHost.app());
        prefs.app.setAgreedToTOU();
        prefs.app.setShowTurotial(false);
        host.start(new Intent(AppHost.app(), Splash.class));
        return host.followTasks();
    }
}
