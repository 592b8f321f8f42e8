package com.TeldeRia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.ViewPrank;
import com.TeldeRia.Preferences.PDPrefsManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: sending a prank call from CreatePrank, followed until its recording shows. */
@RunWith(RobolectricTestRunner.class)
public class SendPrankTest {

    private static final int[] KEYS = {R.id.dialpad_button0, R.id.dialpad_button1, R.id.dialpad_button2, R.id.dialpad_button3,
            R.id.dialpad_button4, R.id.dialpad_button5, R.id.dialpad_button6, R.id.dialpad_button7, R.id.dialpad_button8, R.id.dialpad_button9};

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    /** Presses the digits on a dialpad's keys, as a finger does (down, then up). */
    private static void dial(View dialpad, String digits) {
        for (char d : digits.toCharArray()) {
            View key = dialpad.findViewById(KEYS[d - '0']);
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
            // the key's own thread posts the press
            for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                SystemClock.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity createPrank(AppHost host, String shortname) {
        OldApp.start(host);
        return host.start(new Intent(AppHost.app(), CreatePrank.class).putExtra("shortname", shortname));
    }

    /** The title of the recording ViewPrank shows on top, or "". */
    private static String recordingShown(AppHost host) {
        Activity top = host.top();
        return top instanceof ViewPrank ? ((TextView) top.findViewById(R.id.viewprank_title)).getText().toString() : "";
    }

    @Test
    public void freeUserSendsARecordedCallAndGetsItsRecording() {
        AppHost host = new AppHost();
        Activity create = createPrank(host, "lost-puppy");
        create.findViewById(R.id.phoneinputlayout_phoneText).performClick();
        dial(create.findViewById(R.id.phoneinputlayout_dialpad), "2125550142");
        create.findViewById(R.id.areacodeinputlayout_collapsed_hint).performClick();
        dial(create.findViewById(R.id.areacodeinputlayout_expanded_dialpad), "202");
        create.findViewById(R.id.areacodeinputlayout_expanded_dialpad).findViewById(R.id.dialpad_done).performClick();
        create.findViewById(R.id.createprank_sendButton).performClick();
        host.followUntil(() -> recordingShown(host).equals("Lost Puppy"));

        assertEquals("Lost Puppy", recordingShown(host));
        assertEquals(1, new PDPrefsManager(create).user.getTokenCount());
    }
}
