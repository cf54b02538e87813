/*
 * Callback taking an int id and a map of named values; the three String constants are key names
 * declared alongside it.
 */
package com.zendanor.client.platform.transport;

import java.util.Map;

public interface TransportStatusListener {

	public static final String KEY_SYNC_STATUS = "syncstatus";
	public static final String KEY_SYNC_BOOK_RECEIVED = "receivedcount";
	public static final String KEY_SYNC_BOOK_TOTALCOUNT = "totalcount";

	void update(int id, Map<String, Object> info);
}
