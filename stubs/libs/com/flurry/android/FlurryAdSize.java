// Stand-in for the old Flurry ads API: the size of an ad space.
package com.flurry.android;

public enum FlurryAdSize {
    FULLSCREEN
}
