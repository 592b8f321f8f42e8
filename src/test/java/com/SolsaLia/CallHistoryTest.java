package com.SolsaLia;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.SolsaLia.history.CallHistoryRecyclerViewAdapter;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history tab: a signed-in user's calls, page by page, played in place and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        AppHost.firstRunDone();
        AppHost.serveBinding(AudioService.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @Test
    public void historyLoadsPageByPagePlaysARowAndDeletesOne() throws Exception {
        AppHost host = new AppHost();
        host.signInByPhone("+15557770001");
        // three calls hung up at once (each gives its free call back), then two recorded ones
        for (int i = 1; i <= 3; i++) {
            AppHost.placeCall(2, "+1202555710" + i, true);
        }
        int older = AppHost.placeCall(1, "+12025557104", false);
        int newest = AppHost.placeCall(5, "+12025557105", false);
        AppHost.awaitEnded(older, newest);
        host.launch();
        Activity main = host.followTo(MainActivity.class);

        main.findViewById(R.id.bottomBarItemHistory).performClick();
        // page 1 comes, and the connection drops before page 2
        AppHost.stepUntil(() -> {
            RecyclerView shown = main.findViewById(R.id.list);
            return shown != null && shown.getAdapter() instanceof CallHistoryRecyclerViewAdapter && shown.getAdapter().getItemCount() == 4;
        });
        host.followOffline();
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getItemCount()); // no loading row is left
        list.scrollBy(0, 50);
        host.follow();
        assertEquals(5, list.getAdapter().getItemCount()); // a page holds four: the fifth came with page 2
        assertTrue(AppHost.texts(list).startsWith("  Wrong Number\n  (202) 555-7105"));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.toggleAudioButton).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, row.findViewById(R.id.audioProgressWrapper).getVisibility());
        assertEquals(5000, ((android.widget.SeekBar) row.findViewById(R.id.seekBar)).getMax());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.follow();
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(AppHost.texts(list).contains("(202) 555-7104"));
        assertEquals(404, AppHost.api().getUserCall(older).execute().code());

        host.back(); // to the first tab: the list lets the audio service go
        assertEquals(0, AppHost.boundBy(CallHistoryRecyclerViewAdapter.class));
    }

    @Test
    public void newUserSeesTheEmptyHistoryAndSavedPranksStayShutWithoutStorage() {
        AppHost host = new AppHost();
        host.signInByPhone("+15557770009");
        host.launch();
        MainActivity main = (MainActivity) host.followTo(MainActivity.class);

        main.findViewById(R.id.bottomBarItemHistory).performClick();
        host.follow();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyPlaceholder).getVisibility());

        main.findViewById(R.id.savedPranksButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(main, host.follow());
    }
}
