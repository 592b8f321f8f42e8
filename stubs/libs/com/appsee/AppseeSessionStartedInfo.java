// Stand-in for the Appsee SDK: details handed to a session listener.
package com.appsee;

public class AppseeSessionStartedInfo {
    AppseeSessionStartedInfo() {
    }
}
