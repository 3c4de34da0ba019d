package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service): the methods of a Graph request.
 */
public enum HttpMethod {
    GET,
    POST,
    DELETE
}
