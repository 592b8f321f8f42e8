/*
 * Relays a received broadcast to the CreatePrank activity, copying only its serializable
 * "prankCall" extra. The new-task flag lets a receiver context start an activity, and
 * reorder-to-front reuses an existing CreatePrank instance instead of stacking another.
 */
package com.TeldeRia.Activities.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.TeldeRia.Activities.CreatePrank;

public class NotificationWayReceiver extends BroadcastReceiver {

    public final static String ACTION_NOTIFICATION_WAY = "extra_notification_way";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent broadcastIntent = new Intent(context, CreatePrank.class);
        broadcastIntent.putExtra("prankCall", intent.getSerializableExtra("prankCall") );
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(broadcastIntent);
    }
}
