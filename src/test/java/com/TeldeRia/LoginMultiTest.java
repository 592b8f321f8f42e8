package com.TeldeRia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.ChoosePayment;
import com.TeldeRia.Activities.LoginMulti;
import com.TeldeRia.Preferences.PDPrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older login screen: Facebook, e-mail, token ID with captcha, sign up, and logout from the side panel. */
@RunWith(RobolectricTestRunner.class)
public class LoginMultiTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void emailLoginFromSidePanelFetchesTheReminderAndLogoutEndsIt() {
        AppHost host = new AppHost();
        Activity create = host.start(new Intent(AppHost.app(), ChoosePayment.class));
        create.findViewById(R.id.baseactivity_toggle).performClick();
        create.findViewById(R.id.baseactivity_sidepanel_login).performClick();
        Activity login = host.follow();
        login.findViewById(R.id.login_choicelayout_email).performClick();
        type(login, R.id.login_emaillayout_emailinput, "old@example.com");
        type(login, R.id.login_emaillayout_passwordinput, "secret");
        login.findViewById(R.id.login_emaillayout_submit).performClick();
        ok("You are logged in. Happy pranking!");

        assertEquals(create, host.follow());
        assertEquals("40", text(create, R.id.baseactivity_tokeninfo_count));
        assertTrue(AppHost.texts(create.findViewById(R.id.baseactivity_sidepanel_login)).contains("Logout"));
        assertTrue(AppHost.settleUntil(() -> new PDPrefsManager(create).app.getReminderEmail()));

        create.findViewById(R.id.baseactivity_sidepanel_login).performClick();
        host.follow();
        assertTrue(AppHost.texts(create.findViewById(R.id.baseactivity_sidepanel_login)).contains("Login / Register"));
        assertEquals("free calls", text(create, R.id.baseactivity_tokeninfo_text));
    }

    @Test
    public void facebookLoginMakesAnAccount() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), LoginMulti.class));
        login.findViewById(R.id.login_choicelayout_facebook).performClick();
        ok("You are logged in. Happy pranking!");

        PDPrefsManager prefs = new PDPrefsManager(login);
        assertEquals("facebook", prefs.user.getSessionType());
        assertEquals(Integer.valueOf(0), AppHost.server.balance(Integer.parseInt(prefs.user.getPersonId())));
    }

    @Test
    public void tokenIdLoginTakesOnlyTheCaptchaShown() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), LoginMulti.class));
        login.findViewById(R.id.login_choicelayout_tokenid).performClick();
        type(login, R.id.login_tokenlayout_tokenidinput, "TK1001");
        type(login, R.id.login_tokenlayout_captchainput, "0");
        login.findViewById(R.id.login_tokenlayout_submit).performClick();
        ok("The code from the picture does not match.");

        AppHost.settleUntil(() -> AppHost.server.lastCaptcha() != null);
        type(login, R.id.login_tokenlayout_captchainput, AppHost.server.lastCaptcha());
        login.findViewById(R.id.login_tokenlayout_submit).performClick();
        ok("You are logged in. Happy pranking!");
        assertEquals(25, new PDPrefsManager(login).user.getTokenCount());
    }

    @Test
    public void signUpMakesAnAccountWithTheEmail() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), LoginMulti.class));
        login.findViewById(R.id.login_choicelayout_register).performClick();
        type(login, R.id.login_registerlayout_emailinput, "newcomer@example.com");
        type(login, R.id.login_registerlayout_passwordinput, "pass1234");
        type(login, R.id.login_registerlayout_passwordconfirminput, "pass1234");
        login.findViewById(R.id.login_registerlayout_submit).performClick();
        ok("You are logged in. Happy pranking!");

        PDPrefsManager prefs = new PDPrefsManager(login);
        assertEquals("email", prefs.user.getSessionType());
        assertEquals(Integer.valueOf(0), AppHost.server.balance(Integer.parseInt(prefs.user.getPersonId())));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the message the server's answer brings, then presses its OK, as the user does. */
    private static void ok(String message) {
        assertTrue(AppHost.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
