// Stand-in for the Facebook SDK 3.x: a login session opened at once with a token made for this device; asked-for permissions are granted.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    private static Session activeSession;

    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<String> permissions = new ArrayList<>();
    private String accessToken;
    private SessionState state;

    private Session(String accessToken) {
        this.accessToken = accessToken;
        this.state = SessionState.OPENED;
        permissions.add("public_profile");
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    /** Opens a new active session and reports OPENED to the callback on the main thread. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session("facebook:" + deviceId(activity));
        synchronized (Session.class) {
            activeSession = session;
        }
        if (callback != null) {
            session.callbacks.add(callback);
        }
        session.notifyState();
        return session;
    }

    public synchronized boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<>(permissions));
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        grant(request);
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        synchronized (this) {
            accessToken = null;
            permissions.clear();
            state = SessionState.CLOSED;
        }
        notifyState();
    }

    /** No login screen is ever started, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void grant(NewPermissionsRequest request) {
        synchronized (this) {
            if (!isOpened()) {
                return;
            }
            for (String permission : request.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            state = SessionState.OPENED_TOKEN_UPDATED;
        }
        notifyState();
    }

    private void notifyState() {
        final SessionState reported;
        synchronized (this) {
            reported = state;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    callback.call(Session.this, reported, null);
                }
            }
        });
    }

    private static String deviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook_login_standin", Context.MODE_PRIVATE);
        synchronized (Session.class) {
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).commit();
            }
            return id;
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<>(permissions);
        }
    }
}
