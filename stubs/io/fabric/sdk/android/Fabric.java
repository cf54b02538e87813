// Stand-in for the Fabric SDK (not served): starts nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/** Entry point the application hands its crash-report kit to. */
public class Fabric {

    public static Fabric with(Context context, Crashlytics... kits) {
        // Ignores its arguments, while Fabric itself starts the kits it is given.
        return new Fabric();
    }
}
