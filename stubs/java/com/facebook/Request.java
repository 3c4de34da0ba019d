package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Graph requests (a sign-in service). The Graph is an in-memory
 * store of JSON objects by path, shared by all requests and filled at first use from the JSON
 * file that the system property facebook.graph names (none: empty); that file maps paths such as
 * "me" or "me/friends" to objects. GET answers a copy of the object at the path, POST adds the
 * parameters as a new object with a new id, DELETE removes the object and its entries (by id) in
 * every "data" list. A request needs an open session.
 */
public class Request {

    public static final String GRAPH_FILE_PROPERTY = "facebook.graph";

    private static Map<String, JSONObject> graph;
    private static int lastId;

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private String restMethod;
    private Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Sends the request to the REST method of that name, which keeps it like a POST. */
    public void setRestMethod(String restMethod) {
        this.restMethod = restMethod;
    }

    /** Answers later on the main looper, through the callback. */
    public void executeAsync() {
        // Returns nothing here, unlike the SDK, which returns the RequestAsyncTask it started.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Response response = executeAndWait();
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    public Response executeAndWait() {
        if (session == null || !session.isOpened()) return error("no open session");
        String path = restMethod != null ? "method/" + restMethod : graphPath == null ? "" : graphPath.replaceFirst("^/+", "");
        try {
            synchronized (Request.class) {
                Map<String, JSONObject> objects = graph();
                switch (restMethod != null ? HttpMethod.POST : httpMethod) {
                    case GET:
                        JSONObject object = objects.get(path);
                        return object == null ? error("no object at /" + path) : new Response(new JSONObject(object.toString()), null);
                    case POST:
                        JSONObject added = new JSONObject();
                        for (String key : parameters.keySet()) added.put(key, String.valueOf(parameters.get(key)));
                        String id = String.valueOf(++lastId);
                        added.put("id", id);
                        objects.put(id, added);
                        Log.i("Request", "POST /" + path + ": " + added);
                        return new Response(new JSONObject().put("id", id), null);
                    default:
                        if (objects.remove(path) == null) return error("no object at /" + path);
                        for (JSONObject each : objects.values()) {
                            JSONArray data = each.optJSONArray("data");
                            for (int i = data == null ? -1 : data.length() - 1; i >= 0; i--) {
                                JSONObject entry = data.optJSONObject(i);
                                if (entry != null && path.equals(entry.optString("id"))) data.remove(i);
                            }
                        }
                        return new Response(new JSONObject().put("success", true), null);
                }
            }
        } catch (Exception e) {
            return error(e.toString());
        }
    }

    private static Map<String, JSONObject> graph() throws Exception {
        if (graph == null) {
            Map<String, JSONObject> objects = new HashMap<>();
            String file = System.getProperty(GRAPH_FILE_PROPERTY);
            if (file != null) {
                JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    objects.put(key.replaceFirst("^/+", ""), all.getJSONObject(key));
                }
            }
            graph = objects;
        }
        return graph;
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
