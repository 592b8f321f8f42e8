// Stand-in for the Appsee SDK: lets a listener keep a session from ending.
package com.appsee;

public class AppseeSessionEndingInfo {
    private boolean shouldEndSession = true;

    AppseeSessionEndingInfo() {
    }

    public void setShouldEndSession(boolean shouldEnd) {
        shouldEndSession = shouldEnd;
    }

    boolean shouldEndSession() {
        return shouldEndSession;
    }
}
