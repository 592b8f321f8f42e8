package com.SolsaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.ui.LoginActivity;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.UsernameActivity;
import com.roughike.bottombar.BottomBar;

import com.SolsaLia.services.AudioService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Logging in and signing up: by e-mail or phone (Account Kit), Facebook or an old token ID. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void firstRun() {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
    }

    /** Clicks the bottom bar's tab at the position, as the user does. */
    static Activity tab(AppHost host, int position) {
        ((BottomBar) host.top().findViewById(R.id.bottomBar)).getChildAt(position).performClick();
        return host.follow();
    }

    /** Clicks the account menu's row at the position. */
    static Activity row(AppHost host, int position) {
        ListView menu = host.top().findViewById(R.id.menuListView);
        menu.performItemClick(menu.getChildAt(position), position, menu.getItemIdAtPosition(position));
        return host.follow();
    }

    /** Types into the Account Kit stand-in's form and continues. */
    static Activity accountKit(AppHost host, String phoneOrEmail) {
        Activity kit = host.top();
        AppHost.find(kit.getWindow().getDecorView(), EditText.class).setText(phoneOrEmail);
        AppHost.find(kit.getWindow().getDecorView(), Button.class).performClick();
        return host.follow();
    }

    @Test
    public void knownUserLogsInByEmailFromTheLoginDialogAndIsWelcomed() {
        AppHost host = new AppHost();
        host.launch();
        tab(host, 4);
        row(host, 0);
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.emailButton).performClick();
        host.follow();

        Activity next = accountKit(host, "Old@Example.com");

        assertEquals(MainActivity.class, next.getClass());
        assertTrue(AppHost.describe(next).contains("Welcome!"));
        assertEquals("oldtimer", new ApplicationSettings(next).getUsername());
        assertEquals("old@example.com", new ApplicationSettings(next).getEmail());
    }

    @Test
    public void newFacebookUserChoosesAUsername() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));

        login.findViewById(R.id.loginFacebookButton).performClick();

        assertEquals(UsernameActivity.class, host.follow().getClass());
    }

    @Test
    public void oldTokenOfAnAccountWithEmailRemindsHowToLogInThenOpensMain() {
        AppHost host = new AppHost();
        tokenLogin(host, "TK1002");
        AlertDialog remember = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(remember.getWindow().getDecorView()).contains("old@example.com"));

        remember.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class, host.follow().getClass());
    }

    @Test
    public void refusedTokenRewordsTheInstructions() {
        AppHost host = new AppHost();
        Activity login = tokenLogin(host, "TK9999");

        TextView instructions = login.findViewById(R.id.loginInstructionTextView);
        assertEquals(login.getString(R.string.label_token_used_instructions), instructions.getText().toString());
    }

    @Test
    public void codeTheServerRefusesShowsItsErrorOnTheLoginScreen() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        login.findViewById(R.id.loginPhoneButton).performClick();
        host.follow();

        assertEquals(login, accountKit(host, "12345"));
        assertTrue(AppHost.describe(login).contains("The Account Kit code could not be verified."));
    }

    private static Activity tokenLogin(AppHost host, String tokenId) {
        Activity login = host.start(new Intent(AppHost.app(), LoginActivity.class));
        login.findViewById(R.id.loginTokenButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tokenEditText)).setText(tokenId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        return login;
    }
}
