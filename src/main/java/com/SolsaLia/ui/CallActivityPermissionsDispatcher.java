/*
 * Runs two CallActivity actions behind runtime permissions: showing a contact name needs
 * READ_CONTACTS, and the SIP action needs USE_SIP and RECORD_AUDIO. Each WithCheck method runs its
 * action at once when the permissions are held; otherwise it asks the system using request code 2
 * or 3. onRequestPermissionsResult, which the activity must forward to, matches that code and runs
 * either the action or the denial handler. For contacts, the phone number waits in a static
 * pending request between the ask and the result.
 */
package com.SolsaLia.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CallActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWCONTACTNAME = 2;

    private static final String[] PERMISSION_SHOWCONTACTNAME = new String[]{"android.permission.READ_CONTACTS"};
    /**
     * Holds one pending contact request at a time; a second ask before the result replaces the
     * first.
     */
    private static GrantableRequest PENDING_SHOWCONTACTNAME;
    private static final int REQUEST_REQUESTSIPPERMISSION = 3;

    private static final String[] PERMISSION_REQUESTSIPPERMISSION = new String[]{"android.permission.USE_SIP", "android.permission.RECORD_AUDIO"};

    private CallActivityPermissionsDispatcher() {
    }

    static void showContactNameWithCheck(CallActivity callActivity, String phoneNumber) {
        if(PermissionUtils.hasSelfPermissions(callActivity, PERMISSION_SHOWCONTACTNAME)) {

            callActivity.showContactName(phoneNumber);

        } else {
            PENDING_SHOWCONTACTNAME = new ShowContactNamePermissionRequest(callActivity, phoneNumber);
            // The literal 2 equals REQUEST_SHOWCONTACTNAME, so the result is routed back to the
            // contacts case.
            ActivityCompat.requestPermissions(callActivity, PERMISSION_SHOWCONTACTNAME, 2);
        }

    }

    static void requestSipPermissionWithCheck(CallActivity callActivity) {

        if (PermissionUtils.hasSelfPermissions(callActivity, PERMISSION_REQUESTSIPPERMISSION)) {
            callActivity.requestSipPermission();

        } else {
            // No pending object is kept here; on a grant the result handler calls
            // requestSipPermission again.
            ActivityCompat.requestPermissions(callActivity, PERMISSION_REQUESTSIPPERMISSION, 3);

        }
    }

    static void onRequestPermissionsResult(CallActivity callActivity, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_SHOWCONTACTNAME:
                // When the target SDK is below 23, grantResults is not used and the permission
                // actually held decides the outcome.
                if(PermissionUtils.getTargetSdkVersion(callActivity) < 23 && !PermissionUtils.hasSelfPermissions(callActivity, PERMISSION_SHOWCONTACTNAME)) {

                    callActivity.showDeniedForContacts();

                    return;
                }

                if(PermissionUtils.verifyPermissions(grantResults)) {

                    if (PENDING_SHOWCONTACTNAME != null) {
                        PENDING_SHOWCONTACTNAME.grant();
                    }

                } else {
                    callActivity.showDeniedForContacts();

                }

                // Cleared after a grant or a denial; the early return above skips this line, so
                // the pending request stays until the next ask replaces it.
                PENDING_SHOWCONTACTNAME = null;
                break;
            case REQUEST_REQUESTSIPPERMISSION:
                if(PermissionUtils.getTargetSdkVersion(callActivity) < 23 && !PermissionUtils.hasSelfPermissions(callActivity, PERMISSION_REQUESTSIPPERMISSION)) {

                    callActivity.showDeniedForSip();

                    return;
                }

                // verifyPermissions needs every entry granted, so both USE_SIP and RECORD_AUDIO
                // must be allowed.
                if(PermissionUtils.verifyPermissions(grantResults)) {

                    callActivity.requestSipPermission();

                } else {
                    callActivity.showDeniedForSip();

                }
        }

    }

    private static final class ShowContactNamePermissionRequest implements GrantableRequest {

        /**
         * A weak reference lets the activity be collected while the dialog is open; each method
         * below then does nothing once the target is gone.
         */
        private final WeakReference<CallActivity> weakTarget;
        private final String phoneNumber;

        private ShowContactNamePermissionRequest(CallActivity target, String phoneNumber) {
            this.weakTarget = new WeakReference<>(target);
            this.phoneNumber = phoneNumber;
        }

        /**
         * Asks again with code 2, so the result goes through the same contacts branch.
         */
        public void proceed() {
            CallActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, CallActivityPermissionsDispatcher.PERMISSION_SHOWCONTACTNAME, 2);
            }

        }

        public void cancel() {
            CallActivity target = this.weakTarget.get();
            if(target != null) {
                target.showDeniedForContacts();
            }

        }

        public void grant() {
            CallActivity target = this.weakTarget.get();
            if(target != null) {
                target.showContactName(phoneNumber);
            }

        }
    }
}
