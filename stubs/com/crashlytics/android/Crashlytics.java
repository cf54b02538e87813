// Stand-in for the Crashlytics crash-report kit (not served): reports nothing.
package com.crashlytics.android;

/** Crash-report kit handed to Fabric.with. */
public class Crashlytics {
}
