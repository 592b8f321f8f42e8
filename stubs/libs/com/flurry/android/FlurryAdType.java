// Stand-in for the old Flurry ads API: the kind of ad about to be displayed.
package com.flurry.android;

public enum FlurryAdType {
    VIDEO_TAKEOVER
}
