package com.TeldeRia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.ListenDetails;
import com.TeldeRia.Database.PranksDB;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.TeldeRia.WebAPIs.PrankdialAPI;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the public recordings (Listen, from the side panel) and one recording's details (ListenDetails). */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        OldApp.newDevice();
    }

    private static Activity listen(AppHost host) {
        Activity create = OldApp.start(host);
        create.findViewById(R.id.baseactivity_toggle).performClick();
        create.findViewById(R.id.baseactivity_sidepanel_listen).performClick();
        return host.followTasks();
    }

    /** The titles of the rows a list shows. */
    private static List<String> titles(ListView list, int titleId) {
        shadowOf(list).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The title of the recording's prank, as the prank catalogue has it. */
    private static String prankTitle(ListenObject recording) {
        Cursor c = PranksDB.getInstance().getPrankByID(Integer.parseInt(recording.getPrank_id()));
        c.moveToFirst();
        return c.getString(c.getColumnIndex(PranksDB.Tables.Pranks.TITLE));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void popularRecordingIsPlayedVotedSavedSharedAndSent() {
        AppHost host = new AppHost();
        Activity listen = listen(host);
        ListenObject first = new PrankdialAPI(AppHost.app()).getListenPopular().get(0);
        ListView popular = listen.findViewById(R.id.listen_popular_list);
        assertEquals(first.getTitle(), titles(popular, R.id.listen_layout_popular_listitem_title).get(0));
        popular.getChildAt(0).performClick();
        Activity details = host.followTasks();
        assertEquals(first.getTitle(), text(details, R.id.listendetails_title));

        details.findViewById(R.id.listendetails_play).performClick();
        assertEquals(PlayUrlPopupActivitySimple.class, host.follow().getClass());
        host.back();

        details.findViewById(R.id.listendetails_rating_thumbup).performClick();
        host.followTasks();
        assertEquals("Thanks for your vote!", ShadowToast.getTextOfLatestToast());
        ListenObject voted = new PrankdialAPI(AppHost.app()).getPrankInfo(first.getPrankcall_id());
        assertEquals((int) voted.getRating() + "%", text(details, R.id.listendetails_rating_rating1_text));

        details.findViewById(R.id.listendetails_download).performClick();
        Dialog saveAs = ShadowDialog.getLatestDialog();
        ((EditText) saveAs.findViewById(R.id.etFileName)).setText("famous");
        saveAs.findViewById(R.id.btnSave).performClick();
        host.followTasks();
        assertTrue(new File(PrankdialApplication.getInstance().getPranksDir(), "famous.mp3").length() > 0);

        details.findViewById(R.id.listendetails_share).performClick();
        host.follow();
        Intent shared = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(voted.getLink(), shared.getStringExtra(Intent.EXTRA_TEXT));

        details.findViewById(R.id.listendetails_send).performClick();
        Activity create = host.followTasks();
        assertEquals(CreatePrank.class, create.getClass());
        assertTrue(AppHost.texts(create.findViewById(R.id.createprank_prankpager)).contains(prankTitle(first)));
    }

    @Test
    public void newTabListsTheNewestRecordings() {
        AppHost host = new AppHost();
        Activity listen = listen(host);
        listen.findViewById(R.id.listen_toggle_new).performClick();
        ListView newest = listen.findViewById(R.id.listen_new_list);
        assertEquals(View.VISIBLE, newest.getVisibility());
        List<String> expected = new ArrayList<>();
        for (ListenObject l : new PrankdialAPI(AppHost.app()).getListenNew(0)) {
            expected.add(l.getTitle());
        }
        assertEquals(expected.subList(0, 2), titles(newest, R.id.listen_layout_new_listitem_title).subList(0, 2));
    }
}
