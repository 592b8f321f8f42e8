/*
 * Runs the contacts permission flow for HistoryDetailActivity. If READ_CONTACTS is already held,
 * showContactNameWithCheck calls showContactName at once; otherwise it stores the phone number in
 * a pending request and asks the system. The activity must forward its permission result to
 * onRequestPermissionsResult, which grants the stored request on success or reports a denial or
 * never-ask-again choice. The pending request lives in one static slot, so a second request made
 * before the result arrives replaces the first.
 */
package com.SolsaLia.ui;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HistoryDetailActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWCONTACTNAME = 0;

    private static final String[] PERMISSION_SHOWCONTACTNAME = new String[] {"android.permission.READ_CONTACTS"};

    /**
     * Holds at most one waiting call, set just before the system request; the success and denial
     * paths for targets of Android M or later clear it after handling the result.
     */
    private static GrantableRequest PENDING_SHOWCONTACTNAME;

    private HistoryDetailActivityPermissionsDispatcher() {
    }

    static void showContactNameWithCheck(HistoryDetailActivity target, String phoneNumber) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTNAME)) {
            target.showContactName(phoneNumber);
        } else {
            PENDING_SHOWCONTACTNAME = new ShowContactNamePermissionRequest(target, phoneNumber);
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTNAME, REQUEST_SHOWCONTACTNAME);
        }
    }

    static void onRequestPermissionsResult(HistoryDetailActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_SHOWCONTACTNAME:
                // For apps targeting below Android M, the permission state is checked directly
                // instead of reading grantResults; if the permission is not held, the denial
                // message is shown and no pending call runs.
                if(PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTNAME)) {
                    target.showDeniedForContacts();
                } else {
                    if(PermissionUtils.verifyPermissions(grantResults)) {
                        if(PENDING_SHOWCONTACTNAME != null) {
                            PENDING_SHOWCONTACTNAME.grant();
                        }
                    } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTNAME)) {
                        target.showNeverAskForContacts();
                    } else {
                        target.showDeniedForContacts();
                    }

                    PENDING_SHOWCONTACTNAME = null;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Keeps the activity and phone number between the request and its result; the weak reference
     * lets the activity be collected meanwhile, and each callback then does nothing.
     */
    private static final class ShowContactNamePermissionRequest implements GrantableRequest {
        private final WeakReference<HistoryDetailActivity> weakTarget;
        private final String phoneNumber;

        private ShowContactNamePermissionRequest(HistoryDetailActivity target, String phoneNumber) {
            this.weakTarget = new WeakReference(target);
            this.phoneNumber = phoneNumber;
        }

        public void proceed() {
            HistoryDetailActivity target = (HistoryDetailActivity)this.weakTarget.get();
            if(target == null) {
                return;
            } else {
                // Re-issues the same request with the same code, so its result again comes back
                // through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(target, HistoryDetailActivityPermissionsDispatcher.PERMISSION_SHOWCONTACTNAME, REQUEST_SHOWCONTACTNAME);
            }
        }

        public void cancel() {
            HistoryDetailActivity target = (HistoryDetailActivity)this.weakTarget.get();
            if(target == null) {
                return;
            } else {
                target.showDeniedForContacts();
            }
        }

        public void grant() {
            HistoryDetailActivity target = (HistoryDetailActivity)this.weakTarget.get();
            if(target == null) {
                return;
            } else {
                target.showContactName(this.phoneNumber);
            }
        }
    }
}
