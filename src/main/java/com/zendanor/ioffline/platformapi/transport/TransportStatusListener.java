/*
 * Receives a status int with a map of details; the KEY_ strings are that map's keys for sync state
 * and book counts.
 */
package com.zendanor.ioffline.platformapi.transport;

import java.util.Map;

public interface TransportStatusListener {
    String KEY_SYNC_STATUS = "syncstatus";
    String KEY_SYNC_BOOK_RECEIVED = "receivedcount";
    String KEY_SYNC_BOOK_TOTALCOUNT = "totalcount";

    void update(int status, Map<String,Object> data);
}
