/*
 * Handles a notification-dismissed broadcast by sending a fixed custom broadcast that passes on
 * the incoming "action" string and the book id as an int.
 */
package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationDismissed";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "NotificationDismissedReceiver");

        // Sent even when the incoming intent has no extras; it then carries neither action nor
        // bookId.
        Intent dismissIntent = new Intent("com.grupoasis.documentavet.notificationcancelled");
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra("action");
            String bookid = intent.getStringExtra("bookId");
            // Stays -1 when the extra is missing or empty; a non-numeric value makes parseInt
            // throw, so nothing is broadcast.
            int bookId = -1;
            if (bookid != null && !bookid.isEmpty()) {
                bookId = Integer.parseInt(bookid);
            }

            Log.d(TAG, "NotificationDismissedReceiver action...." + action + "...bookId...." + bookId);

            dismissIntent.putExtra("action", action);
            dismissIntent.putExtra("bookId", bookId);
        }
        context.sendBroadcast(dismissIntent);
    }
}
