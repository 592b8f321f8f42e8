/*
 * Gates two actions of PrankDetailsActivity behind runtime permissions: contact picking needs
 * READ_CONTACTS (request code 1), and SIP needs USE_SIP plus RECORD_AUDIO (request code 2). Each
 * WithCheck method runs the action at once if everything is granted, and otherwise asks the
 * system. The activity must forward its permission result to onRequestPermissionsResult, which
 * matches the request code and runs the action when it was granted. A denied contacts request does
 * nothing, while a denied SIP request calls showDeniedForSip.
 */
package com.SolsaLia.ui;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PrankDetailsActivityPermissionsDispatcher {
    private static final int REQUEST_SHOWCONTACTFORDESTINATIONNUMBER = 1;

    private static final String[] PERMISSION_SHOWCONTACTFORDESTINATIONNUMBER = new String[] {"android.permission.READ_CONTACTS"};

    private static final int REQUEST_REQUESTSIPPERMISSION = 2;

    private static final String[] PERMISSION_REQUESTSIPPERMISSION = new String[] {"android.permission.USE_SIP", "android.permission.RECORD_AUDIO"};

    /**
     * Private constructor, because the class only has static methods.
     */
    private PrankDetailsActivityPermissionsDispatcher() {
    }

    static void showContactForDestinationNumberWithCheck(PrankDetailsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTFORDESTINATIONNUMBER)) {
            target.showContactForDestinationNumber();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTFORDESTINATIONNUMBER, REQUEST_SHOWCONTACTFORDESTINATIONNUMBER);
        }
    }

    static void requestSipPermissionWithCheck(PrankDetailsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSIPPERMISSION)) {
            target.requestSipPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTSIPPERMISSION, REQUEST_REQUESTSIPPERMISSION);
        }
    }

    static void onRequestPermissionsResult(PrankDetailsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCONTACTFORDESTINATIONNUMBER:
                // For apps targeting below M, the current permission state is checked again
                // instead of trusting grantResults alone; a denial ends silently.
                if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTFORDESTINATIONNUMBER))
                        || !PermissionUtils.verifyPermissions(grantResults)) {
                    break;
                }
                target.showContactForDestinationNumber();
                break;
            case REQUEST_REQUESTSIPPERMISSION:
                // Both denial paths show the SIP denial message, and only a full grant runs
                // requestSipPermission.
                if ((PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTSIPPERMISSION))) {
                    target.showDeniedForSip();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestSipPermission();
                } else {
                    target.showDeniedForSip();
                }
                break;
            // Request codes not issued by this class are ignored.
            default:
                break;
        }
    }
}
