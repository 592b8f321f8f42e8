/*
 * Checks and requests WRITE_EXTERNAL_STORAGE for the saved-pranks screen on behalf of
 * CallHistoryFragment. showSavedPranksWithCheck opens the screen at once if the permission is
 * held, or else asks for it under request code 4. onRequestPermissionsResult is fed by the
 * fragment's override; it matches that code and calls showSavedPranks or showDeniedForSavedPranks.
 */
package com.SolsaLia.history;

import permissions.dispatcher.PermissionUtils;

final class CallHistoryFragmentPermissionsDispatcher {

  /**
   * Ties the grant result back to this request; results with any other code are ignored.
   */
  private static final int REQUEST_SHOWSAVEDPRANKS = 4;

  private static final String[] PERMISSION_SHOWSAVEDPRANKS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  private CallHistoryFragmentPermissionsDispatcher() {
  }

  static void showSavedPranksWithCheck(CallHistoryFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWSAVEDPRANKS)) {
      target.showSavedPranks();
    } else {
      target.requestPermissions(PERMISSION_SHOWSAVEDPRANKS, REQUEST_SHOWSAVEDPRANKS);
    }
  }

  static void onRequestPermissionsResult(CallHistoryFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWSAVEDPRANKS:
        // For a target SDK below 23 the grant array is not relied on: if the permission is not
        // actually held, the denied handler runs and nothing else.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWSAVEDPRANKS)) {
          target.showDeniedForSavedPranks();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showSavedPranks();
        } else {
          target.showDeniedForSavedPranks();
        }
        break;
      default:
        break;
    }
  }
}
