package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service): an object of the Graph.
 */
public interface GraphObject {

    JSONObject getInnerJSONObject();
}
