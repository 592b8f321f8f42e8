package com.SolsaLia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.SolsaLia.history.CallHistoryFragment;
import com.SolsaLia.network.RequestInterface;
import com.SolsaLia.network.ServiceGenerator;
import com.SolsaLia.pranks.PranksFragment;
import com.SolsaLia.reactions.ReactionsFragment;
import com.SolsaLia.ui.AccountFragment;
import com.SolsaLia.ui.GetTokensFragment;
import com.SolsaLia.ui.LoginActivity;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.WhyTokensActivity;

import com.SolsaLia.services.AudioService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, the balance, the free-call countdown, the language, the update prompt; the hidden reset. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void firstRun() {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
    }

    private static Class<?> shownTab(Activity main) {
        Fragment shown = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_container);
        return shown.getClass();
    }

    private static boolean languageShown(Activity main) {
        return main.findViewById(R.id.toolbar).findViewById(R.id.languageSpinner).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signedInBalanceComesFromTheServerAndTheTabsSwitch() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        login.findViewById(R.id.loginTokenButton).performClick();
        AlertDialog token = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) token.findViewById(R.id.tokenEditText)).setText("TK1002");
        token.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();

        AppHost app = new AppHost();
        Activity main = app.launch();
        int balance = AppHost.server.balance(new ApplicationSettings(main).getUserId());
        assertTrue(AppHost.describe(main).contains(balance + " tokens"));
        Class<?>[] tabs = {PranksFragment.class, CallHistoryFragment.class, GetTokensFragment.class, ReactionsFragment.class, AccountFragment.class};
        for (int i = 1; i < tabs.length; i++) {
            LoginTest.tab(app, i);
            assertEquals(tabs[i], shownTab(main));
        }
        assertFalse(languageShown(main));

        app.back(); // the app itself switches back to the first tab

        assertEquals(PranksFragment.class, shownTab(main));
        assertTrue(languageShown(main));
    }

    @Test
    public void usedUpFreeCallsShowTheRefillCountdown() throws IOException {
        AppHost host = new AppHost();
        host.launch();
        host.signInByPhone("+15557000801");
        RequestInterface api = ServiceGenerator.createService(RequestInterface.class, new ApplicationSettings(AppHost.app()).getJwtToken());
        for (String phone : new String[]{"+12025550181", "+12025550182"}) {
            assertTrue(api.performCall(2, phone, "", 0, 0, null, new HashMap<String, Integer>()).execute().isSuccessful());
        }

        AppHost app = new AppHost();
        Activity main = app.launch();
        LoginTest.tab(app, 1);

        String title = AppHost.describe(main);
        assertTrue(title, title.contains("until your next free call"));
        assertTrue(title, title.matches("(?s).*\\n  2[0-3]:\\d\\d:\\d\\d\\n.*"));
    }

    @Test
    public void languageSwitchReloadsThePranks() {
        Activity main = new AppHost().launch();
        assertFalse(AppHost.describe(main).contains("Tacos Gratis"));

        Spinner language = main.findViewById(R.id.toolbar).findViewById(R.id.languageSpinner);
        language.setSelection(1); // Español
        AppHost.settle();

        assertEquals("es-ES", new ApplicationSettings(main).getPreferredLanguage());
        assertTrue(AppHost.describe(main).contains("Tacos Gratis"));
    }

    @Test
    public void newerVersionOnTheServerPromptsAnUpdate() {
        new AppHost().launch();
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppHost.app().getPackageName())), store);
        String before = AppHost.server.setSetting("app_version", "109");
        try {
            Activity main = new AppHost().launch();

            assertTrue(AppHost.describe(main).contains("Update available"));
        } finally {
            AppHost.server.setSetting("app_version", before);
        }
    }

    @Test
    public void tenTapsOnWhyTokensResetIntroTermsAndLanguage() {
        AppHost host = new AppHost();
        host.launch();
        LoginTest.tab(host, 2);
        host.top().findViewById(R.id.explainTokenButton).performClick();
        Activity why = host.follow();
        assertEquals(WhyTokensActivity.class, why.getClass());

        for (int i = 0; i < 10; i++) {
            why.findViewById(R.id.resetIntroHiddenButton).performClick();
        }

        ApplicationSettings settings = new ApplicationSettings(why);
        assertTrue(settings.getIntroScreenFlag());
        assertEquals("", settings.getPreferredLanguage());
        assertTrue(AppHost.describe(new AppHost().launch()).contains("Terms of Service"));
    }
}
