package com.SolsaLia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.SolsaLia.services.AudioService;
import com.SolsaLia.services.MyFirebaseMessagingService;
import com.SolsaLia.ui.ReactionDetailActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push: the device's token reaches the server; a message shows a notification that opens its deep link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void server() {
        AppHost.startServer();
    }

    @Test
    public void tokenReachesServerAndNotificationOpensItsDeepLink() throws Exception {
        AppHost.serveBinding(AudioService.class);
        AppHost.firstRunDone();
        AppHost host = new AppHost();
        host.signInByPhone("+15554440001");
        host.launch();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                AppHost.server.firebaseToken(new ApplicationSettings(AppHost.app()).getUserId()));

        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_BODY, "Someone voted on your reaction")
                .putExtra("deeplink", "https://funnyphone.example/reactions/r2");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Someone voted on your reaction", shadowOf(shown).getContentText().toString());

        shown.contentIntent.send();
        Activity opened = host.follow();
        assertEquals(ReactionDetailActivity.class, opened.getClass());
        assertEquals("Forty pizzas!", ((TextView) opened.findViewById(R.id.prankTitle)).getText().toString());
    }
}
