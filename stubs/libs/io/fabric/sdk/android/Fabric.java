// Stand-in for the Fabric SDK: starts the given kits in the process; nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
        }
        return instance;
    }
}
