// Stand-in for LeakCanary 1.x: no heap analysis and no analyzer process.
package com.squareup.leakcanary;

import android.app.Application;
import android.content.Context;

public final class LeakCanary {
    private LeakCanary() {
    }

    public static RefWatcher install(Application application) {
        return new RefWatcher();
    }

    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }
}
