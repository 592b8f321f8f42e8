package com.SolsaLia.components;

import com.pusher.client.util.HttpAuthorizer;

/**
 * Authorises private Pusher channels at the given URL: POSTs socket_id and channel_name with the
 * headers set through setHeaders (e.g. the user's Authorization) and hands the body to Pusher.
 */
public class PusherHttpAuthorizer extends HttpAuthorizer {

    public PusherHttpAuthorizer(String url) {
        super(url);
    }
}
