// Stand-in for the old Tapjoy connect API: connects locally, with nothing sent.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {
    private TapjoyConnect() {
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        TapjoyConnectCore.setContext(context);
        Tapjoy.setConnected();
    }
}
