// Stand-in for the in-app billing sample helper: a store listing (the stand-in store lists none).
package com.android.vending.billing.util;

public class SkuDetails {
    SkuDetails() {
    }
}
