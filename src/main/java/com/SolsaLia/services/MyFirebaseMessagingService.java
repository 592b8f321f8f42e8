package com.SolsaLia.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Listens for incoming FCM messages, and deals with them how we see fit.
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    private ApplicationSettings settings;

    /**
     * Called when message is received
     *
     * @param remoteMessage;
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // Messages without a notification payload are ignored, even if their data holds "message"
        // or "deeplink".
        if (remoteMessage.getNotification() != null) {

            // sendNotification reads this field, so it must be assigned before that call.
            settings = new ApplicationSettings(getApplicationContext());
            // Don't show notifications if the user has disabled them
            if (settings.getNotificationPreference()) {
                sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData());
            }
        }

    }


    /**
     * Create and show a custom notification containing the received FCM message.  Also sets up the vibrate/ sound preferences set by the user
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String message = messageBody;

        // A "message" entry in the data payload replaces the notification body text.
        if(data.containsKey("message")){
            Log.d(TAG, "Message(in data) detected from push notification: " + data.get("message"));
            message = data.get("message");
        }

        // A deeplink replaces the MainActivity intent entirely, so FLAG_ACTIVITY_CLEAR_TOP no
        // longer applies.
        if(data.containsKey("deeplink")){
            Log.d(TAG, "Deeplink detected from push notification: " + data.get("deeplink"));
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(data.get("deeplink")));
        }




        // Request code 0 is used for every notification, so each PendingIntent occupies the same
        // slot; FLAG_ONE_SHOT allows it to fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_reaction)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);


        if (settings.getNotificationSoundPreference()) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSoundUri);
        }

        if (settings.getNotificationVibratePreference()) {
            // Wait 500 milliseconds, then vibrate for 1000 milliseconds
            notificationBuilder.setVibrate(new long[]{500, 1000});
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0 means a new message replaces any notification from this service still on
        // screen.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
