/*
 * Callbacks for receiving and sending, each with the count so far, the total and the JSON text.
 */
package com.zendanor.ioffline.sdk.listener;

public interface SyncListener {
    void receivingItems(int numberOfItemsReceived,int numberOfItemsTotal,String jsonReceived);
    void sendingItems(int numberOfItemsSnt,int numberOfItemsTotal,String jsonSent);
}
