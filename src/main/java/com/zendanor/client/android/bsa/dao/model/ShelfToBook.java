/*
 * Names the shelfToBook table that links shelves to books, and builds content URIs for one shelf
 * or one shelf-and-book pair by appending the ids without encoding.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class ShelfToBook {

	public static final String TABLE_NAME = "shelfToBook";
	public static final String SHELF_ID = "shelf_Id";
	public static final String BOOK_ID = "book_Id";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.grupoasis.documentavet.android.bsa/shelfToBook");

	/**
	 * Unlike getShelfToBookIdUri, this adds no column segment, and a null shelfId becomes the text
	 * null.
	 */
	public static Uri getShelfIdUri(Integer shelfId) {
		return Uri
				.parse("content://com.grupoasis.documentavet.android.bsa/shelfToBook/"
						+ shelfId);
	}
	
	public static Uri getShelfToBookIdUri(int shelfId, String bookId) {
		return Uri
				.parse("content://com.grupoasis.documentavet.android.bsa/shelfToBook/shelf_Id/"
						+ shelfId + "/book_Id/" + bookId);
	}

}
