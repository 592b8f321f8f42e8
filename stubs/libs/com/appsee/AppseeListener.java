// Stand-in for the Appsee SDK: session callbacks.
package com.appsee;

public interface AppseeListener {
    void onAppseeSessionStarting(AppseeSessionStartingInfo info);

    void onAppseeSessionStarted(AppseeSessionStartedInfo info);

    void onAppseeSessionEnding(AppseeSessionEndingInfo info);

    void onAppseeSessionEnded(AppseeSessionEndedInfo info);

    void onAppseeScreenDetected(AppseeScreenDetectedInfo info);
}
