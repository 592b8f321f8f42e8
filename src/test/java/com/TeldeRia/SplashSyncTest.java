package com.TeldeRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.SolsaLia.AppHost;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.Splash;
import com.TeldeRia.Activities.Tutorial.TutorialActivity;
import com.TeldeRia.Database.AreaCodeDB;
import com.TeldeRia.Database.CountriesDB;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.Preferences.PDPrefsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the older app's start-up sync, from Splash's intent. */
@RunWith(RobolectricTestRunner.class)
public class SplashSyncTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        OldApp.newDevice();
    }

    @Test
    public void firstRunSyncsTablesAndTokensThenShowsTutorial() {
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), Splash.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity next = host.followTasks();

        assertEquals(TutorialActivity.class, next.getClass());
        assertEquals(6, PranksDB.getInstance().getEntryCount());
        assertEquals(4, new CountriesDB(next).getEntryCount());
        assertEquals(3, new AreaCodeDB(next).getEntryCount());
        assertEquals(2, new PDPrefsManager(next).user.getTokenCount());
    }

    @Test
    public void serverDownShowsItsMessageAndGoesNoFurther() {
        String before = AppHost.server.setSetting("maintenance_mode", "1");
        try {
            AppHost host = new AppHost();
            host.start(new Intent(AppHost.app(), Splash.class));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Activity shown = host.followTasks();

            assertEquals(Splash.class, shown.getClass());
            assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("down for maintenance"));
        } finally {
            AppHost.server.setSetting("maintenance_mode", before);
        }
    }

    @Test
    public void laterRunGoesToCreatePrank() {
        assertEquals(CreatePrank.class, OldApp.start(new AppHost()).getClass());
    }
}
