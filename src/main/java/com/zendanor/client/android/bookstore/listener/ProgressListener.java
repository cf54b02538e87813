/*
 * Generic progress callback: a which code plus a map of named values, keyed by the three constants
 * below.
 */
package com.zendanor.client.android.bookstore.listener;

import java.util.Map;

public interface ProgressListener
{
    /**
     * Keys into the parms map for the total and received book counts and the sync status.
     */
    public static final String KEY_SYNC_BOOK_TOTALCOUNT = "totalcount";
    public static final String KEY_SYNC_BOOK_RECEIVED   = "receivedcount";
    public static final String KEY_SYNC_STATUS          = "syncstatus";

    public void update( int which, Map< String, Object > parms );
}
