// Stand-in for the Facebook SDK (3.x and 4.x): the HTTP method of a Graph request.
package com.facebook;

public enum HttpMethod {
    POST
}
