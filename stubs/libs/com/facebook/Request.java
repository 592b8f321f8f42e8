// Stand-in for the Facebook SDK 3.x: a Graph request; with no Graph server every request answers with an error.
package com.facebook;

import android.os.Bundle;

public class Request {
    private final Session session;
    private final String graphPath;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.session = session;
        this.graphPath = graphPath;
    }

    public Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return new Response(new FacebookRequestError("No open session for " + graphPath));
        }
        return new Response(new FacebookRequestError("The Graph API cannot be reached for " + graphPath));
    }
}
