/*
 * Registers one listener for every activity's lifecycle through init. It keeps a flag that is true
 * between an activity's resume and its pause; all other callbacks do nothing.
 */
package com.zendanor.ioffline.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows whether one of the app's activities is in the foreground.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground sInstance = null;
    private boolean mForeground = false;

    public static synchronized void init(Application application) {
        // The synchronized check-then-create makes repeated calls register the single instance
        // only once; Application arguments from later calls are ignored.
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mForeground = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // When one activity replaces another, Android pauses the old one before resuming the new
        // one, so the flag briefly drops to false between the two calls.
        mForeground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
