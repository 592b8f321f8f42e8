// Stand-in for the InMobi 4.x SDK: initialization, with nothing to set up.
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi {
    private InMobi() {
    }

    public static void initialize(Activity activity, String appId) {
    }
}
