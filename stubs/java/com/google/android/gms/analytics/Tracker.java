// Stand-in for Google Analytics' Tracker (not served here): send() writes the hit to the Android
// log and goes nowhere else.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Logger logger;

    Tracker(String trackingId, Logger logger) {
        this.trackingId = trackingId;
        this.logger = logger;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        if (logger.getLogLevel() <= Logger.LogLevel.INFO)
            Log.i("GAv4", trackingId + " " + params);
    }
}
