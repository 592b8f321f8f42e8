// Stand-in for the Facebook SDK 3.x: the states a session reports to its callbacks.
package com.facebook;

public enum SessionState {
    OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
