/*
 * Checked exception that wraps the failure that made a PostRequest end without completing.
 */
package com.zendanor.ioffline.platformapi.task;

public class PlatformException extends Exception {
    public PlatformException(Throwable cause) {
        super(cause);
    }
}
