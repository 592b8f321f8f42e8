package com.SolsaLia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.SolsaLia.components.LoadingPrankManager;
import com.SolsaLia.services.AudioService;
import com.SolsaLia.ui.MainActivity;
import com.SolsaLia.ui.SavedPranksActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recordings downloaded from a call's detail, kept in the app's hidden folder and handled there. */
@RunWith(RobolectricTestRunner.class)
public class SavedPranksTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void aDownloadedRecordingIsListedPlayedSharedAndDeleted() throws Exception {
        AppHost.firstRunDone();
        AppHost.serveBinding(AudioService.class);
        AppHost host = new AppHost();
        host.signInByPhone("+15557770021");
        int call = AppHost.placeCall(3, "+12025557301", false);
        AppHost.awaitEnded(call);
        host.launch();
        Activity main = host.followTo(MainActivity.class);
        main.findViewById(R.id.bottomBarItemHistory).performClick();
        host.follow();
        ((RecyclerView) main.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = host.follow();

        detail.findViewById(R.id.downloadButton).performClick();
        while (LoadingPrankManager.getInstance().isLoading(String.valueOf(call))) {
            AppHost.settle();
        }
        File saved = new File(Environment.getExternalStorageDirectory(), ".prankdial/" + call + ".mp3");
        assertTrue(saved.length() > 0);
        host.back();
        main.findViewById(R.id.savedPranksButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity savedPranks = host.follow();
        assertEquals(SavedPranksActivity.class, savedPranks.getClass());
        ListView list = savedPranks.findViewById(R.id.savedpranks_list);
        View row = list.getChildAt(0);
        assertEquals(String.valueOf(call), AppHost.texts(row).trim());

        row.performClick();
        row.findViewById(R.id.savedprankslistitem_share).performClick();
        host.follow();
        Intent play = startedOutside(host, Intent.ACTION_VIEW);
        Intent share = startedOutside(host, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri content = Uri.parse("content://com.SolsaLia/saved_pranks/.prankdial/" + call + ".mp3");
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(content, play.getData());
        assertEquals("audio/*", play.getType());
        assertEquals("audio/*", share.getType());
        assertEquals(content, share.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.savedprankslistitem_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(saved.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    private static Intent startedOutside(AppHost host, String action) {
        for (Intent intent : host.outside) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started for " + action);
    }
}
