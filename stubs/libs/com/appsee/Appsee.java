// Stand-in for the Appsee SDK: runs sessions in memory and tells the listeners; nothing is recorded or uploaded.
package com.appsee;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Appsee {
    private static final List<AppseeListener> listeners = new CopyOnWriteArrayList<>();
    private static final String installId = UUID.randomUUID().toString();
    private static String sessionId;

    private Appsee() {
    }

    /** Starts a session unless one is running. */
    public static void start(String apiKey) {
        synchronized (Appsee.class) {
            if (sessionId != null) {
                return;
            }
            sessionId = UUID.randomUUID().toString();
        }
        for (AppseeListener listener : listeners) {
            listener.onAppseeSessionStarting(new AppseeSessionStartingInfo());
        }
        for (AppseeListener listener : listeners) {
            listener.onAppseeSessionStarted(new AppseeSessionStartedInfo());
        }
    }

    /** Ends the running session unless a listener asks to keep it. */
    public static void finishSession(boolean verifyBackground, boolean shouldUpload) {
        synchronized (Appsee.class) {
            if (sessionId == null) {
                return;
            }
        }
        AppseeSessionEndingInfo ending = new AppseeSessionEndingInfo();
        for (AppseeListener listener : listeners) {
            listener.onAppseeSessionEnding(ending);
        }
        if (!ending.shouldEndSession()) {
            return;
        }
        synchronized (Appsee.class) {
            sessionId = null;
        }
        for (AppseeListener listener : listeners) {
            listener.onAppseeSessionEnded(new AppseeSessionEndedInfo());
        }
    }

    public static void addAppseeListener(AppseeListener listener) {
        listeners.add(listener);
    }

    public static void addEvent(String name) {
    }

    public static void addEvent(String name, Map<String, Object> properties) {
    }

    public static void startScreen(String name) {
    }

    public static void setUserId(String userId) {
    }

    /** An id for another system: kept for the install when persistent, else tied to the running session. */
    public static synchronized String generate3rdPartyId(String systemName, boolean isPersistent) {
        String base = isPersistent || sessionId == null ? installId : sessionId;
        return UUID.nameUUIDFromBytes((systemName + ":" + base).getBytes()).toString();
    }
}
