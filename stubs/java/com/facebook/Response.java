package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service): a Graph request's answer, an object or an
 * error.
 */
public class Response {

    private final JSONObject object;
    private final FacebookRequestError error;

    Response(JSONObject object, FacebookRequestError error) {
        this.object = object;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return object == null ? null : () -> object;
    }
}
