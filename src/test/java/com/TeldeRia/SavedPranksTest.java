package com.TeldeRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.SavedPranks;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: the recordings saved on the phone (SavedPranks): play, rename, delete, share. */
@RunWith(RobolectricTestRunner.class)
public class SavedPranksTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        OldApp.newDevice();
    }

    /** A recording a save left in the saved pranks folder, modified at the given time. */
    private static File saved(String name, long modified) throws IOException {
        File dir = PrankdialApplication.getInstance().getPranksDir();
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{'I', 'D', '3'});
        }
        f.setLastModified(modified);
        return f;
    }

    private static List<String> names(ListView list) {
        AppHost.settle();
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.savedprankslistitem_name)).getText().toString());
        }
        return names;
    }

    private static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    @Test
    public void savedRecordingsArePlayedRenamedSharedAndDeleted() throws IOException {
        File older = saved("pizza.mp3", 1000000L);
        saved("puppy.mp3", 2000000L);
        AppHost host = new AppHost();
        Activity saved = host.start(new Intent(AppHost.app(), SavedPranks.class));
        ListView list = saved.findViewById(R.id.savedpranks_list);
        assertEquals(Arrays.asList("puppy", "pizza"), names(list));

        row(list, 1).performClick();
        Activity player = host.follow();
        assertEquals(PlayUrlPopupActivitySimple.class, player.getClass());
        assertEquals(older.getAbsolutePath(), player.getIntent().getStringExtra("url"));
        host.back();

        row(list, 1).findViewById(R.id.savedprankslistitem_edit).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.find(rename.getWindow().getDecorView(), EditText.class).setText("forty pizzas");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("puppy", "forty pizzas"), names(list));

        row(list, 1).findViewById(R.id.savedprankslistitem_share).performClick();
        host.follow();
        Intent shared = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.SolsaLia/saved_pranks/.prankdial/forty%20pizzas.mp3"), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        row(list, 0).findViewById(R.id.savedprankslistitem_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("forty pizzas"), names(list));
    }
}
