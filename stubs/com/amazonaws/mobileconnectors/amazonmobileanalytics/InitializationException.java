// Stand-in for the AWS Mobile Analytics SDK (not served): thrown when the manager cannot be set up.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/** Failure to create a MobileAnalyticsManager. */
public class InitializationException extends RuntimeException {

    public InitializationException(String message) {
        super(message);
    }
}
