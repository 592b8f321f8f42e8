package com.TeldeRia;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.ViewPrank;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.TeldeRia.services.SipService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    @Before
    public void device() {
        OldApp.newDevice();
    }

    /** Presses the digits on a dialpad's keys as a finger does (down, then up), each once the display shows the last. */
    private static void dial(View dialpad, TextView display, String digits) {
        for (char d : digits.toCharArray()) {
            View key = dialpad.findViewById(KEYS[d - '0']);
            String before = display.getText().toString();
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
            AppHost.settleUntil(() -> !display.getText().toString().equals(before)); // the key's own thread posts the press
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
        dial(create.findViewById(R.id.phoneinputlayout_dialpad), create.findViewById(R.id.phoneinputlayout_phoneText), "2125550142");
        create.findViewById(R.id.areacodeinputlayout_collapsed_hint).performClick();
        dial(create.findViewById(R.id.areacodeinputlayout_expanded_dialpad), create.findViewById(R.id.areacodeinputlayout_expanded_areaText), "202");
        create.findViewById(R.id.areacodeinputlayout_expanded_dialpad).findViewById(R.id.dialpad_done).performClick();
        create.findViewById(R.id.createprank_sendButton).performClick();
        host.followUntil(() -> recordingShown(host).equals("Lost Puppy"));

        assertEquals("Lost Puppy", recordingShown(host));
        assertEquals("+12125550142 from +12025550100", AppHost.server.lastCall());
        assertEquals(1, new PDPrefsManager(create).user.getTokenCount());
    }

    @Test
    public void freeUserWithNoCallsLeftCannotCallAbroadAndIsOfferedTokens() {
        String device = BaseActivity.getDeviceID(AppHost.app());
        for (String number : new String[]{"2125550151", "2125550152"}) {
            new PrankdialAPI(AppHost.app()).sendPrank("lost-puppy", "1", number, "1", "", false, "", "", false, false, null, device, true);
        }
        AppHost host = new AppHost();
        Activity create = createPrank(host, "lost-puppy");
        create.findViewById(R.id.phoneinputlayout_countryPicker).performClick();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This is a token-only feature"));
        ShadowDialog.getLatestDialog().dismiss();
        create.findViewById(R.id.phoneinputlayout_phoneText).performClick();
        dial(create.findViewById(R.id.phoneinputlayout_dialpad), create.findViewById(R.id.phoneinputlayout_phoneText), "2125550153");
        create.findViewById(R.id.createprank_sendButton).performClick();

        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You don't have enough tokens for this call."));
        assertEquals("+12125550152 from ", AppHost.server.lastCall());
    }

    @Test
    public void tokenUserCallsAbroadWithCallerIdAndListensLive() {
        AppHost host = new AppHost();
        Activity create = OldApp.loginByEmail(host, createPrank(host, "pizza-delivery"), "abroad@example.com", "secret");
        create.findViewById(R.id.phoneinputlayout_countryPicker).performClick();
        shadowOf(AppHost.app()).getLatestListPopupWindow().performItemClick(2);
        create.findViewById(R.id.phoneinputlayout_phoneText).performClick();
        dial(create.findViewById(R.id.phoneinputlayout_dialpad), create.findViewById(R.id.phoneinputlayout_phoneText), "2079460018");
        create.findViewById(R.id.phoneinputlayout_dialpad).findViewById(R.id.dialpad_done).performClick();
        create.findViewById(R.id.callerinputlayout_callerText).performClick();
        dial(create.findViewById(R.id.callerinputlayout_dialpad), create.findViewById(R.id.callerinputlayout_callerText), "2025550111");
        create.findViewById(R.id.createprank_sendButton).performClick();
        host.followTasks();
        assertTrue(shadowOf(AppHost.app()).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals(SipService.class.getName())));
        host.followUntil(() -> recordingShown(host).equals("Pizza Delivery"));

        assertEquals("Pizza Delivery", recordingShown(host));
        assertEquals("+442079460018 from +12025550111", AppHost.server.lastCall());
        assertEquals(38, new PDPrefsManager(create).user.getTokenCount());
    }

    /** The phone's contacts app as the picker reads it: one contact, its number in data1. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "data1"});
            c.addRow(new Object[]{1, "12125550177"});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aContactPickedFillsTheNumberToCall() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        AppHost host = new AppHost();
        Activity create = createPrank(host, "lost-puppy");
        create.findViewById(R.id.phoneinputlayout_contacts).performClick();
        Activity picker = host.follow();
        Intent pick = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
        host.follow();

        assertEquals("(212)-555-0177", ((TextView) create.findViewById(R.id.phoneinputlayout_phoneText)).getText().toString());
    }
}
