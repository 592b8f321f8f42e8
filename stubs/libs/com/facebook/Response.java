// Stand-in for the Facebook SDK 3.x: the outcome of a Graph request.
package com.facebook;

public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    /** The error, or null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
