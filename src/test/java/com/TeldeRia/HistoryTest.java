package com.TeldeRia;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.ViewPrank;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.PrankdialAPI;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Job 5: a token user's call history in Account's history tab, page by page; a row opens its recording. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        OldApp.newDevice();
    }

    /** The history rows loaded, footers aside. */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Drags the list up by its height, as a finger does, and lets it fling. */
    private static void swipeUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 5, 0));
        AppHost.settleTasks();
    }

    @Test
    public void pullingPastTheEndLoadsTheNextPageAndARowOpensItsRecording() {
        AppHost host = new AppHost();
        Activity create = OldApp.loginByEmail(host, OldApp.start(host), "history@example.com", "secret");
        String apiKey = new PDPrefsManager(create).user.getApiKey();
        for (int i = 0; i < 26; i++) { // one more than a page, at most three calls a number
            new PrankdialAPI(AppHost.app()).sendPrank(i == 0 ? "boss-raise" : "lost-puppy", "1", "31055501" + (10 + i / 3), "1", "", false, "", "",
                    true, true, apiKey, BaseActivity.device_id, true);
        }
        create.findViewById(R.id.baseactivity_toggle).performClick();
        create.findViewById(R.id.baseactivity_sidepanel_history).performClick();
        ListView list = host.followTasks().findViewById(R.id.account_history_list);
        assertEquals(25, rows(list));
        for (int drag = 0; drag < 10 && rows(list) == 25; drag++) {
            swipeUp(list);
        }
        assertEquals(26, rows(list));

        swipeUp(list);
        View oldest = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition() - 1);
        assertEquals("Boss Raise", ((TextView) oldest.findViewById(R.id.historylistitem_name)).getText().toString());
        oldest.performClick();
        Activity recording = host.followTasks();
        assertEquals(ViewPrank.class, recording.getClass());
        assertEquals("Boss Raise", ((TextView) recording.findViewById(R.id.viewprank_title)).getText().toString());
    }
}
