// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow.config.FlowLog), written for this project:
// the minimum logging level and the log call the other stand-in classes use.
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public final class FlowLog {

    private static final String TAG = "FlowLog";

    private static Level minimumLoggingLevel = Level.E;

    private FlowLog() {
    }

    public enum Level {
        V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR), WTF(Log.ASSERT);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    public static void setMinimumLoggingLevel(Level level) {
        minimumLoggingLevel = level;
    }

    /** Logs the message when its level is at least the minimum level. */
    public static void log(Level level, String message, Throwable throwable) {
        if (level.ordinal() < minimumLoggingLevel.ordinal()) {
            return;
        }
        String text = throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable);
        Log.println(level.priority, TAG, text);
    }
}
