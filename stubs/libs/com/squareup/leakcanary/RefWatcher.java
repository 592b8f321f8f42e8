// Stand-in for LeakCanary 1.x: the watcher that install returns; it watches nothing.
package com.squareup.leakcanary;

public final class RefWatcher {
    RefWatcher() {
    }
}
