// Stand-in for the Flurry analytics SDK (not served): records nothing remote.
package com.flurry.android;

import android.content.Context;

/** Analytics session entry points; every call is accepted and nothing is sent. */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String userId) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    /**
     * Ignores the level, while Flurry uses it to set which of its messages reach the log.
     */
    public static void setLogLevel(int logLevel) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }
}
