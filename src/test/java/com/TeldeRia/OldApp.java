package com.TeldeRia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.Splash;
import com.TeldeRia.Preferences.PDPrefsManager;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** The older app on a device of its own (newDevice() before each test), started past its first run through Splash's sync. */
final class OldApp {

    /** A new device id for this test (the app keeps it in a static), sounds that play 5 s, and mounted storage with room. */
    static void newDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try { // FileProvider keeps an earlier test's storage roots in a static; this device's storage is new.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        BaseActivity.device_id = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    static Activity start(AppHost host) {
        PDPrefsManager prefs = new PDPrefsManager(AppHost.app());
        prefs.app.setAgreedToTOU();
        prefs.app.setShowTurotial(false);
        host.start(new Intent(AppHost.app(), Splash.class));
        return host.followTasks();
    }

    /** Logs in with e-mail from the screen's side panel, as a user does; returns the screen once the login's OK is pressed. */
    static Activity loginByEmail(AppHost host, Activity screen, String email, String password) {
        screen.findViewById(R.id.baseactivity_toggle).performClick();
        screen.findViewById(R.id.baseactivity_sidepanel_login).performClick();
        Activity login = host.follow();
        login.findViewById(R.id.login_choicelayout_email).performClick();
        ((EditText) login.findViewById(R.id.login_emaillayout_emailinput)).setText(email);
        ((EditText) login.findViewById(R.id.login_emaillayout_passwordinput)).setText(password);
        login.findViewById(R.id.login_emaillayout_submit).performClick();
        AppHost.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "You are logged in. Happy pranking!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return host.followTasks();
    }
}
