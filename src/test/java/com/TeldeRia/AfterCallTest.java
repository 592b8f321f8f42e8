package com.TeldeRia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.SolsaLia.AppHost;
import com.SolsaLia.R;
import com.TeldeRia.Activities.BaseActivity;
import com.TeldeRia.Activities.CreatePrank;
import com.TeldeRia.Activities.Dialogs.EmailNapper;
import com.TeldeRia.Activities.Dialogs.SendPrankDialog;
import com.TeldeRia.Activities.Receivers.NotificationWayReceiver;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V1.SendPrankObject;
import com.TeldeRia.WebAPIs.PrankdialAPI;
import com.TeldeRia.entities.PrankCall;
import com.TeldeRia.services.CallService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What follows a call on the older screens: the e-mail capture when it ends, and reopening it after a crash. */
@RunWith(RobolectricTestRunner.class)
public class AfterCallTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @After
    public void deviceBack() {
        BaseActivity.device_id = null;
    }

    /** A free call this phone has just sent, as CreatePrank keeps it while following it. */
    private static PrankCall callSentFrom(String phone, String number) {
        BaseActivity.device_id = phone;
        SendPrankObject sent = new PrankdialAPI(AppHost.app()).sendPrank("pizza-delivery", "1", number, "US", "", false, "", "", false,
                false, null, phone, true);
        sent.setState(new SendPrankObject.StateObject(SendPrankObject.StateObject.CODE_CALL_STARTED));
        PrankCall call = new PrankCall(false);
        call.setSendPrankObject(sent);
        return call;
    }

    @Test
    public void whenTheCallEndsTheEmailCaptureRefusesABadAddressThenSignsUpTheGoodOne() {
        String email = "napped@example.com";
        int user = Integer.parseInt(new PrankdialAPI(AppHost.app()).signup(email, "pass1234", "napper-laptop").getSession().getPerson_id());
        PrankCall call = callSentFrom("napper-phone", "2025550171");
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), CreatePrank.class).putExtra("prankCall", call));
        Robolectric.buildService(CallService.class, shadowOf(AppHost.app()).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(AppHost.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof EmailNapper));
        Dialog napper = ShadowDialog.getLatestDialog();

        ((EditText) napper.findViewById(R.id.emailnapper_input)).setText("napped@example");
        napper.findViewById(R.id.emailnapper_ok_button).performClick();
        assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
        assertTrue(napper.isShowing());

        ((EditText) napper.findViewById(R.id.emailnapper_input)).setText(email);
        napper.findViewById(R.id.emailnapper_ok_button).performClick();
        assertFalse(napper.isShowing());
        assertTrue(AppHost.settleUntil(() -> !AppHost.server.newsletters(user).isEmpty()));
    }

    @Test
    public void theCrashAlarmReopensCreatePrankFollowingTheCall() {
        PrankCall call = callSentFrom("crash-phone", "2025550172");
        AppHost host = new AppHost();
        AppHost.app().sendBroadcast(new Intent(NotificationWayReceiver.ACTION_NOTIFICATION_WAY, null, AppHost.app(), NotificationWayReceiver.class)
                .putExtra("prankCall", call));
        Activity reopened = host.follow();

        assertEquals(CreatePrank.class, reopened.getClass());
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(status instanceof SendPrankDialog && status.isShowing());
        assertEquals(call, ((SendPrankDialog) status).getCurrentCall());
        assertEquals(CallService.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
    }
}
