/*
 * Adapts shelf items to the SDK decryptor of the same name, which takes a BookItem: a new BookItem
 * is built and passed on together with the path, key and iv.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.db.model.BookItem;

/**
 * Book file decryption for shelf items, done by the app's BookExtractionUtil.
 */
public class BookExtractionUtil {

	public static void decryptPDFBook(String pdfFilePath, String key, String iv, ShelfItem item, Context context) {
		// Only the shelf item's id is copied; every other BookItem field stays at its default.
		BookItem bookItem = new BookItem();
		bookItem.setBookId(item.getId());
		com.zendanor.ioffline.sdk.webservice.download.BookExtractionUtil.decryptPDFBook(pdfFilePath, key, iv, bookItem,
				context);
	}
}
