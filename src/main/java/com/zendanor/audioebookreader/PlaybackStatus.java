/*
 * The two playback states, playing and paused.
 */
package com.zendanor.audioebookreader;

public enum PlaybackStatus {

    PLAYING,
    PAUSED
}
