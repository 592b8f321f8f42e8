// Stand-in for Crashlytics core: keeps custom keys in memory; no report is ever sent.
package com.crashlytics.android.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashlyticsCore {
    private final Map<String, String> keys = new ConcurrentHashMap<>();

    public CrashlyticsCore() {
    }

    public void setString(String key, String value) {
        if (key != null) {
            keys.put(key, value == null ? "" : value);
        }
    }
}
