// Stand-in for the Facebook SDK (3.x and 4.x): an SDK failure.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
