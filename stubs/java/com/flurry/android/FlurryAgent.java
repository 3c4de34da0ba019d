/*
 * Setters fill a sorted settings map, which is reported at session start. Events and errors are
 * reported only between onStartSession and onEndSession. Timed events stay in a set until they are
 * ended or the session ends. Every report then passes the logEnabled and logLevel filter.
 */
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Replacement for the Flurry analytics agent, whose server can't be had here. It keeps the
 * session, its settings and its open timed events, and reports each session start and end and
 * each recorded item to the Android log under the tag FlurryAgent, as the agent reports them to
 * its server.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static final int AGENT_VERSION = 1;

    private static String sessionKey;
    private static boolean logEnabled = true;
    private static int logLevel = Log.INFO;
    private static boolean logEvents = true;
    private static final Map<String, Object> settings = new TreeMap<>();
    private static final Set<String> timedEvents = new HashSet<>();

    private FlurryAgent() {
    }

    public static int getAgentVersion() {
        return AGENT_VERSION;
    }

    public static void onStartSession(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            report(Log.WARN, "no session started: the API key is empty");
            return;
        }
        sessionKey = apiKey;
        report(Log.INFO, "session started for " + apiKey + " with " + settings);
    }

    public static void onEndSession(Context context) {
        if (sessionKey == null) return;
        report(Log.INFO, "session ended for " + sessionKey);
        sessionKey = null;
        timedEvents.clear();
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (sessionKey == null || !logEvents) return;
        if (timed) timedEvents.add(eventId);
        report(Log.INFO, (timed ? "timed event: " : "event: ") + eventId + parametersOf(parameters));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static void endTimedEvent(String eventId, Map<String, String> parameters) {
        if (sessionKey == null || !timedEvents.remove(eventId)) return;
        report(Log.INFO, "timed event ended: " + eventId + parametersOf(parameters));
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        if (sessionKey == null) return;
        report(Log.ERROR, "error: " + errorId + ": " + message + (throwable == null ? "" : " (" + throwable + ")"));
    }

    public static void onPageView() {
        if (sessionKey == null) return;
        report(Log.INFO, "page view");
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setAge(int age) {
        settings.put("age", age);
    }

    public static void setGender(byte gender) {
        settings.put("gender", gender);
    }

    public static void setUserId(String userId) {
        settings.put("userId", userId);
    }

    public static void setVersionName(String versionName) {
        settings.put("versionName", versionName);
    }

    public static void setReportLocation(boolean reportLocation) {
        settings.put("reportLocation", reportLocation);
    }

    public static void setLocationCriteria(Criteria criteria) {
        settings.put("locationCriteria", "accuracy " + criteria.getAccuracy() + ", power " + criteria.getPowerRequirement());
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        settings.put("captureUncaughtExceptions", capture);
    }

    public static void setContinueSessionMillis(long millis) {
        settings.put("continueSessionMillis", millis);
    }

    public static void setUseHttps(boolean useHttps) {
        settings.put("useHttps", useHttps);
    }

    private static String parametersOf(Map<String, String> parameters) {
        return parameters == null ? "" : " " + new TreeMap<>(parameters);
    }

    private static void report(int priority, String message) {
        if (logEnabled && priority >= logLevel) Log.println(priority, TAG, message);
    }
}
