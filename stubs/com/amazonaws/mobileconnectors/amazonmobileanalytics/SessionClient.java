// Stand-in for the AWS Mobile Analytics SDK (not served): a local session state.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

/** Tracks whether the analytics session is paused. */
public class SessionClient {

    private boolean paused;

    /**
     * This only sets a flag, while the AWS SDK also records session events.
     */
    public void pauseSession() {
        paused = true;
    }

    public void resumeSession() {
        paused = false;
    }
}
