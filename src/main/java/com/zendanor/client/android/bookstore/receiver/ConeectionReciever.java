/*
 * On each broadcast, fetches the shared BookstoreClient and starts its download basket on a new
 * thread, but only when the basket exists, is online, has queued entries and is not already
 * running.
 */
package com.zendanor.client.android.bookstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;

public class ConeectionReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceClient bookstoreClient = BookstoreClient.getInstance(context);
		if (bookstoreClient.getDownloadBasket() != null && bookstoreClient.getDownloadBasket().isOnline()) {
			if(!bookstoreClient.getDownloadBasket().concurrentQueue.isEmpty() && !bookstoreClient.getDownloadBasket().isRunning() ){
				// The head of concurrentQueue is only peeked, not removed, and is used solely as
				// the new thread's name.
				new Thread(bookstoreClient.getDownloadBasket(), bookstoreClient.getDownloadBasket().concurrentQueue.peek() ).start();
			}
		}

	}

}
