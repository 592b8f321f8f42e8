package com.SolsaLia;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.SolsaLia.intro.IntroActivity;
import com.SolsaLia.ui.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts from its launcher as Android starts it, and reaches its first screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void launcherShowsTermsThenIntroOnFirstRun() {
        AppHost host = new AppHost();
        Activity splash = host.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(terms.getWindow().getDecorView()).contains("Terms of Service"));

        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity next = host.follow();

        assertEquals(IntroActivity.class, next.getClass());
        assertTrue(new ApplicationSettings(next).isTosAccepted());
        assertTrue(splash.isFinishing());
    }
}
