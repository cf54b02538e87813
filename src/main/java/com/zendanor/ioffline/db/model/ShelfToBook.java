package com.zendanor.ioffline.db.model;

import android.net.Uri;

/**
 * Names the join table between shelves and books and builds URIs that select rows by shelf or by
 * shelf and book.
 */
public class ShelfToBook {
	public static final String TABLE_NAME = "shelfToBook";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.ioffline.db/shelfToBook");

	public static final String SHELF_ID = "shelf_Id";
	public static final String BOOK_ID = "book_Id";

	/**
	 * Appends to the string form of CONTENT_URI. A shelfId of 3 gives shelfToBook/3, and a null
	 * shelfId gives shelfToBook/null.
	 */
	public static Uri getShelfIdUri(Integer shelfId) {
		return Uri.parse(CONTENT_URI + "/" + shelfId);
	}

	/**
	 * A shelfId of 3 and a bookId of "b9" give shelfToBook/shelf_Id/3/book_Id/b9.
	 */
	public static Uri getShelfToBookIdUri(int shelfId, String bookId) {

		return Uri.parse(CONTENT_URI + "/" + SHELF_ID + "/" + shelfId + "/"
				+ BOOK_ID + "/" + bookId);
	}

}
