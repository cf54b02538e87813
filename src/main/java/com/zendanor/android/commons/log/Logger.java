/*
 * Writes messages to the Android log under the tag "Logger", each prefixed with the current
 * thread's name and the given class's simple name; warn, error and info also add a marker. The
 * write methods never read level; it is used only by the isXLevel checks, which compare the
 * shared, publicly settable static value against fixed thresholds.
 */
package com.zendanor.android.commons.log;

import android.util.Log;

import com.zendanor.android.commons.Util;

public class Logger {

    public static final int INFO_LEVEL = 1;

    public static final int WARN_LEVEL = 2;

    public static final int ERROR_LEVEL = 3;

    public static final int DEBUG_LEVEL = 4;
    
    public static int level;

    static {
        // With DEBUG_ENABLED, 5 passes every check; otherwise 3 passes error, warn and info but
        // fails isDebugLevel (3 < 4).
        if (Util.DEBUG_ENABLED) {
            level = 5;
        } else {
            level = 3;
        }
    }

    public static void debug(Class<?> klass, String msg) {
        Log.d("Logger", "[" + Thread.currentThread().getName() + "]" + "["
                + klass.getSimpleName() + "] " + msg);
    }

    public static void warn(Class<?> klass, String msg) {
        Log.w("Logger", "[warn]" + "[" + Thread.currentThread().getName()
                + "]" + "[" + klass.getSimpleName() + "] " + msg);

    }

    public static void error(Class<?> klass, String msg) {
        Log.e("Logger", "[Error]" + "[" + Thread.currentThread().getName()
                + "]" + "[" + klass.getSimpleName() + "] " + msg);

    }

    public static void info(Class<?> klass, String msg) {
        Log.i("Logger", "[Info]" + "[" + Thread.currentThread().getName()
                + "]" + "[" + klass.getSimpleName() + "] " + msg );

    }

    public static boolean isDebugLevel() {
        return level >= DEBUG_LEVEL;
    }

    public static boolean isErrorLevel() {
        return level >= ERROR_LEVEL;
    }

    public static boolean isWarnLevel() {
        return level >= WARN_LEVEL;
    }

    public static boolean isInfoLevel() {
        return level >= INFO_LEVEL;
    }

    /**
     * Any int is accepted; for example, 0 fails every check.
     */
    public static void setLogLevel(int level) {
        Logger.level = level;

    }

}
