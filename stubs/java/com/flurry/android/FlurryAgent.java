// Stand-in for the Flurry Analytics SDK, which is not served here (only 12.13.0 is, and it lacks
// setLogEvents, setLogEnabled and onStartSession(Context, String)). It sends nothing anywhere:
// events are only written to the Android log while logging is enabled.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = false;
    private static boolean logEvents = true;

    private FlurryAgent() {
    }

    /** The Flurry 12 way to initialise the agent: new FlurryAgent.Builder().build(context, apiKey). */
    public static class Builder {
        public void build(Context context, String apiKey) {
            log("init " + apiKey);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void onStartSession(Context context) {
        log("session start " + context.getClass().getSimpleName());
    }

    public static void onStartSession(Context context, String apiKey) {
        onStartSession(context);
    }

    public static void onEndSession(Context context) {
        log("session end " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (logEvents)
            log("event " + eventId + (parameters != null ? " " + parameters : "") + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        if (logEvents)
            log("end timed event " + eventId);
    }

    private static void log(String message) {
        if (logEnabled)
            Log.d(TAG, message);
    }
}
