/*
 * Handles two broadcast actions. A book request carries a serialized ShelfItem, which is
 * registered with BookDownloadService1 before that service is started with the item's id. An image
 * request carries a book id, a URL and a type, which become an ImageDownloadTask added to the
 * client's image download basket. Any other action is only logged.
 */
package com.zendanor.client.android.bookstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

/**
 * Broadcast receiver for download request.
 */
public class DownloadReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), "onReceive() :-  action =" + intent.getAction());
		}
		// The action is matched without regard to case, and a null action falls through to the
		// ignore branch.
		if ("com.zendanor.ebindia.android.bookstore.downloadbook".equalsIgnoreCase(intent.getAction())) {
			// The intent must carry a ShelfItem under "book.id"; the unconditional sf.getId() call
			// below assumes it is present.
			ShelfItem sf = (ShelfItem) intent.getExtras().getSerializable("book.id");
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Adding to book download basket :-" + sf.getName());
			}
			BookDownloadService1.updateBookItem(sf);
			Intent intentService = new Intent(context, BookDownloadService1.class);
			intentService.putExtra("bookId", sf.getId());
			context.startService(intentService);
			Log.i("download receiver", "Book id "+sf.getId());
		} else if ("com.zendanor.ebindia.android.bookstore.downloadimage".equalsIgnoreCase(intent.getAction())) {
			String bookId = intent.getExtras().getString("download.book.id");
			String url = intent.getExtras().getString("catalog.image.url");
			// A missing type defaults to -1 so that the check below rejects it.
			int type = intent.getExtras().getInt("catalog.image.type", -1);
			Logger.debug(getClass(),"download url is "+url);
	
			Logger.debug(getClass(),"image type  is "+type);
			Logger.debug(getClass(),"bookId   is "+bookId);
	
			// All three values are required and the type must be positive, so a type of 0 or -1
			// queues nothing and the broadcast is silently dropped.
			if (bookId != null && url != null && type > 0) {
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "Adding to image download basket :-" + bookId);
				}
	
				ImageDownloadTask task = new ImageDownloadTask(bookId, type, url);
				BookstoreClient.getInstance(context).addToImageDownloadBasket(task);
			}
			
		} else {
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "Ignoring Intent :-  unknown action ");
			}
		}
	}
}
