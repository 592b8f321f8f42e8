// Stand-in for the Fabric SDK: a kit that Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called by Fabric.with with the application context. */
    protected void onStart(Context context) {
    }
}
