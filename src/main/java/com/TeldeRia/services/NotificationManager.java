package com.TeldeRia.services;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus between the call service and the screens. Messages are delivered on the
 * main thread, to the clients registered at delivery time.
 */
public class NotificationManager {

    public static final int CALL_FAILED = 1;
    public static final int CALL_DONE = 2;
    public static final int CALL_STATE_CHANGED = 3;
    public static final int CALL_PROCESSED = 6;
    public static final int CALL_PROCESS_ERROR = 7;

    public interface Client {
        void handleNotificationMessage(int what, int arg1, int arg2, Object obj);
    }

    /**
     * A copy-on-write list, so a client may unregister itself while a message is delivered.
     */
    private static final List<Client> clients = new CopyOnWriteArrayList<>();
    private static Handler mainHandler;

    public static void registerClient(Client client) {
        if (client != null && !clients.contains(client)) {
            clients.add(client);
        }
    }

    public static void unregisterClient(Client client) {
        clients.remove(client);
    }

    public static void notifyClients(final int what, final int arg1, final int arg2, final Object obj) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(what, arg1, arg2, obj);
            return;
        }
        synchronized (NotificationManager.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(what, arg1, arg2, obj);
            }
        });
    }

    private static void deliver(int what, int arg1, int arg2, Object obj) {
        for (Client client : clients) {
            client.handleNotificationMessage(what, arg1, arg2, obj);
        }
    }
}
