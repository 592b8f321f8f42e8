package com.TeldeRia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.ChoosePayment;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.Listen;
import com.TeldeRia.Activities.LoginMulti;
import com.TeldeRia.Activities.SavedPranks;
import com.TeldeRia.Activities.Splash;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The side panel of the older screens: token counter, free-call countdown, language, and where its entries lead. */
@RunWith(RobolectricTestRunner.class)
public class SidePanelTest {

    private final Locale locale = Locale.getDefault();

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void deviceAndLocaleBack() {
        BaseActivity.device_id = null;
        Locale.setDefault(locale);
    }

    @Test
    public void counterAndCountdownAfterStartupThenLanguageRestartsSplash() {
        BaseActivity.device_id = "side-panel-phone";
        new PrankdialAPI(AppHost.app()).sendPrank("pizza-delivery", "1", "2025550161", "US", "", false, "", "", false, false, null,
                BaseActivity.device_id, true);
        PDPrefsManager prefs = new PDPrefsManager(AppHost.app());
        prefs.app.setAgreedToTOU();
        prefs.app.setShowTurotial(false);
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), Splash.class));
        Activity create = host.followTasks();
        assertEquals(CreatePrank.class, create.getClass());
        assertEquals("1", text(create, R.id.baseactivity_tokeninfo_count));
        assertEquals("free calls", text(create, R.id.baseactivity_tokeninfo_text));

        create.findViewById(R.id.baseactivity_toggle).performClick();
        assertTrue(AppHost.settleUntil(() -> text(create, R.id.tv_time).startsWith("23h 59m")));

        create.findViewById(R.id.baseactivity_sidepanel_language).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.settle();
        assertEquals(Splash.class.getName(), shadowOfApp().peekNextStartedActivity().getComponent().getClassName());
        Activity restarted = host.followTasks();
        assertEquals("es", prefs.app.getLanguage());
        assertEquals("es", restarted.getResources().getConfiguration().locale.getLanguage());
        assertEquals("llamadas gratis", text(restarted, R.id.baseactivity_tokeninfo_text));
    }

    @Test
    public void entriesOpenTheOlderScreensAndLockedHistoryOffersTokens() {
        AppHost host = new AppHost();
        Activity saved = host.start(new Intent(AppHost.app(), SavedPranks.class));
        assertEquals(CreatePrank.class, open(host, saved, R.id.baseactivity_sidepanel_create));
        assertEquals(Listen.class, open(host, saved, R.id.baseactivity_sidepanel_listen));
        assertEquals(ChoosePayment.class, open(host, saved, R.id.baseactivity_sidepanel_tokens));
        assertEquals(LoginMulti.class, open(host, saved, R.id.baseactivity_sidepanel_login));

        saved.findViewById(R.id.baseactivity_sidepanel_history).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(upsell.getWindow().getDecorView()).contains("We save your pranks!"));
        upsell.findViewById(R.id.btn_get_tokens).performClick();
        assertEquals(ChoosePayment.class, host.follow().getClass());
    }

    /** Opens the side panel, taps the entry, and comes back; returns the screen the entry opened. */
    private static Class<?> open(AppHost host, Activity screen, int entry) {
        screen.findViewById(R.id.baseactivity_toggle).performClick();
        screen.findViewById(entry).performClick();
        Activity opened = host.follow();
        assertEquals(screen, host.back());
        return opened.getClass();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static org.robolectric.shadows.ShadowApplication shadowOfApp() {
        return org.robolectric.Shadows.shadowOf(AppHost.app());
    }
}
