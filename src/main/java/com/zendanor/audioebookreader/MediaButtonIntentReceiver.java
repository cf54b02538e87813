/*
 * Maps media-button broadcasts to service commands: onReceive hands the intent to the static
 * handleIntent, which other code can also call directly. handleIntent turns the key code into one
 * of MediaPlayerService's action strings and starts the service with it.
 */
package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns headset and media button presses into MediaPlayerService actions.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Aborting an ordered broadcast keeps lower-priority receivers from acting on the same
        // press; abortBroadcast is only allowed on ordered broadcasts, hence the check.
        if (handleIntent(context, intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Only the first key-down of a press is acted on; returns whether the key was a media key.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }
        String action;
        switch (event.getKeyCode()) {
            // The single headset button toggles playback, just like play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MediaPlayerService.ACTION_TOGGLE_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = MediaPlayerService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = MediaPlayerService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MediaPlayerService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MediaPlayerService.ACTION_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = MediaPlayerService.ACTION_STOP;
                break;
            default:
                return false;
        }
        // Key-up and repeat events still return true, so the whole press counts as handled but
        // starts the service once; a held key sends repeat counts 1, 2 and so on, which are
        // ignored.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            Intent command = new Intent(context, MediaPlayerService.class);
            command.setAction(action);
            context.startService(command);
        }
        return true;
    }
}
