package com.SolsaLia.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Handles FCM Instance ID token refresh events.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Only logs the refresh; the new token is not read or sent anywhere here.
        Log.d(TAG, "Refreshed token from Service trigger");
    }
}
