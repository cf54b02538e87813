/*
 * Callback pair reporting item counts while receiving or sending, tagged with a sync type.
 */
package com.zendanor.client.android.bookstore.listener;

public interface SyncListener {
	public void receivingItems(int total, int received, String syncType);
	public void sendingItems(int total, int sent, String syncType);
}
