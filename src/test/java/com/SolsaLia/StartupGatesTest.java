package com.SolsaLia;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.SolsaLia.intro.IntroActivity;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The gates SplashActivity passes the user through before the main screen, and the intro of a first run. */
@RunWith(RobolectricTestRunner.class)
public class StartupGatesTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void audioService() {
        AppHost.serveBinding(AudioService.class);
    }


    @Test
    public void systemSettingsAreSavedThenTheMainScreenShowsTheCountryFreeCalls() {
        AppHost.firstRunDone();
        Activity main = new AppHost().launch();

        assertEquals(MainActivity.class, main.getClass());
        ApplicationSettings settings = new ApplicationSettings(main);
        assertEquals(AppHost.server.url() + "/support", settings.getSupportUrl());
        assertTrue(settings.getLanguages().contains("es-MX"));
        assertTrue(AppHost.describe(main).contains("2 free calls"));
    }

    @Test
    public void introLetsTheUserPickTheLanguageThenOpensTheMainScreen() {
        new ApplicationSettings(AppHost.app()).setTosAccepted(true);
        AppHost host = new AppHost();
        Activity intro = host.launch();
        assertEquals(IntroActivity.class, intro.getClass());

        ((Spinner) intro.findViewById(R.id.languageSpinner)).setSelection(1); // Español
        intro.findViewById(R.id.startButton).performClick();
        Activity main = host.follow();

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(AppHost.describe(main).contains("Tacos Gratis"));
    }

    @Test
    public void maintenanceShowsItsDialogAndGoesNoFurther() {
        AppHost.firstRunDone();
        String before = AppHost.server.setSetting("maintenance_mode", "1");
        try {
            Activity top = new AppHost().launch();

            assertEquals(SplashActivity.class, top.getClass());
            assertTrue(AppHost.describe(top).contains("Under maintenance"));
        } finally {
            AppHost.server.setSetting("maintenance_mode", before);
        }
    }

    @Test
    public void anotherCountryShowsTheUnsupportedCountryDialogThenGoesOn() {
        AppHost.firstRunDone();
        AppHost.server.setDetectedCountry("GB");
        try {
            AppHost host = new AppHost();
            host.launch();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("isn't available in GB"));

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertEquals(MainActivity.class, host.follow().getClass());
        } finally {
            AppHost.server.setDetectedCountry(null);
        }
    }

    @Test
    public void withoutConnectionTheStoredSettingsLeadToTheMainScreen() throws IOException {
        AppHost.firstRunDone();
        new AppHost().launch();
        String url = System.getProperty("solsalia.api.url");
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("solsalia.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            Activity main = new AppHost().launch();

            assertEquals(MainActivity.class, main.getClass());
            assertTrue(AppHost.describe(main).contains("2 free calls"));
        } finally {
            System.setProperty("solsalia.api.url", url);
        }
    }
}
