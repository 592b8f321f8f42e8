package com.SolsaLia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.SolsaLia.services.MyFirebaseMessagingService;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.MergeAccountsActivity;
import com.SolsaLia.ui.SettingsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.SolsaLia.services.AudioService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account of a user: username, e-mail and newsletters, merging, logging out and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void firstRun() {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
    }

    /** A new user signed in by phone, on the main screen's account tab. */
    private static AppHost signedInOnAccountTab(String phone) {
        AppHost host = new AppHost();
        host.launch();
        host.signInByPhone(phone);
        host.start(new Intent(AppHost.app(), MainActivity.class));
        LoginTest.tab(host, 4);
        return host;
    }

    @Test
    public void newUserGetsAFreeUsernameAndOnlyTheTickedNewsletters() {
        AppHost host = new AppHost();
        host.launch();
        Activity username = host.signInByPhone("+15557000401");
        EditText name = username.findViewById(R.id.usernameEditText);
        name.setText("oldtimer");
        username.findViewById(R.id.updateUsernameButton).performClick();
        host.follow();
        TextInputLayout nameLayout = username.findViewById(R.id.usernameInputLayout);
        assertEquals("This username is already taken", String.valueOf(nameLayout.getError()));

        EditText email = username.findViewById(R.id.emailEditText);
        email.setText("quiz.master-at-mail");
        name.setText("caller401");
        username.findViewById(R.id.updateUsernameButton).performClick();
        host.follow();
        assertTrue(AppHost.describe(username).contains("The email address is not valid."));
        email.setText("");

        RecyclerView newsletters = username.findViewById(R.id.newsletterList);
        newsletters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox).performClick();
        name.setText("caller401");
        username.findViewById(R.id.updateUsernameButton).performClick();
        Activity main = host.follow();

        assertEquals(MainActivity.class, main.getClass());
        ApplicationSettings settings = new ApplicationSettings(main);
        assertEquals("caller401", settings.getUsername());
        assertEquals(Arrays.asList(1), AppHost.server.newsletters(settings.getUserId()));
    }

    @Test
    public void addingAnEmailMergesItIntoTheAccount() {
        AppHost host = signedInOnAccountTab("+15557000501");
        Activity merge = LoginTest.row(host, 4);
        assertEquals(MergeAccountsActivity.class, merge.getClass());

        merge.findViewById(R.id.loginEmailButton).performClick();
        host.follow();
        Activity back = LoginTest.accountKit(host, "merged501@example.com");

        assertEquals(MainActivity.class, back.getClass());
        assertEquals("Your accounts have been merged", ShadowToast.getTextOfLatestToast());
        assertEquals("merged501@example.com", new ApplicationSettings(back).getEmail());
    }

    @Test
    public void logOutClearsTheUserAndSendsNoTokenAfterwards() {
        AppHost host = signedInOnAccountTab("+15557000601");
        int before = AppHost.server.authorizations().size();

        Activity main = LoginTest.row(host, 5);
        LoginTest.tab(host, 4);

        ApplicationSettings settings = new ApplicationSettings(main);
        assertFalse(settings.isUserLoggedIn());
        assertEquals("", settings.getJwtToken());
        assertTrue(AppHost.describe(host.top()).contains("Log in or sign up"));
        List<String> after = AppHost.server.authorizations().subList(before, AppHost.server.authorizations().size());
        assertFalse(after.isEmpty());
        for (String authorization : after) {
            assertNull(authorization);
        }
    }

    @Test
    public void settingsAreReadBackWhereTheAppUsesThem() {
        AppHost host = new AppHost();
        host.launch();
        LoginTest.tab(host, 4);
        Activity screen = LoginTest.row(host, 3);
        assertEquals(SettingsActivity.class, screen.getClass());
        ListView prefs = screen.findViewById(android.R.id.list);
        clickPreference(prefs, 1); // notifications off
        clickPreference(prefs, 5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // speaker off at the start of a call
        clickPreference(prefs, 6); // no ringing tone

        ApplicationSettings settings = new ApplicationSettings(screen);
        assertEquals("1", settings.getDefaultSpeaker());
        assertFalse(settings.getPlayRingingAudio());
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_BODY, "New pranks are out");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    private static void clickPreference(ListView prefs, int position) {
        prefs.performItemClick(prefs.getChildAt(position), position, prefs.getItemIdAtPosition(position));
        AppHost.settle();
    }
}
