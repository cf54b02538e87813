// Stand-in for the RootTools library (not served): thrown when su does not grant root.
package com.stericson.RootTools.exceptions;

/** Root was asked for and not granted. */
public class RootDeniedException extends Exception {

    public RootDeniedException(String message) {
        super(message);
    }
}
