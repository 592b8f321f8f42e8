// Stand-in for the ironSource SDK: the integration check, which has nothing to check in the stand-in.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public final class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
    }
}
