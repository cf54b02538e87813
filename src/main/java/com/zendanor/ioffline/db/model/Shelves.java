/*
 * Names the shelves table and its columns, and builds URIs that pick shelves by id, by name or by
 * a limit value.
 */
package com.zendanor.ioffline.db.model;

import android.net.Uri;

public class Shelves {
	public static final String TABLE_NAME = "shelves";

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.zendanor.ioffline.db/shelves");

	public static final String SHELF_ID = "shelfId";
	public static final String SHELF_NAME = "shelfName";
	public static final String DESCRIPTION = "description";
	public static final String BOOKS_COUNT = "booksCount";

	/**
	 * A shelfId of 5 gives shelves/shelfId/5.
	 */
	public static Uri getIdUri(int shelfId) {

		return Uri.parse("content://com.zendanor.ioffline.db/shelves" + "/"
				+ SHELF_ID + "/" + shelfId);
	}

	/**
	 * The name is not encoded, so a name containing "/" or "?" changes the URI structure.
	 */
	public static Uri getShelfNameUri(String shelfName) {

		return Uri.parse("content://com.zendanor.ioffline.db/shelves" + "/"
				+ SHELF_NAME + "/" + shelfName);
	}

	/**
	 * The limit is passed as a raw string, so "10" gives shelves/lim/10.
	 */
	public static Uri getLimitUri(String lim) {
		return Uri.parse("content://com.zendanor.ioffline.db/shelves" + "/"
				+ "lim" + "/" + lim);

	}

}
