package com.TeldeRia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.SolsaLia.AppHost;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.Splash;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.TeldeRiaUtil.NonMarketAppUpdater.AppDownloaderService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash offers an update outside the store when the server names a newer version; the APK downloads to the phone. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private String version;

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void newerVersionOnTheServer() {
        version = AppHost.server.setSetting("app_version", "109");
        PDPrefsManager prefs = new PDPrefsManager(AppHost.app());
        prefs.app.setAgreedToTOU();
        prefs.app.setShowTurotial(false);
    }

    @After
    public void versionBack() {
        AppHost.server.setSetting("app_version", version);
    }

    @Test
    public void updateDownloadsTheApkAndOffersToInstallIt() throws Exception {
        OldApp.newDevice();
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), Splash.class));
        host.followTasks();
        assertEquals("A new version is available. Update now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent download = shadowOf(AppHost.app()).getNextStartedService();
        while (!download.getComponent().getClassName().equals(AppDownloaderService.class.getName())) {
            download = shadowOf(AppHost.app()).getNextStartedService();
        }
        assertEquals(CreatePrank.class, host.followTasks().getClass());

        Robolectric.buildService(AppDownloaderService.class, download).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.settleUntil(() -> shadowOf(notifications).getNotification(2) != null));
        Notification done = shadowOf(notifications).getNotification(2);
        assertTrue(String.valueOf(shadowOf(done).getContentText()).startsWith("Press here to install"));
        assertEquals("content", shadowOf(done.contentIntent).getSavedIntent().getData().getScheme());
        File[] apks = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        assertEquals(1, apks.length);
        assertEquals("placeholder APK", new String(Files.readAllBytes(apks[0].toPath())));
    }

    @Test
    public void anIgnoredVersionIsNotOfferedAgain() {
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), Splash.class));
        host.followTasks();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals(CreatePrank.class, host.followTasks().getClass());

        AppHost again = new AppHost();
        again.start(new Intent(AppHost.app(), Splash.class));
        assertEquals(CreatePrank.class, again.followTasks().getClass());
    }
}
