package com.SolsaLia;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.SolsaLia.ui.CallActivity;
import com.SolsaLia.ui.HistoryDetailActivity;
import com.SolsaLia.ui.PrankDetailsActivity;
import com.ironsource.mediationsdk.IronSource;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following a placed call live on the call screen, as the server's events move it on. */
@RunWith(RobolectricTestRunner.class)
public class LiveCallTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void clock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void freeCallShowsEachStatusThenCompletionAndInterstitial() {
        PlaceCallTest.newYorkAt(12);
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity details = PlaceCallTest.openPrank(host, "lost-puppy");
        ((CheckBox) details.findViewById(R.id.recordCheckBox)).setChecked(false);
        CallActivity call = send(host, details, "2025550155");
        List<String> statuses = statuses(call);
        AudioManager audio = (AudioManager) call.getSystemService(Activity.AUDIO_SERVICE);

        boolean speaker = audio.isSpeakerphoneOn();
        call.findViewById(R.id.speakerButton).performClick();
        assertEquals(!speaker, audio.isSpeakerphoneOn());
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHost.settle();
        assertFalse(audio.isSpeakerphoneOn());

        String shown = awaitDialog(host, "Call completed");
        assertEquals(List.of("Ringing…", "Connected", "Call ended"), statuses);
        assertTrue(shown.contains("Your prank call lasted"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(PrankDetailsActivity.class, host.follow().getClass());
        assertFalse(IronSource.isInterstitialReady()); // the loaded interstitial was shown
    }

    @Test
    public void recordedCallOpensItsRecording() {
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15555550140"); // a paying user with tokens
        Activity details = PlaceCallTest.openPrank(host, "pizza-delivery");
        assertTrue(((CheckBox) details.findViewById(R.id.recordCheckBox)).isChecked());
        CallActivity call = send(host, details, "2025550144");
        int callId = call.getIntent().<com.SolsaLia.models.CallsRequest>getParcelableExtra("CALL_OBJ").getId();

        Activity recording = await(host, () -> host.top() instanceof HistoryDetailActivity);
        assertEquals(callId, recording.getIntent().getIntExtra("CALL_ID", 0));
    }

    @Test
    public void unansweredCallsShowTheirDialogs() {
        PlaceCallTest.newYorkAt(12);
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity details = PlaceCallTest.openPrank(host, "lost-puppy");

        send(host, details, "2025550103");
        assertTrue(awaitDialog(host, "Voicemail").contains("The call went to voicemail"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(details, host.follow());

        send(host, details, "2025550105");
        assertTrue(awaitDialog(host, "No answer").contains("Nobody picked up"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(details, host.follow());

        CallActivity ringing = send(host, details, "2025550107");
        await(host, () -> ((TextView) ringing.findViewById(R.id.statusTextView)).getText().toString().equals("Ringing…"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45)); // the app's ring timeout
        assertTrue(awaitDialog(host, "Call failed").contains("couldn't connect"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(details, host.follow()); // the closed call screen hears no later status of this call
    }

    @Test
    public void callScreenLeftWhileRingingStillHearsTheOutcome() {
        PlaceCallTest.newYorkAt(12);
        PranksTest.serveAudio();
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        Activity details = PlaceCallTest.openPrank(host, "lost-puppy");
        // the server gives up on this ringing number some 10 s after it rings; the app keeps its own 45 s timeout
        String before = AppHost.server.setSetting("max_ring_time", "-5");
        try {
            CallActivity ringing = send(host, details, "2025550107");
            await(host, () -> ((TextView) ringing.findViewById(R.id.statusTextView)).getText().toString().equals("Ringing…"));
            assertEquals(ringing, host.leaveAndReturn());

            assertTrue(awaitDialog(host, "No answer").contains("Nobody picked up"));
        } finally {
            AppHost.server.setSetting("max_ring_time", before);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(details, host.follow());
    }

    /** Types the number, sends the prank and returns the call screen that opens. */
    private static CallActivity send(AppHost host, Activity details, String number) {
        ((EditText) details.findViewById(R.id.destinationEditText)).setText(number);
        AppHost.settle();
        details.findViewById(R.id.sendPrankButton).performClick();
        return (CallActivity) host.follow();
    }

    /** Each status the call screen shows from now on. */
    private static List<String> statuses(CallActivity call) {
        List<String> seen = new ArrayList<>();
        ((TextView) call.findViewById(R.id.statusTextView)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s.toString())) {
                    seen.add(s.toString());
                }
            }
        });
        return seen;
    }

    /** Lets the app run, events from the server included, until the condition holds (at most 20 s). */
    private static Activity await(AppHost host, java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            AppHost.settle();
            host.follow();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
        return host.top();
    }

    /** Waits for a dialog whose texts hold the title, and returns what the screen shows. */
    private static String awaitDialog(AppHost host, String title) {
        await(host, () -> AppHost.describe(host.top()).contains("Dialog:\n  " + title));
        return AppHost.describe(host.top());
    }
}
