package com.SolsaLia;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.models.CallsRequest;
import com.SolsaLia.ui.CallActivity;
import com.SolsaLia.ui.PrankDetailsActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A prank's details and placing its call: the number, the caller id, the price, the rules; a vote on the prank. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void clock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** The time of day in New York, where the calls of these tests go. */
    static void newYorkAt(int hour) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 6, 1, hour, 0, DateTimeZone.forID("America/New_York")).getMillis());
    }

    /** Starts the app as a link to the prank opens it and returns the details screen. */
    static Activity openPrank(AppHost host, String uriName) {
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        launch.putExtra("deeplink", "android-app://com.SolsaLia/pranks/" + uriName);
        return host.start(launch);
    }

    @Test
    public void visitorCallsLinkedPrankFromSharedNumber() {
        newYorkAt(12);
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity details = openPrank(host, "lost-puppy");
        assertEquals(PrankDetailsActivity.class, details.getClass());
        assertEquals("Lost Puppy", ((TextView) details.findViewById(R.id.prankTitle)).getText().toString());

        ((EditText) details.findViewById(R.id.destinationEditText)).setText("2025550199");
        AppHost.settle();
        details.findViewById(R.id.sharedNumberButton).performClick();
        AppHost.settle();
        ListView numbers = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        numbers.performItemClick(numbers.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("(202) 555-0143", ((EditText) details.findViewById(R.id.callerIdEditText)).getText().toString());
        assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("free"));

        details.findViewById(R.id.sendPrankButton).performClick();
        Activity call = host.follow();

        assertEquals(CallActivity.class, call.getClass());
        CallsRequest placed = call.getIntent().getParcelableExtra("CALL_OBJ");
        assertEquals("+12025550143", placed.getCallerId());
        assertNotNull(AppHost.server.callStatus(placed.getId()));
        assertTrue(new ApplicationSettings(call).isUserAnonymous());
        assertTrue(AppHost.texts(call.getWindow().getDecorView()).contains("Lost Puppy"));
    }

    @Test
    public void emptyOrInvalidNumberIsRefused() {
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        Activity details = openPrank(new AppHost(), "lost-puppy");
        EditText number = details.findViewById(R.id.destinationEditText);

        details.findViewById(R.id.sendPrankButton).performClick();
        assertEquals("Enter a phone number", number.getError().toString());
        number.setText("555");
        details.findViewById(R.id.sendPrankButton).performClick();
        assertEquals("That isn't a valid phone number", number.getError().toString());
    }

    @Test
    public void freeCallKeepsToCallingHoursAndHomeCountry() {
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity details = openPrank(host, "lost-puppy");

        newYorkAt(7);
        assertTrue(send(host, details, "2025550188").contains("Too early"));
        ShadowDialog.getLatestDialog().dismiss();
        newYorkAt(12);
        assertTrue(send(host, details, "4165550123").contains("International call")); // Toronto
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(send(host, details, "+44 20 7946 0321").contains("International call")); // London
    }

    @Test
    public void noTokensAndNoFreeCallsLeftShowsNotEnoughTokens() {
        newYorkAt(12);
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15555550141"); // a user whose free calls of the day are used up
        Activity details = openPrank(host, "lost-puppy");

        assertTrue(send(host, details, "2025550177").contains("Not enough tokens"));
    }

    @Test
    public void changedVoteReplacesTheEarlierOne() {
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15555550142");
        openPrank(host, "lost-puppy").findViewById(R.id.voteDownButton).performClick();
        AppHost.settle();
        Activity again = openPrank(host, "lost-puppy"); // the server now counts the down vote
        again.findViewById(R.id.voteUpButton).performClick();
        AppHost.settle();
        assertEquals("1", ((TextView) again.findViewById(R.id.voteUpButton)).getText().toString());
        assertEquals("0", ((TextView) again.findViewById(R.id.voteDownButton)).getText().toString());
    }

    /** Types the number, presses send and returns what the screen then shows, dialogs included. */
    private static String send(AppHost host, Activity details, String number) {
        ((EditText) details.findViewById(R.id.destinationEditText)).setText(number);
        AppHost.settle();
        details.findViewById(R.id.sendPrankButton).performClick();
        AppHost.settle();
        return AppHost.describe(host.follow());
    }
}
