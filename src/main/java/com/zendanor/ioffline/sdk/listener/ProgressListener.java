/*
 * Single-method callback whose map carries sync status and book counts under the three key
 * strings.
 */
package com.zendanor.ioffline.sdk.listener;

import java.util.Map;

public interface ProgressListener {
    String KEY_SYNC_STATUS="syncstatus";
    String KEY_SYNC_BOOK_TOTALCOUNT="totalcount";
    String KEY_SYNC_BOOK_RECEIVED="receivedcount";
    public void update(int Type, Map<String,Object> map);
}
