package com.TeldeRia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.ChoosePayment;
import com.TeldeRia.Activities.ViewPrank;
import com.TeldeRia.TeldeRiaUtil.Activities.PlayUrlPopupActivitySimple;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.ListenObject;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.TeldeRia.entities.PrankCall;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: a free user's own recording in ViewPrank, opened as the call's status dialog opens it. */
@RunWith(RobolectricTestRunner.class)
public class ViewPrankTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Before
    public void device() {
        OldApp.newDevice();
    }

    /** ViewPrank opened right after the call, as SendPrankDialog opens it for a free user. */
    private static Activity viewPrank(AppHost host, SendPrankObject sent) {
        PrankCall call = new PrankCall(true);
        call.setSendPrankObject(sent);
        host.start(new Intent(AppHost.app(), ViewPrank.class).putExtra("prankcall", call).putExtra("from_call", true));
        return host.followUntil(() -> text(host.top(), R.id.viewprank_info_date).length() > 0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ownRecordingPlaysSavesSubmitsAndShares() {
        AppHost host = new AppHost();
        OldApp.start(host);
        SendPrankObject sent = new PrankdialAPI(AppHost.app()).sendPrank("lost-puppy", "1", "3105550161", "1", "", false, "", "", true, false, null,
                BaseActivity.device_id, true);
        AppHost.settleUntil(() -> AppHost.server.callStatus(Integer.parseInt(sent.getPrankcall_id())) == 4);
        Activity view = viewPrank(host, sent);
        assertEquals("Lost Puppy", text(view, R.id.viewprank_title));
        assertTrue(text(view, R.id.tv_countdown).contains("15 days"));

        view.findViewById(R.id.viewprank_play).performClick();
        assertEquals(PlayUrlPopupActivitySimple.class, host.follow().getClass());
        host.back();

        view.findViewById(R.id.viewprank_download).performClick();
        Dialog saveAs = ShadowDialog.getLatestDialog();
        ((EditText) saveAs.findViewById(R.id.etFileName)).setText("puppy");
        saveAs.findViewById(R.id.btnSave).performClick();
        host.followTasks();
        assertTrue(new File(PrankdialApplication.getInstance().getPranksDir(), "puppy.mp3").length() > 0);

        view.findViewById(R.id.viewprank_submit).performClick();
        AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.find(submit.getWindow().getDecorView(), EditText.class).setText("Puppy panic");
        submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.followTasks();
        assertEquals("Puppy panic", new PrankdialAPI(AppHost.app()).getPrankInfo(sent.getPrankcall_id()).getTitle());

        view.findViewById(R.id.viewprank_share).performClick();
        host.follow();
        Intent shared = host.outside.get(host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new PrankdialAPI(AppHost.app()).getPrankInfo(sent.getPrankcall_id()).getLink(), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRecordingOlderThan15DaysIsDeletedForAFreeUser() {
        AppHost host = new AppHost();
        OldApp.start(host);
        SendPrankObject sent = new SendPrankObject();
        for (ListenObject l : new PrankdialAPI(AppHost.app()).getListenNew(0)) {
            if (l.getTitle().equals("Wrong again")) { // sent 25 days ago
                sent.setPrankcall_id(l.getPrankcall_id());
            }
        }
        Activity view = viewPrank(host, sent);

        assertEquals(View.VISIBLE, view.findViewById(R.id.dialog_layout).getVisibility());
        assertTrue(AppHost.texts(view.findViewById(R.id.dialog_layout)).contains("This recording has been deleted"));
        assertEquals(View.GONE, view.findViewById(R.id.rlReactionsAvailable).getVisibility());
        view.findViewById(R.id.dialog_layout).findViewById(R.id.btn_get_tokens).performClick();
        assertEquals(ChoosePayment.class, host.follow().getClass());
    }
}
