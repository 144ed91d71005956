// Stand-in for Google Analytics' Logger (not served here): holds the log level the stand-in
// Tracker writes hits at.
package com.google.android.gms.analytics;

public class Logger {
    public static final class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
